/*
 * Asks the server for per-user "new item" flags and passes them to the activity's footer menu.
 * load builds a GET URL from the device UUID and queues it only when no request is outstanding.
 * isLoading is set before sending and cleared by both listeners, so overlapping calls are dropped
 * rather than queued. The reply sets the push and event flags every time, and sets the chat flag
 * only when SharedData reports the chat footer as "1"; status 801 also shows the server's message.
 */
package com.sytalix.android.api;

import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

public class FooterNewApi {

    private WebViewActivity context = null;

    private RequestQueue rq = null;

    private WebView webview = null;

    /**
     * True from enqueue until either listener runs; while it is true, load sends nothing.
     */
    private boolean isLoading = false;

    public FooterNewApi(WebViewActivity context, RequestQueue rq, WebView wv) {
        this.context = context;

        this.webview = wv;

        this.rq = rq;
    }

    /** レスポンスリスナ */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Cleared first so a parse failure below cannot leave the guard stuck and block later
            // loads.
            isLoading = false;

            String statusCode = null;

            try {
                statusCode = response.getString("statusCode");

                // 801 is not an early exit: the flag parsing below still runs, and if those keys
                // are absent a JSONException ends the handler after the toast.
                if ("801".equals(statusCode)) {
                    if (response.has("message")) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }

                // 新着判定
                String push_new_flg = response.getString("push_new_flg");             // プッシュ
                String event_new_flg = response.getString("event_new_flg");           // イベント
                String chat_new_flg = response.getString("chat_new_flg");             // チャット

                // メニュー
                context.setPushFooterNew(push_new_flg);
                context.setEventFooterNew(event_new_flg);

                // Only an exact "1" from getFooterChat updates the chat badge; any other value
                // leaves it untouched.
                if (SharedData.getFooterChat(context).equals("1")) {
                    context.setChatFooterNew(chat_new_flg);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // Shows null as the code if the failure happened before statusCode was read.
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
            }
        }
    };

    /** エラーレスポンス */
    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Cleared on network failure too, so the next load can try again.
            isLoading = false;

            Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * フッター新着送信
     */
    public void load() {
        // URL作成
        String strUrl = String.format("https://app-api.example/api/access/newfooter?key=YOUR_API_KEY&uid=%1$s",
                SharedData.getUUID(context));

        // The URL is built and logged even when the guard below skips the request.
        DeployUtil.debugLog(context, "API_URL_NEW_FOOTER", strUrl);

        // JSON送信
        if (!isLoading) {
            isLoading = true;

            JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, responseListener, errorlistener);

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // リクエスト実行
            this.rq.add(jsonRequest);
        }
    }

}
