/*
 * Runs the WebViewActivity screen with the shop id and the first page URL taken from intent extras
 * instead of resources.
 */
package com.sytalix.android;

/**
 * クーポンランドのページを別ウィンドウで表示する画面
 */
public class CasaWebViewActivity extends WebViewActivity {

	@Override
	protected String getShopId() {
		return getIntent().getStringExtra("shop_id");
	}

	@Override
	protected String getFirstUrl() {
		return getIntent().getStringExtra("couponland_url");
	}
}
