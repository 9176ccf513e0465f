/*
 * Shows a borderless, title-less dialog that downloads the image at the "stampUrl" argument and
 * displays it. The progress bar is hidden once a bitmap arrives or the load fails. The fragment
 * owns a Volley request queue, which onCreateDialog creates and onDestroy stops. Pressing the
 * btn_cancel button dismisses the dialog and asks the hosting WebViewActivity to open its stamp
 * page, so this fragment must be hosted by that activity.
 */
package com.sytalix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.WebViewActivity;
import com.sytalix.android.common.BitmapCache;
import com.sytalix.android.ta00003.R;

public class StampGetDialogFragment extends DialogFragment {
	
	/**
	 * Created in onCreateDialog and stopped in onDestroy, so onDestroy relies on onCreateDialog
	 * having run first; otherwise this is still null.
	 */
	private RequestQueue rq = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arg = getArguments();
		String stampUrl = arg.getString("stampUrl");
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stamp_get_dialog);
		//透明化
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 画像の読み込み
		rq = Volley.newRequestQueue(getActivity());
		
		// The loader sends its requests through rq, so stopping rq in onDestroy also halts a
		// pending image load.
		ImageLoader imageLoader = new ImageLoader(rq, new BitmapCache());
		
		ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);

		
		ImageLoader.ImageListener listener = getImageListener(
				dialog.findViewById(R.id.stampImg), progressBar, 0);
		
		// Volley's ImageLoader first calls onResponse at once with a cached bitmap or with null.
		// The listener ignores null, so the progress bar keeps spinning until the real bitmap or
		// an error arrives.
		imageLoader.get(stampUrl, listener);
		
		// Despite the btn_cancel id, this button serves as the dialog's OK button.
		View okBtn = dialog.findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast below throws ClassCastException if the host activity is not a
				// WebViewActivity.
				StampGetDialogFragment.this.dismiss();
				//Stampページへ強制遷移
				((WebViewActivity)getActivity()).getStampPage();
			}
		});

		
		return dialog;
	}
	
	public ImageLoader.ImageListener getImageListener(
			final ImageView view, final ProgressBar progressBar, final int defaultImageResId) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A null bitmap is the immediate placeholder call, so nothing changes until real
				// data arrives.
				if(response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					if(progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				Toast.makeText(view.getContext(), R.string.msg_volley_error, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		rq.stop();
	}
	
}
