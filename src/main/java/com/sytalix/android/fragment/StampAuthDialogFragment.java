/*
 * Asks for a stamp code, sends it through StampAuthApi, and acts on the status code passed back to
 * result. A success code closes this dialog and opens StampGetDialogFragment with the returned
 * stamp URL. Known error codes show a long toast, and all of them except the invalid-code case
 * also close the dialog. The isToast flag links the two halves: while a result toast is on screen,
 * the send button does nothing and no second toast is shown.
 */
package com.sytalix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.api.StampAuthApi;
import com.sytalix.android.item.ProgressDialogEx;
import com.sytalix.android.ta00003.R;

public class StampAuthDialogFragment extends DialogFragment {

	private EditText editText = null;
	private RequestQueue rq = null;
	private Button sendBtn = null;
	private ProgressDialogEx loading = null;
	/**
	 * True from the moment a result toast is shown until its view leaves the window.
	 */
	private boolean isToast = false;
	private String shopId = null;
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		if (rq == null)
			rq = Volley.newRequestQueue(getActivity());
		
		shopId = getArguments().getString("shopId");
 		
		loading = new ProgressDialogEx(getActivity());
		// Not cancelable, so the spinner stays until result dismisses it.
		loading.setCancelable(false);
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stamp_auth_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		editText = dialog.findViewById(R.id.codeText);
		
		sendBtn = dialog.findViewById(R.id.btn_ok);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Ignores taps while a result toast is still visible, so the same code is not
				// resent during the message.
				if (isToast) return;
				
				String link = editText.getText().toString().trim();
				
				if (TextUtils.isEmpty(link)) {
					Toast.makeText(getActivity(), getString(R.string.msg_auth_code_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				
				loading.show();
				
				StampAuthApi authApi = new StampAuthApi(StampAuthDialogFragment.this, rq,shopId);
				// The code is percent-encoded before StampAuthApi puts it into its request.
				authApi.load(Uri.encode(link));
			}
		});
		
		View cancelBtn = dialog.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return dialog;
	}
	
	public void result(String code , String url, String usageLimit) {
		
		// Hides the spinner shown by the send handler before any outcome is handled.
		if (loading.isShowing()) loading.dismiss();
		
		String message = null;

		// "000" succeeds: this dialog closes and StampGetDialogFragment is shown with the stamp
		// URL under "stampUrl".
		if ("000".equals(code)) {
			
			dismiss();
			
			Bundle data = new Bundle();
			data.putString("stampUrl", url);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			StampGetDialogFragment stampGetDialog = new StampGetDialogFragment();
			stampGetDialog.setArguments(data);
			stampGetDialog.show(fm, "getstamp");
			
			return;
			
		} else if ("401".equals(code)) {
			
			// "401" keeps the dialog open so the code can be typed again; 501, 601 and 701 close
			// it before the toast.
			message = getString(R.string.msg_auth_code_valid);
			
		} else if ("501".equals(code)) {
			
			dismiss();
			message = getString(R.string.msg_auth_code_end);
			
		} else if ("601".equals(code)) {
			
			dismiss();
			message = getString(R.string.msg_error_auth_lock);
			
		} else if ("701".equals(code)) {
			
			dismiss();
			// The usage limit fills two placeholders in the message.
			message = getString(R.string.msg_error_usage_limit, usageLimit, usageLimit);
		}
		
		final Toast t = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
		
		// Wrap the toast view so isToast is reset once the toast disappears
		FrameLayout ll = new FrameLayout(getActivity()) {
			
			{
				// The instance initializer moves the toast's own view inside this frame, so the
				// frame's detach marks the toast's end.
				addView(t.getView());
				t.setView(this);
			}
			
			@Override
			public void onDetachedFromWindow() {
				super.onDetachedFromWindow();
				isToast = false;
			}
		};
		
		// A toast is shown only when none is on screen; otherwise this message is dropped.
		if (!isToast) {
			t.show();
			isToast = true;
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
