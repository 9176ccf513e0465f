/*
 * Fetches the details of a push notification, marking it read, and opens its link in the right
 * place. load sends the UUID, the URL-encoded user agent, the push key and act=read as a GET
 * request, guarded by isLoading so only one request runs at a time. The reply's contents_type and
 * link decide where it goes: types "3" and "4" open in an external app through ACTION_VIEW, links
 * containing "/redirect/event/id/" open in a new CasaWebViewActivity, and any other link switches
 * the activity into push-detail mode and loads in the held WebView.
 */
package com.sytalix.android.api;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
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
import com.sytalix.android.common.StringUtil;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailApi {

    private WebViewActivity context = null;

    private RequestQueue rq = null;

    /**
     * Receives links that are neither external types nor event redirects.
     */
    private WebView webview = null;

    private boolean isLoading = false;

    public PushDetailApi(WebViewActivity context, RequestQueue rq, WebView wv) {
        this.context = context;

        this.webview = wv;

        this.rq = rq;
    }

    /** レスポンスリスナ */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Cleared first so a parse or routing failure below cannot block later loads.
            isLoading = false;

            String statusCode = null;

            try {
                statusCode = response.getString("statusCode");

                // 801 does not stop routing; contents_type and link must still be present, or a
                // JSONException ends the handler after the toast.
                if ("801".equals(statusCode)) {
                    if (response.has("message")) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }

                // パラメータ
                String contents_type = response.getString("contents_type");
                String link = response.getString("link");

                // Exact string checks: "3" or "4" goes to an external app, and anything else, such
                // as "1", stays inside this app.
                if (contents_type.equals("3") || contents_type.equals("4")) {
                    // 外部アプリで開く
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // Needed because the intent is started from the application context, which is
                    // not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(i);

                } else {
                    // クーポンランドなら別ウィンドウ
                    if (link.contains("/redirect/event/id/")) {
                        // Event links open in a new CasaWebViewActivity with the fixed shop_id "3"
                        // and the full link passed as couponland_url.
                        Intent intent = new Intent(context, CasaWebViewActivity.class);
                        intent.putExtra("shop_id", "3");
                        intent.putExtra("couponland_url", link);
                        context.startActivity(intent);

                    } else {
                        // The activity is switched to push-detail mode before the WebView starts
                        // loading the link.
                        context.setPushDetail();

                        // リンク先
                        webview.loadUrl(StringUtil.null2string(link));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // Catches non-JSON failures, for example ActivityNotFoundException when no
                // installed app can open the link.
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
            }
        }
    };

    /** エラーレスポンス */
    private Response.ErrorListener errorlistener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            isLoading = false;

            Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * プッシュ詳細送信
     */
    public void load(String pushkey) {
        // URL作成
        String strUrl = String.format("https://app-api.example/api/push/detail?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pk=%3$s&act=%4$s",
                SharedData.getUUID(context),
                StringUtil.url2encode(SharedData.getUA(context)),
                pushkey, "read");

        DeployUtil.debugLog(context, "API_URL_PUSH_DETAIL", strUrl);

        // JSON送信
        if (!isLoading) {
            // Set before enqueuing; both listeners clear it, so a failed request never blocks the
            // next push.
            isLoading = true;

            JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, responseListener, errorlistener);

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // リクエスト実行
            this.rq.add(jsonRequest);
        }
    }

}
