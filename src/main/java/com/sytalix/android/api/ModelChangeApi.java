/*
 * Registers or transfers a user account on the server and copies the returned profile into
 * SharedData. Callers may first call setParam to add extra query pairs, then call load with
 * "update" for user/regist or "change" for user/change; both URLs carry the shop id and device
 * UUID. The listener maps 801 and 201 to error toasts, maps 000 to storing each profile field
 * present, and reports the outcome through UserAccount.result, true for an error and false for
 * success. Any other status, a parse failure or a network error shows a toast and does not call
 * result.
 */
package com.sytalix.android.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.UserAccount;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelChangeApi {

    private UserAccount context = null;

    private RequestQueue rq = null;

    /**
     * Extra query pairs; they persist across loads until replaced, and null means none are added.
     */
    private ArrayList<NameValuePair> params = null;

    private String shopId = null;

    public ModelChangeApi(UserAccount context, RequestQueue rq, String shopId) {
        this.context = context;

        this.shopId = shopId;

        this.rq = rq;
    }

    private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Starts empty, so if statusCode itself is missing the toast reads "エラー: " with no
            // code.
            String statusCode = "";

            try {
                statusCode = response.getString("statusCode");

                // true: エラーあり
                boolean result = false;

                // On 801, getString throws if message is missing, which sends control to the
                // JSONException handler and skips context.result.
                if ("801".equals(statusCode)) {
                    // エラー（補足メッセージ表示）
                    if (!response.getString("message").equals("")) {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // true tells the caller the request failed even though the server answered.
                    result = true;
                } else if ("201".equals(statusCode)) {
                    Toast.makeText(context, "データが見つかりません", Toast.LENGTH_LONG).show();
                    result = true;
                } else if ("000".equals(statusCode)) {
                    // JSONからユーザー情報設定
                    if (response.has("user_no")) {
                        // Each field is copied only when its key exists, so a partial reply keeps
                        // earlier SharedData values for the rest.
                        SharedData.setUserId(context, response.getString("user_no"));
                    }
                    if (response.has("model_change_pin")) {
                        SharedData.setUserPin(context, response.getString("model_change_pin"));
                    }
                    if (response.has("name")) {
                        SharedData.setName(context, response.getString("name"));
                    }
                    if (response.has("position")) {
                        SharedData.setPosition(context, response.getString("position"));
                    }
                    if (response.has("company_name")) {
                        SharedData.setCompanyName(context, response.getString("company_name"));
                    }
                    if (response.has("birthday")) {
                        SharedData.setBirthDay(context, response.getString("birthday"));
                    }
                    if (response.has("gender")) {
                        SharedData.setGender(context, response.getString("gender"));
                    }
                    if (response.has("build_flg")) {
                        SharedData.setBuild(context, response.getString("build_flg"));
                    }
                    if (response.has("info_flg")) {
                        SharedData.setInfo(context, response.getString("info_flg"));
                    }
                } else {
                    // Unknown statuses jump to the generic catch; for example "500" shows "エラー:
                    // 500" and context.result is not called.
                    throw new Exception();
                }

                // 処理完了
                context.result(result);
            } catch (JSONException e) {
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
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

    /**
     * Keeps the caller's list itself, so later changes to it by the caller show up in the next
     * load.
     */
    public void setParam(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    /**
     * div must be "update" or "change" so that strUrl is set before the parameters are appended.
     */
    public void load(String div) {
        String strUrl = null;
        if (div.equals("update")) {
            strUrl = String.format("https://app-api.example/api/user/regist?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
                    shopId, SharedData.getUUID(context));
        } else if (div.equals("change")) {
            strUrl = String.format("https://app-api.example/api/user/change?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
                    shopId, SharedData.getUUID(context));
        }
        // URL補完
        if (params != null) {
            // URLEncodedUtils joins pairs as name=value with & and form-encodes them in UTF-8;
            // pairs a=1 and b="x y" append "&a=1&b=x+y".
            strUrl += "&" + URLEncodedUtils.format(params, "UTF-8");
        }

        DeployUtil.debugLog(context, "API_URL_REGIST_SEGMENT", strUrl);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(strUrl, null, authListener, errorlistener);

        // Uses Volley's default timeout, retry count and backoff, unlike the zero-retry chat push.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // リクエスト実行
        this.rq.add(jsonRequest);
    }
}
