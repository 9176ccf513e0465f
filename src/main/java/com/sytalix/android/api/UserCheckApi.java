/*
 * Fetches the current device's member profile for a shop and copies its non-empty fields into
 * SharedData. load queues one request carrying the shop ID and device UUID. authListener does all
 * the work when statusCode is "000" and ignores any other code without a message. If the response
 * carries alert_title and the stored context is a WebViewActivity, the title is handed to that
 * activity's result method before the profile is saved. The three constructors store the same
 * three fields.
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
import com.sytalix.android.common.StringUtil;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIによる会員情報
 */
public class UserCheckApi{
	/** コンテキスト */
	private Context context = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 店舗ID */
	private String shopId = null;

	/** レスポンスのリスナー */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response){
			try{
				// Codes other than "000" fall through silently: nothing is stored and no toast is
				// shown.
				if ("000".equals(response.getString("statusCode"))){

					String name;
					String position;
					String companyName;
					String birthday;
					String gender;
					String tel;
					String address;
					String footerChatFlg;
					String btobFlg;

					// アラートタイトルがある場合
					if (response.has("alert_title")) {
						// アラートメッセージ
						String alert_title = response.getString("alert_title");
						// Checked with instanceof because the field is typed as plain Context; any
						// other context skips the alert.
						if (context instanceof WebViewActivity) {
							((WebViewActivity)context).result(alert_title);
						}
					}

					// 会員情報
					name = StringUtil.null2string(response.getString("name")); // なまえ
					// All nine keys are read with getString, so one missing key throws
					// JSONException, which is swallowed. Saving starts only after every read, so
					// no field is stored in that case. Each value passes through null2string
					// before its length is checked.
					position = StringUtil.null2string(response.getString("position")); // 所属
					companyName = StringUtil.null2string(response.getString("company_name")); // 所属会社
					birthday = StringUtil.null2string(response.getString("birthday")); // 生年月日
					gender = StringUtil.null2string(response.getString("gender")); // 性別
					tel = StringUtil.null2string(response.getString("tel")); // TEL
					address = StringUtil.null2string(response.getString("address")); // アドレス
					footerChatFlg = StringUtil.null2string(response.getString("footer_chat_flg")); // フッターCHATフラグ
					btobFlg = StringUtil.null2string(response.getString("btob_flg")); // toB利用フラグ

					// 空値でない場合だけ更新
					if (name.length() > 0)				SharedData.setName(context, name); 								// なまえ
					// For example, a response with name "A" and tel "" updates the saved name and
					// leaves the saved tel unchanged, so the server cannot clear a field this way.
					if (position.length() > 0)			SharedData.setPosition(context, position);						// 所属
					if (companyName.length() > 0)		SharedData.setCompanyName(context, companyName);				// 所属会社
					if (birthday.length() > 0)			SharedData.setBirthDay(context, birthday);						// 生年月日
					if (gender.length() > 0)			SharedData.setGender(context, gender);		// 性別
					if (tel.length() > 0)				SharedData.setTel(context, tel);								// TEL
					if (address.length() > 0)			SharedData.setAddress(context, address);						// アドレス
					if (footerChatFlg.length() > 0)		SharedData.setFooterChat(context, footerChatFlg);				// フッターCHAT
					if (btobFlg.length() > 0)			SharedData.setBtoB(context, btobFlg);							// toB利用フラグ
				}
			} catch (JSONException e){
			} catch (Exception e){
				// Reached when the alert callback or a SharedData setter throws something other
				// than JSONException.
				Toast.makeText(context, "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
			}
		}
	};
	/** エラーのリスナー */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
    	 // Only a toast and a stack trace; stored member data stays as it was.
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
	public UserCheckApi(Context context, RequestQueue queue, String shopId){
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public UserCheckApi(CasaWebViewActivity context, RequestQueue queue, String shopId){
		// Stored as a plain Context, so later code sees only Context behaviour and applies the
		// instanceof check to it.
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public UserCheckApi(WebViewActivity context, RequestQueue queue, String shopId){
		// Overload resolution picks this constructor for WebViewActivity arguments; the effect is
		// the same as the Context version.
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}

	/**
	 * APIアクセス
	 */
	public void load(){

		String url = String.format("https://api.shopapp.example/api/user/check?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",
				shopId,
				SharedData.getUUID(context));

		DeployUtil.debugLog(context, "API_URL_USER_CHECK", url);

		// There is no in-flight guard, so each call queues another request.
		JsonObjectRequest req = new JsonObjectRequest(url, null, authListener, errorlistener);
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(req);
	}
}
