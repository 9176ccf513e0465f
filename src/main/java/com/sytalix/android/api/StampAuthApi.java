/*
 * Sends a stamp code from a dialog to the stamp authentication API and hands the outcome back to
 * that dialog fragment. load puts the shop ID, device UUID and code into the query string and
 * queues the request without setting a retry policy. The response listener passes statusCode,
 * stamp_url and name to the fragment's result method whatever the status is. Deciding what each
 * code means is left to the fragment.
 */
package com.sytalix.android.api;

import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.fragment.StampAuthDialogFragment;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIによるショップのスタンプ認証
 */
public class StampAuthApi{
	/** コンテキスト */
	private StampAuthDialogFragment context = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 店舗ID */
	private String shopId = null;

	/** レスポンスのリスナー */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response){

			// Declared outside the try so that the error toast in the generic catch can include
			// it.
			String statusCode = null;  // statusCode

			try{
				statusCode = response.getString("statusCode");
				// stamp_url and name are optional: a missing key becomes an empty string rather
				// than an error. Only a missing statusCode stops the callback.
				String stamp_url = response.has("stamp_url") ? response.getString("stamp_url") : ""; // 店舗パス
				String name = response.has("name") ? response.getString("name") : ""; // パートナー店舗名
				context.result(statusCode , stamp_url, name);
			}catch (JSONException e){
				e.printStackTrace();
			}catch (Exception e){
				// エラーメッセージ表示
				Toast.makeText(context.getActivity(), "エラー: " + statusCode, Toast.LENGTH_LONG).show();
			}
		}
	};
	/** エラーのリスナー */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
    	 // Shown through the fragment's host activity; no state is reset, because this class keeps
    	 // no in-flight flag.
    	 Toast.makeText(context.getActivity(), context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
     }
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public StampAuthApi(StampAuthDialogFragment context, RequestQueue queue, String shopId){
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}


	/**
	 * APIアクセス
	 */
	public void load(String code){

		// The code goes into the query string exactly as passed in.
		String url = String.format("https://api.shopapp.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&code=%3$s",
				shopId, SharedData.getUUID(context.getActivity()), code);

		DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_AUTH_CODE", url);

		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener, errorlistener);
		rq.add(req);

	}
}
