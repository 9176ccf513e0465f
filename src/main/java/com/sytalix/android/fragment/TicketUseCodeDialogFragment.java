/*
 * Code-entry dialog for using a ticket. Send trims and URL-encodes the typed code, shows a
 * non-cancelable loading dialog and passes status, ticket id and code to TicketUseCodeApi along
 * with this fragment's Volley queue. result(String) takes the server's result code. "000" closes
 * the dialog and opens the ticket page, while "301" shows a toast during which further sends are
 * ignored. onDestroy cancels and stops the queue.
 */
package com.sytalix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.api.TicketUseCodeApi;
import com.sytalix.android.item.ProgressDialogEx;
import com.sytalix.android.ta00003.R;

public class TicketUseCodeDialogFragment extends DialogFragment {
	
	private EditText editText = null;
	/** API用リクエストキュー */
	private RequestQueue rq = null;
	/** 選択したチケットID */
	private String ticketId = null;
	/** チケットの状態 */
	private String status = null;
	/** 消す or 使う ボタン */
	private Button sendBtn = null;
	private String shopId = null;
	private LinearLayout linearlayout = null;
	private TextView text_use1 = null;
	/** トースト出力が出力されているかどうか */
	private boolean isToast = false;
	
	/** ローディングダイアログ */
	private ProgressDialogEx loading = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The queue is created only once per fragment instance, so a dialog recreated for the same
		// fragment reuses it.
		if (rq == null) {
			//リクエストキューを作成
			rq = Volley.newRequestQueue(getActivity());
		}
		
		Bundle arg = getArguments();
		ticketId = arg.getString("tid");
		status = arg.getString("ticket_status");
		shopId = arg.getString("shopId");
		
		loading = new ProgressDialogEx(getActivity());
		// Non-cancelable, so the user cannot hide it while a request is pending; only result()
		// dismisses it.
		loading.setCancelable(false);
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stamp_use_code_dialog);
		//透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		editText = dialog.findViewById(R.id.codeText);
		sendBtn = dialog.findViewById(R.id.btn_ok);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the "301" toast is visible, taps are ignored, so one rejected code cannot
				// trigger a burst of repeated requests.
				if(isToast) {
					return;
				}
				// Surrounding spaces are dropped, and Uri.encode then percent-encodes the rest, so
				// "ab 1" is sent as "ab%201".
				String code = editText.getText().toString().trim();
				loading.show();
				new TicketUseCodeApi(TicketUseCodeDialogFragment.this, rq, shopId).load(status, ticketId, Uri.encode(code));
			}
		});
		
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TicketUseCodeDialogFragment.this.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * サーバーでのコード照合結果を受け取る
	 * @param res 結果コード
	 */
	public void result(String res) {
		// Any result first clears the loading dialog. A code other than "000" or "301" only does
		// this and leaves the entry dialog open with no message.
		if (loading.isShowing()) {
			loading.dismiss();
		}
		if ("000".equals(res)) {
			TicketUseCodeDialogFragment.this.dismiss();
			// Only "delete" gets a confirmation toast. This dialog is always opened with "use", so
			// that path shows none.
			if (status.equals("delete")) {
				Toast.makeText(getActivity(), "削除しました。", Toast.LENGTH_LONG).show();
			}
			((WebViewActivity)getActivity()).getTicketPage();
		} else if("301".equals(res)) {
			String message = getString(R.string.msg_auth_code_valid);
			final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
			
			// The toast's view is wrapped in a FrameLayout that leaves the window when the toast
			// disappears. The detach hook then clears isToast and re-enables the send button.
			FrameLayout layout = new FrameLayout(getActivity()){
				 @Override
				public void onDetachedFromWindow() {
				     // DetachFromWindowってことはtoast消えるよね
					 super.onDetachedFromWindow();
				     isToast = false;
				}};
			 
				 layout.addView(toast.getView());
				 toast.setView(layout);
			
				// This guard keeps a second toast from being shown while one is already up.
				if (!isToast) {
					toast.show();
					isToast = true;
				}
		} 
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// answers that come after this no longer have a dialog to go to
		rq.cancelAll(request -> true);
		rq.stop();
	}
}
