/*
 * Shows this device's user number and PIN from SharedData. It lets the user either issue them
 * through ModelChangeApi with "update", or take over an old device's account with "change" plus
 * the typed old number and PIN. ModelChangeApi reports back through result, which re-reads
 * SharedData on success so the screen shows the stored values.
 */
package com.sytalix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.api.ModelChangeApi;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * 機種変更画面（この端末のユーザー番号・PINの表示と、旧端末のアカウント引き継ぎ）
 */
public class UserAccount extends Activity {

	private RequestQueue rq = null;
	private String shopId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);

		rq = Volley.newRequestQueue(this);
		// The key "shopId" matches the extra that WebViewActivity sets when it opens this screen.
		shopId = getIntent().getStringExtra("shopId");
		showAccount();

		// この端末のユーザー番号・PINを発行
		findViewById(R.id.btn_issue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Issuing sends no parameters, only the "update" action.
				new ModelChangeApi(UserAccount.this, rq, shopId).load("update");
			}
		});

		// 旧端末のアカウントを引き継ぐ
		findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				// Input is trimmed, and empty fields are still sent as empty strings.
				param.add(new BasicNameValuePair("user_no", ((EditText) findViewById(R.id.oldUserNoText)).getText().toString().trim()));
				param.add(new BasicNameValuePair("model_change_pin", ((EditText) findViewById(R.id.oldPinText)).getText().toString().trim()));
				ModelChangeApi api = new ModelChangeApi(UserAccount.this, rq, shopId);
				api.setParam(param);
				api.load("change");
			}
		});
	}

	private void showAccount() {
		((TextView) findViewById(R.id.userNoText)).setText(SharedData.getUserId(this));
		((TextView) findViewById(R.id.userPinText)).setText(SharedData.getUserPin(this));
	}

	/**
	 * ModelChangeApiの処理完了
	 * @param error true: エラーあり
	 */
	public void result(boolean error) {
		// On error, the shown number and PIN stay as they were.
		if (!error) {
			Toast.makeText(this, getString(R.string.msg_model_change_complete), Toast.LENGTH_SHORT).show();
			showAccount();
		}
	}
}
