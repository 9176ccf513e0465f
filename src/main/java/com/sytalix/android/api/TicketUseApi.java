/*
 * Uses or deletes one coupon ticket for the current device and reports success back to the dialog
 * fragment that owns this object. load picks the endpoint from action. Exactly "use" calls the
 * use-stamp API with an empty code; any other value calls the privilege delete API. Both requests
 * carry the shop ID, device UUID and completeId. On statusCode "000" the fragment's result method
 * is called. Other codes and network errors end in a toast on the fragment's activity.
 */
package com.sytalix.android.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.fragment.TicketUseDialogFragment;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIによるクーポンチケット使用
 */
public class TicketUseApi{
	/** コンテキスト */
	private TicketUseDialogFragment context = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 店舗ID */
	private String shopId = null;

	/** レスポンスのリスナー */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response){

			try{
				// 処理終了のお知らせ
				if ("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")){
					Toast.makeText(context.getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
				}

				// For example, "801" shows its message, then reaches the catch and shows "エラー:
				// 801"; result is called only for "000".
				if (!"000".equals(response.getString("statusCode"))){
					throw new Exception();
				}

				// クーポンチケット再描画
				context.result();
			}catch (JSONException e){
				e.printStackTrace();
			}catch (Exception e){
				// エラーメッセージ表示
				Toast.makeText(context.getActivity(), "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
			}
		}
	};
	/** エラーのリスナー */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
    	 Toast.makeText(context.getActivity(), context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
     }
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public TicketUseApi(TicketUseDialogFragment context, RequestQueue queue, String shopId){
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}


	/**
	 * APIアクセス
	 * @param action クーポンアクション
	 * @param completeId プライバリジID
	 */
	public void load(String action , String completeId){
		// action must not be null, since equals is called on it. The comparison is case-sensitive,
		// so "Use" takes the delete branch.
		String url;
		// 使用の場合
		if (action.equals("use")) {
			// コードなしのため空文字を渡す
			url = String.format("https://api.shopapp.example/api/stamp/usestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s&code=%4$s",
					shopId, SharedData.getUUID(context.getActivity()) , completeId, "");
			// Each branch logs under its own key, so the two endpoints can be told apart in debug
			// output.
			DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_TICKET_USE", url);
		}
		else {
			// 削除の場合
			url = String.format("https://api.shopapp.example/api/stamp/privilegedel?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s",
					shopId, SharedData.getUUID(context.getActivity()) , completeId);
			// The delete request sends no code parameter at all.
			DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_TICKET_DEL", url);
		}

		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener, errorlistener);
		// One request per call, with no guard against repeats while one is pending.
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(req);
	}
}
