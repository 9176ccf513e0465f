/*
 * Records that the user opened a piece of content in a given category by calling a
 * category-specific access endpoint with the device UUID and a content id. load maps the divNo
 * string to one of seven URL templates, fills in the UUID and mid, and queues a Volley GET
 * request. Success replies are only parsed for statusCode, and network errors are ignored, so
 * logging never shows anything to the user.
 */
package com.sytalix.android.api;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessUrlLogApi {

    /**
     * Used only to read the device UUID from SharedData.
     */
    private WebViewActivity context = null;

    private RequestQueue rq = null;

    private String shopId = null;

    public AccessUrlLogApi(WebViewActivity context, RequestQueue rq, String shopId) {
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
                // A reply missing statusCode is logged here and otherwise ignored.
                e.printStackTrace();

            } catch (Exception e) {


            }
        }
    };

    /** エラーレスポンス */
    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        // Failures are silent, so a lost log entry never interrupts what the user is doing.
        @Override
        public void onErrorResponse(VolleyError error) {
            // NOP
        }
    };

    /**
     * ログ送信
     */
    public void load(String divNo, String mid) {
        // URL作成
        String urlFormat = null;
        // Each category has its own exact, case-sensitive check: "house" matches but "House" does
        // not. divNo must be non-null and one of the seven listed values for urlFormat to be set.
        if (divNo.equals("house"))
            urlFormat = "https://app-api.example/api/access/house?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        // ライブ配信
        if (divNo.equals("live"))
            urlFormat = "https://app-api.example/api/access/live?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        if (divNo.equals("map"))
            urlFormat = "https://app-api.example/api/access/map?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        // 法人
        if (divNo.equals("enterprise"))
            urlFormat = "https://app-api.example/api/access/enterprise?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        if (divNo.equals("guide"))
            urlFormat = "https://app-api.example/api/access/guide?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        // フリー
        if (divNo.equals("free"))
            urlFormat = "https://app-api.example/api/access/free?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";
        // イベント
        if (divNo.equals("event"))
            urlFormat = "https://app-api.example/api/access/event?key=YOUR_API_KEY&uid=%1$s&mid=%2$s";

        // %1$s takes the UUID and %2$s the mid; for example divNo "map" and mid "12" gives the map
        // endpoint with uid set to the UUID and mid=12.
        String strUrl = String.format(urlFormat, SharedData.getUUID(context), mid);

        DeployUtil.debugLog(context, "API_URL_URLACCESS_LOG", strUrl);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, responseListener, errorlistener);

        // リクエスト実行
        this.rq.add(jsonRequest);
    }

}
