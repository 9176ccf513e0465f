/*
 * Second ticket dialog, shared by use and delete. For status "use" it shows the check_text area
 * and a use label, and its button hands over to TicketUseCodeDialogFragment for code entry. For
 * any other status it shows a delete message, and its button calls TicketUseApi directly with this
 * fragment's Volley queue. result() completes the flow: it dismisses the dialog, shows a toast for
 * "delete" and asks WebViewActivity to show the ticket page. onDestroy cancels pending requests
 * and stops the queue.
 */
package com.sytalix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.api.TicketUseApi;
import com.sytalix.android.ta00003.R;

public class TicketUseDialogFragment extends DialogFragment {
	
	/** API用リクエストキュー */
	private RequestQueue rq = null;
	/** 選択したチケットID */
	private String ticketId = null;
	/** チケットの状態 */
	private String status = null;
	/** 消す or 使う ボタン */
	private Button ticketBtn = null;
	private String shopId = null;
	private LinearLayout linearlayout = null;
	private TextView text_use1 = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The queue is built once per fragment instance; the "use" path never sends anything on
		// it.
		if (rq == null) {
			//リクエストキューを作成
			rq = Volley.newRequestQueue(getActivity());
		}
		
		Bundle arg = getArguments();
		ticketId = arg.getString("tid");
		status = arg.getString("ticket_status");
		shopId = arg.getString("shopId");
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ticket_use_dialog);
		//透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		ticketBtn = dialog.findViewById(R.id.btn_ticket);
		linearlayout = dialog.findViewById(R.id.check_text);
		
		// A missing ticket_status leaves status null and throws here. Any value other than "use"
		// is treated as delete.
		if (status.equals("use")) {
			linearlayout.setVisibility(LinearLayout.VISIBLE);
			ticketBtn.setText(R.string.msg_btn_ticket_use);
		} else {
			linearlayout.setVisibility(LinearLayout.GONE);
			// text_use1 is looked up only on the delete path, so it stays null when the status is
			// "use".
			text_use1 = dialog.findViewById(R.id.text_use1);
			text_use1.setText(R.string.msg_text_ticket_delete1);
			ticketBtn.setText(R.string.msg_btn_ticket_del);
		}

		ticketBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (status.equals("use")) {
					// コード入力ダイアログを表示
					TicketUseDialogFragment.this.dismiss();
					Bundle arg = new Bundle();
					arg.putString("shopId", shopId);
					arg.putString("tid", ticketId);
					// Always "use" here, since this branch runs only when status equals "use".
					arg.putString("ticket_status", "use");
					TicketUseCodeDialogFragment tudf = new TicketUseCodeDialogFragment();
					tudf.setArguments(arg);
					tudf.show(getActivity().getSupportFragmentManager(), "dialog");
				} else {
					// 二重送信防止のためボタンを無効化
					ticketBtn.setEnabled(false);
					// No loading dialog is shown. The disabled button is the only sign of progress
					// until result() dismisses this dialog.
					new TicketUseApi(TicketUseDialogFragment.this, rq, shopId).load(status, ticketId);
				}
			}
		});

		
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TicketUseDialogFragment.this.dismiss();
			}
		});
		
		return dialog;
	}

	/**
	 * チケットAPIの処理完了時に呼ばれる
	 */
	public void result() {
		// Dismissing comes before navigation so that the dialog does not stay over the reloaded
		// ticket page.
		TicketUseDialogFragment.this.dismiss();
		// A status other than "use" or "delete" still calls the API but ends with no toast.
		if (status.equals("delete")) {
			Toast.makeText(getActivity(), "削除しました。", Toast.LENGTH_LONG).show();
		}
		//Ticketページへ強制遷移
		((WebViewActivity)getActivity()).getTicketPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// answers that come after this no longer have a dialog to go to
		rq.cancelAll(request -> true);
		rq.stop();
	}
}
