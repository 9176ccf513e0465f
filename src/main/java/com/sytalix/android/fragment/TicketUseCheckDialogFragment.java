/*
 * Confirmation step before a ticket is used. It reads tid, ticket_status and shopId from its
 * arguments, shows two fixed confirmation texts and keeps the check_text area hidden. Confirming
 * dismisses this dialog and opens TicketUseDialogFragment for the same shop and ticket. Cancelling
 * only dismisses. No network request is made here.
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

import com.android.volley.RequestQueue;
import com.sytalix.android.ta00003.R;

public class TicketUseCheckDialogFragment extends DialogFragment {
	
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
	private TextView text_use2 = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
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
		text_use1 = dialog.findViewById(R.id.text_use1);
		text_use2 = dialog.findViewById(R.id.text_use2);
		
		text_use1.setText(R.string.msg_text_ticket_use1);
		text_use2.setText(R.string.msg_text_ticket_use2);
		
		// The check_text area stays hidden here; TicketUseDialogFragment shows it when the status
		// is "use".
		linearlayout.setVisibility(LinearLayout.GONE);
		
		// ticket_status must be in the arguments: if it is missing, status is null and this call
		// throws NullPointerException.
		if (status.equals("use")) {
			ticketBtn.setText(R.string.msg_btn_ticket_usecheck);
		} else {
			ticketBtn.setText(R.string.msg_btn_ticket_usecheck);
		}
		ticketBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first avoids stacking two ticket dialogs; the new one is shown with
				// the same "dialog" tag.
				TicketUseCheckDialogFragment.this.dismiss();
				Bundle arg = new Bundle();
				arg.putString("shopId", shopId);
				arg.putString("tid", ticketId);
				// The next dialog always gets "use", whatever status this one received, so it
				// takes its code-entry path rather than calling the delete API.
				arg.putString("ticket_status", "use");
				TicketUseDialogFragment tudf = new TicketUseDialogFragment();
				tudf.setArguments(arg);
				tudf.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});
		
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TicketUseCheckDialogFragment.this.dismiss();
			}
		});
		return dialog;
	}

}
