/*
 * Sends a chat message from this device to a shop owner as a GET request and, on success, may
 * refresh the stored user name. load formats shop id, device UUID, owner id and message into the
 * query string and queues the request with retries disabled. The reply listener acts only on
 * status "000": when alert_title is absent and the context is a CasaWebViewActivity, it saves the
 * returned name through SharedData.
 */
package com.sytalix.android.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.CasaWebViewActivity;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPushApi {

    /**
     * Held as a plain Context even though the constructor requires a WebViewActivity; the listener
     * checks its subtype at run time.
     */
    private Context context = null;

    private RequestQueue rq = null;

    private String shopId = null;

    public ChatPushApi(WebViewActivity context, RequestQueue rq, String shopId) {
        this.context = context;

        this.shopId = shopId;

        this.rq = rq;
    }

    private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String statusCode = response.getString("statusCode");

                // Any other status code falls through with no message to the user.
                if ("000".equals(statusCode)) {
                    if (response.has("alert_title")) {
                        String title = response.getString("alert_title");
                    } else {
                        // Only a CasaWebViewActivity gets the name copied; other WebViewActivity
                        // instances leave SharedData unchanged.
                        if (context instanceof CasaWebViewActivity) {
                            SharedData.setName(context, response.getString("name"));

                        }
                    }
                }
            } catch (JSONException e) {
            } catch (Exception e) {
                // Reached for non-JSON failures; optString yields an empty string instead of
                // throwing when statusCode is absent.
                Toast.makeText(context, "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
            }
        }
    };

    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        }
    };

    public void load(String owner, String chatMessage) {
        String strUrl = String.format("https://app-api.example/api/chat/push?key=YOUR_API_KEY&shop_id=%1$s&uid=%2$s&owner_id=%3$s&m=%4$s",
                shopId, SharedData.getUUID(context), owner, chatMessage);

        DeployUtil.debugLog(context, "API_URL_CHAT_PUSH", strUrl);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, authListener, errorlistener);

        // Zero retries means one attempt within the default timeout, so Volley never resends the
        // same chat message.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // リクエスト実行
        this.rq.add(jsonRequest);
    }

}
