package com.sytalix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.api.AccessLogApi;
import com.sytalix.android.api.AccessUrlLogApi;
import com.sytalix.android.api.ChatPushApi;
import com.sytalix.android.api.CouponUsedApi;
import com.sytalix.android.api.FooterNewApi;
import com.sytalix.android.api.PushDetailApi;
import com.sytalix.android.api.ShopApi;
import com.sytalix.android.api.StampResetApi;
import com.sytalix.android.api.TicketLoadApi;
import com.sytalix.android.api.UserCheckApi;
import com.sytalix.android.common.LocalFileUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.fragment.AccountDialogFragment;
import com.sytalix.android.fragment.StampAuthDialogFragment;
import com.sytalix.android.fragment.TicketUseCheckDialogFragment;
import com.sytalix.android.fragment.TicketUseDialogFragment;
import com.sytalix.android.ta00003.R;

/**
 * ショップのページを表示するメイン画面（フッタータブ付き）
 */
public class WebViewActivity extends FragmentActivity {

	/** ページURL */
	private static final String PAGE_URL = "https://api.shopapp.example/page/%1$s?sid=%2$s&uid=%3$s";
	/** フッタータブのページ名 */
	private static final String[] TAB_NAMES = {"top", "stamp", "ticket", "push", "event", "chat"};
	/**
	 * Matched to TAB_NAMES by index, so both arrays must keep the same order and length.
	 */
	private static final int[] TAB_IDS = {R.id.tab_top, R.id.tab_stamp, R.id.tab_ticket, R.id.tab_push, R.id.tab_event, R.id.tab_chat};

	public WebView webView = null;
	/** リクエストキュー */
	private RequestQueue rq = null;
	/** 店舗ID */
	protected String shopId = null;
	private FooterNewApi footerNewApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		// CasaWebViewActivity overrides this to read the id from the intent; everything below uses
		// shopId, so it is set first.
		shopId = getShopId();

		// 端末IDはファイルにあれば読み込み、なければ書き出す
		LocalFileUtil localFile = new LocalFileUtil(shopId);
		// PhoneTest shows that a kept file's id replaces the stored one, and that with no file the
		// current id is written out; this runs before any page URL reads the id.
		if (localFile.isExistLocalFile()) {
			localFile.fileInput(this);
		} else {
			localFile.fileOutput(this);
		}

		rq = Volley.newRequestQueue(this);

		webView = findViewById(R.id.webView);
		webView.getSettings().setUserAgentString(SharedData.getUA(this));
		// Every navigation passes through overrideLink; returning false lets the WebView load
		// ordinary links itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return overrideLink(Uri.parse(url));
			}
		});

		for (int i = 0; i < TAB_IDS.length; i++) {
			// A final copy per iteration gives each listener its own tab name for both the page
			// and the access log.
			final String name = TAB_NAMES[i];
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(name);
					new AccessLogApi(WebViewActivity.this, rq, shopId).load(name);
				}
			});
		}
		footerNewApi = new FooterNewApi(this, rq, webView);

		new ShopApi(this, rq, shopId).load();
		new UserCheckApi(this, rq, shopId).load();

		if (SharedData.isFirstSegment(this)) {
			showDialog(new AccountDialogFragment(), new Bundle());
		}

		// The top tab is marked even when getFirstUrl is overridden to another page.
		selectTab(R.id.tab_top);
		webView.loadUrl(getFirstUrl());

		loadPushDetail(getIntent());
	}

	/**
	 * An existing instance reused by CLEAR_TOP and SINGLE_TOP gets new push keys here rather than
	 * in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadPushDetail(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showChatTab();
		footerNewApi.load();
	}

	/** チャットタブはフッターCHATフラグが"1"のときだけ表示 */
	private void showChatTab() {
		// Any value but "1", null included, hides the tab.
		findViewById(R.id.chat_tab).setVisibility("1".equals(SharedData.getFooterChat(this)) ? View.VISIBLE : View.GONE);
	}

	/** 店舗ID */
	protected String getShopId() {
		return getString(R.string.shop_id);
	}

	/** 最初に開くページ */
	protected String getFirstUrl() {
		return pageUrl("top");
	}

	private String pageUrl(String name) {
		// For example, name "stamp", shop "3" and id "u" fill the three placeholders to give
		// page/stamp?sid=3&uid=u.
		return String.format(PAGE_URL, name, shopId, SharedData.getUUID(this));
	}

	private void showPage(String name) {
		// A name not in TAB_NAMES leaves the tab selection alone but still loads the page.
		for (int i = 0; i < TAB_NAMES.length; i++) {
			if (TAB_NAMES[i].equals(name)) selectTab(TAB_IDS[i]);
		}
		webView.loadUrl(pageUrl(name));
	}

	private void selectTab(int id) {
		for (int tabId : TAB_IDS) {
			findViewById(tabId).setSelected(tabId == id);
		}
	}

	private void loadPushDetail(Intent intent) {
		String pushKey = intent.getStringExtra("push_key");
		if (pushKey != null) {
			new PushDetailApi(this, rq, webView).load(pushKey);
		}
	}

	private void showDialog(DialogFragment dialog, Bundle arg) {
		// The caller's bundle is changed in place, and every dialog uses the tag "dialog", which
		// the tests look up.
		arg.putString("shopId", shopId);
		dialog.setArguments(arg);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * アプリ内リンク(app://)の処理
	 * @return true: WebViewでは読み込まない
	 */
	private boolean overrideLink(Uri uri) {
		// Other schemes go back to the WebView to load.
		if (!"app".equals(uri.getScheme())) {
			return false;
		}
		String host = uri.getHost();
		Bundle arg = new Bundle();
		if ("stamp".equals(host)) {
			showDialog(new StampAuthDialogFragment(), arg);
		} else if ("stampreset".equals(host)) {
			new StampResetApi(this, rq, shopId).resetStamp();
		} else if ("ticketget".equals(host)) {
			new TicketLoadApi(this, rq, shopId).getTicket();
		} else if ("ticket".equals(host)) {
			// Status "use" shows the check dialog first; any other value, null included, goes
			// straight to the use dialog.
			String status = uri.getQueryParameter("status");
			arg.putString("tid", uri.getQueryParameter("tid"));
			arg.putString("ticket_status", status);
			showDialog("use".equals(status) ? new TicketUseCheckDialogFragment() : new TicketUseDialogFragment(), arg);
		} else if ("coupon".equals(host)) {
			new CouponUsedApi(this, rq, shopId).load(uri.getQueryParameter("id"));
		} else if ("chat".equals(host)) {
			// getQueryParameter decodes the message, so it is encoded again before being handed
			// on.
			new ChatPushApi(this, rq, shopId).load(uri.getQueryParameter("owner"), Uri.encode(uri.getQueryParameter("m")));
		} else if ("account".equals(host)) {
			showDialog(new AccountDialogFragment(), arg);
		} else if ("modelchange".equals(host)) {
			startActivity(new Intent(this, UserAccount.class).putExtra("shopId", shopId));
		} else if ("access".equals(host)) {
			new AccessUrlLogApi(this, rq, shopId).load(uri.getQueryParameter("div"), uri.getQueryParameter("mid"));
			webView.loadUrl(uri.getQueryParameter("url"));
		}
		return true;
	}

	public void getStampPage() {
		showPage("stamp");
	}

	public void getTicketPage() {
		showPage("ticket");
	}

	/** プッシュ詳細表示時はプッシュタブを選択状態にする */
	public void setPushDetail() {
		selectTab(R.id.tab_push);
	}

	public void setPushFooterNew(String flg) {
		setNewMark(R.id.new_push, flg);
	}

	public void setEventFooterNew(String flg) {
		setNewMark(R.id.new_event, flg);
	}

	public void setChatFooterNew(String flg) {
		showChatTab();
		setNewMark(R.id.new_chat, flg);
	}

	private void setNewMark(int id, String flg) {
		findViewById(id).setVisibility("1".equals(flg) ? View.VISIBLE : View.GONE);
	}

	/** サーバーからのお知らせ表示 */
	public void result(String title) {
		new AlertDialog.Builder(this).setTitle(title).setPositiveButton(android.R.string.ok, null).show();
	}
}
