/*
 * Fetches one shop's detail record from the shop API through a Volley queue and, on success,
 * replaces that shop's row in the local shop table through the content resolver. load builds the
 * request URL from the shop ID, the device UUID and the URL-encoded user agent. It queues the
 * request only when no earlier one is still pending. isLoading is the shared guard: load sets it
 * and both listeners clear it. Only a statusCode of "000" leads to a database write.
 */
package com.sytalix.android.api;

import android.content.ContentValues;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.common.StringUtil;
import com.sytalix.android.db.DataProvider;
import com.sytalix.android.ta00003.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIによるshopデータの取得
 */
public class ShopApi{
	/** コンテキスト */
	private WebViewActivity context = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 読み込み中であるか */
	private boolean isLoading = false;
	/** 店舗ID */
	private String shopId = null;


	/** レスポンスのリスナー */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response){
			// Cleared first so that a later load can queue again, even if parsing below throws.
			isLoading = false;

			try{
				String statusCode = response.getString("statusCode");

				// 処理終了のお知らせ
				if ("801".equals(statusCode) && response.has("message")){
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				}

				// Any other code, including "801" after its toast, jumps to the silent catch, so
				// the stored row is not touched.
				if (!"000".equals(statusCode)){
					throw new Exception();
				}

				// DBに保存

				// 一度削除
				context.getContentResolver().delete(DataProvider.URI_M_SHOP, "id = " + StringUtil.singlequote(shopId), null);

				// The old row is deleted first and then a new one is inserted, which keeps one row
				// per shop. The delete uses the constructor's shopId, while the insert uses the id
				// from the response. Every key below except tracking_id is required. A missing one
				// throws JSONException after the delete has run, which leaves no row for this
				// shop.
				ContentValues values = new ContentValues();
				values.put("id", response.getString("id"));
				values.put("name", response.getString("name"));
				values.put("description",response.getString("description"));
				values.put("address1", response.getString("address1"));
				values.put("address2", response.getString("address2"));
				values.put("lat", response.getString("lat"));
				values.put("lng", response.getString("lng"));
				values.put("app_version", response.getString("app_version"));
				values.put("download_url", response.getString("download_url"));
				values.put("reserve_url", response.getString("reserve_url"));
				// tracking_id is optional; when it is absent, that column is left out of the
				// insert.
				if (response.has("tracking_id")) {
					values.put("tracking_id", response.getString("tracking_id"));
				}
				context.getContentResolver().insert(DataProvider.URI_M_SHOP, values);

			} catch (JSONException e){
				e.printStackTrace();
			} catch (Exception e){
			}
		}
	};
	/** エラーのリスナー */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
    	 isLoading = false;
    	 // Reached for network failures and timeouts once the default retry policy gives up;
    	 // clearing isLoading lets the user try again.
    	 Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
     }
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param queue リクエストキュー
	 * @param shopId 店舗ID
	 */
	public ShopApi(WebViewActivity context, RequestQueue queue, String shopId){
		this.context = context;
		this.shopId = shopId;
		this.rq = queue;
	}


	/**
	 * APIアクセス
	 */
	public void load(){
		String url = String.format("https://api.shopapp.example/api/shop/detail?key=YOUR_API_KEY&sid=%1$s&uid=%2$s&ua=%3$s",
				shopId,
				SharedData.getUUID(context),
				StringUtil.url2encode(SharedData.getUA(context)));

		DeployUtil.debugLog(context, "API_URL_SHOP_DETAIL", url);
		// While a request is in flight, further calls still build and log the URL but queue
		// nothing.
		if (!isLoading){
			isLoading = true;

			JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener, errorlistener);
			req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			rq.add(req);
		}
	}
}
