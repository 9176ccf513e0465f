/*
 * Asks the stamp API to reset the current user's stamps for one shop. On success it has the
 * hosting WebViewActivity redraw its stamp page. resetStamp builds the URL from the shop ID and
 * device UUID and queues it. There is no in-flight guard, so each call queues a new request. Only
 * statusCode "000" counts as success; any other status is shown in an error toast.
 */
package com.sytalix.android.api;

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

/**
 * APIによるスタンプリセット
 */
public class StampResetApi{
	/** コンテキスト */
	private WebViewActivity context = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 店舗ID */
	private String shopId = null;

	/** レスポンスのリスナー */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response){

			// message is read with getString whenever statusCode is "801". A response without
			// message therefore throws JSONException and is only logged, skipping both toasts and
			// the redraw.
			try{
				// 処理終了のお知らせ
				if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")){
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				}

				// A non-"000" code throws to the generic catch, which shows the code itself; for
				// example, "123" becomes the toast "エラー: 123".
				if (!"000".equals(response.getString("statusCode"))){
					throw new Exception();
				}

				// スタンプ再描画
				context.getStampPage();
			}catch (JSONException e){
				e.printStackTrace();
			}catch (Exception e){
				// エラーメッセージ表示
				Toast.makeText(context, "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
			}
		}
	};
	/** エラーのリスナー */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
    	 // Called by Volley once the default retry policy gives up; the stamp page is not redrawn.
    	 Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
         error.printStackTrace();
     }
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public StampResetApi(WebViewActivity context, RequestQueue queue, String shopId){
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}


	/**
	 * APIアクセス
	 */
	public void resetStamp(){

		String url = String.format("https://api.shopapp.example/api/stamp/stampreset?key=YOUR_API_KEY&msid=%1$s&uid=%2$s", shopId, SharedData.getUUID(context));

		DeployUtil.debugLog(context, "API_URL_STAMP_RESET_STAMP", url);

		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener, errorlistener);
		// Volley's default timeout, retry count and backoff multiplier, set explicitly.
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		rq.add(req);
	}
}
