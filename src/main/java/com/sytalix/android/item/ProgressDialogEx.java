/*
 * A ProgressDialog whose message is set at construction from the msg_loading string of the given
 * context.
 */
package com.sytalix.android.item;

import android.app.ProgressDialog;
import android.content.Context;

import com.sytalix.android.ta00003.R;

/**
 * 通信中のローディングダイアログ
 */
public class ProgressDialogEx extends ProgressDialog {

	public ProgressDialogEx(Context context) {
		super(context);
		setMessage(context.getString(R.string.msg_loading));
	}
}
