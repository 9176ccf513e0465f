/*
 * Sends an access-log entry for a shop and a given name to the server as a GET request through a
 * shared Volley queue. The constructor stores the activity, queue and shop id, and each load call
 * builds the URL from them plus the device UUID read from SharedData before enqueuing it. Replies
 * are only parsed for their statusCode, and network failures show a short toast.
 */
package com.sytalix.android.api;

import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessLogApi {

    /**
     * Used both for the SharedData UUID lookup and as the toast context in the error listener.
     */
    private WebViewActivity context = null;

    private RequestQueue rq = null;

    private String shopId = null;

    public AccessLogApi(WebViewActivity context, RequestQueue rq, String shopId) {
        this.context = context;

        this.shopId = shopId;

        this.rq = rq;
    }

    /** レスポンスリスナ */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String statusCode = response.getString("statusCode");

            } catch (JSONException e) {
                // A reply without statusCode ends here and is only logged; the user sees nothing.
                e.printStackTrace();

            } catch (Exception e) {


            }
        }
    };

    /** エラーレスポンス */
    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley failure, such as a timeout or a non-2xx reply, shows the same generic
            // message.
            Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * ログ送信
     */
    public void load(String name) {
        // URL作成
        String strUrl = String.format("https://app-api.example/api/access?key=YOUR_API_KEY&sid=%1$s&uid=%2$s&name=%3$s",
                shopId, SharedData.getUUID(context), name);

        DeployUtil.debugLog(context, "API_URL_ACCESS_LOG", strUrl);

        // With a null body this JsonObjectRequest constructor sends a GET, so all data travels in
        // the query string.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, responseListener, errorlistener);

        // リクエスト実行
        this.rq.add(jsonRequest);
    }

}
