/*
 * Shows a received push notification's title with open and cancel buttons. Open either hands an
 * SNS link to another app or passes the push key to WebViewActivity, and both buttons close the
 * dialog.
 */
package com.sytalix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalix.android.ta00003.R;

/**
 * プッシュ通知受信時のダイアログ
 */
public class PushDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_dialog);

		final Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Without a title extra, the text set in the layout stays.
		if (title != null) {
			((TextView) findViewById(R.id.push_text)).setText(title);
		}

		findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("SNS".equals(intent.getStringExtra("contents_type"))) {
					// SNSはリンクを外部アプリで開く
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("link"))));
				} else {
					Intent i = new Intent(PushDialogActivity.this, WebViewActivity.class);
					i.putExtra("push_key", intent.getStringExtra("push_key"));
					// With these flags, an existing WebViewActivity in the task is brought to the
					// top and gets the key through onNewIntent.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
				finish();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
