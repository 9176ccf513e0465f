/*
 * Shows a full-screen membership form, fills it from the values SharedData holds, and sends the
 * edited values to the server. onCreateDialog reads the stored profile into fields and copies them
 * into the widgets. It hides either the consumer fields or the business fields, depending on the
 * stored BtoB flag. The OK handler rejects a future birthday, gathers the widget values back into
 * the same fields, and passes them as name–value pairs to UserSegmentApi. result writes those
 * fields back to SharedData and closes the dialog, so the stored profile changes only there.
 */
package com.sytalix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytalix.android.api.UserSegmentApi;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.ta00003.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会員情報登録ダイアログフラグメント
 * 
 */
public class AccountDialogFragment extends DialogFragment {

	/**
	 * Request parameter names sent to UserSegmentApi; each pairs with one profile field below.
	 */
	private static final String PARAM_BUILD = "build_flg";
	private static final String PARAM_INFO = "info_flg";
	private static final String PARAM_BIRTHDAY = "birthday";
	private static final String PARAM_GENDER = "gender";
	private static final String PARAM_ADDRESS = "address";
	private static final String PARAM_TEL = "tel";
	private static final String PARAM_MAIL = "mail";
	private static final String PARAM_COMPANY_NAME = "company_name";
	private static final String PARAM_POSITION = "position";
	private static final String PARAM_NAME = "name";
	/**
	 * Profile values are loaded from SharedData, overwritten from the widgets on OK, and saved
	 * back in result.
	 */
	private RequestQueue rq = null;
	private String birthday = null;
	private String genderIndex = null;
	private String buildIndex = null;
	private String infoIndex = null;
	private String name = null;
	private String position = null;
	private String companyName = null;
	private String tel = null;
	private String mail  = null;
	private String address = null;
	private DatePicker birthDate = null;
	private Spinner gender = null;
	private Spinner build = null;
	private Spinner info = null;
	private TextView nameText = null;
	private TextView positionText = null;
	private TextView companyNameText = null;
	private TextView telText = null;
	private TextView addressText = null;
	private TextView titleBirthdate = null;
	private TextView titleGender = null;
	private TextView titleBuild = null;
	private TextView titleInfo = null;
	private TextView titleExplain = null;
	private Button okBtn = null;
	private String shopId = null;
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// One Volley queue per fragment instance; onDestroy cancels it and stops it.
		if (rq == null)
			rq = Volley.newRequestQueue(getActivity());
		
		// The caller must pass a "shopId" argument; it is handed to UserSegmentApi on every
		// submit.
		shopId = getArguments().getString("shopId");
				
		final Dialog dialog = new Dialog(getActivity() , android.R.style.Theme_Holo_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The soft keyboard is kept hidden when the form opens, so the fields are visible until
		// one is tapped.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.account);

		birthDate = dialog.findViewById(R.id.birthdate_datePicker);
		Button cancel = dialog.findViewById(R.id.cancel_button);
		okBtn = dialog.findViewById(R.id.create_button);
		gender = dialog.findViewById(R.id.gender_spinner);
		build = dialog.findViewById(R.id.build_spinner);
		info = dialog.findViewById(R.id.info_spinner);
		titleBirthdate = dialog.findViewById(R.id.birthdate_title_textView);
		titleGender = dialog.findViewById(R.id.gender_title);
		titleBuild = dialog.findViewById(R.id.build_title);
		titleInfo = dialog.findViewById(R.id.info_title);
		titleExplain = dialog.findViewById(R.id.text_explain);

		// Starts the picker at 1990-01-01; a stored birthday replaces this just below, so the
		// default only shows for a profile with none saved.
		Calendar cal = stringToCalendar("1990-01-01" , "yyyy-MM-dd");
		birthDate.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));

		name = SharedData.getName(getActivity());
		position = SharedData.getPosition(getActivity());
		companyName = SharedData.getCompanyName(getActivity());
		tel = SharedData.getTel(getActivity());
		mail = SharedData.getMail(getActivity());
		address = SharedData.getAddress(getActivity());

		genderIndex = SharedData.getGender(getActivity());
		buildIndex = SharedData.getBuild(getActivity());
		infoIndex = SharedData.getInfo(getActivity());

		birthday = SharedData.getBirthDay(getActivity());
		dialog.setTitle(R.string.user_insert);
		nameText = dialog.findViewById(R.id.nameText);
		positionText = dialog.findViewById(R.id.positionText);
		companyNameText = dialog.findViewById(R.id.companyNameText);
		telText = dialog.findViewById(R.id.telText);
		addressText = dialog.findViewById(R.id.addressText);

		// A stored birthday must be yyyy-MM-dd text; any other form makes stringToCalendar throw a
		// RuntimeException.
		if (birthday != null && birthday.length() != 0) {
			Calendar cal1 = stringToCalendar(birthday, "yyyy-MM-dd");
			birthDate.updateDate(
			cal1.get(Calendar.YEAR),
			cal1.get(Calendar.MONTH),
			cal1.get(Calendar.DAY_OF_MONTH));
		}
		// Spinner choices are stored as the decimal text of the selected position, so "2" selects
		// the third entry; an empty string leaves the layout's default.
		if (genderIndex.length() > 0) {
			Spinner s = dialog.findViewById(R.id.gender_spinner);
			s.setSelection(Integer.parseInt(genderIndex));
		}
		if (buildIndex.length() > 0) {
			Spinner s1 = dialog.findViewById(R.id.build_spinner);
			s1.setSelection(Integer.parseInt(buildIndex));
		}
		if (infoIndex.length() > 0) {
			Spinner s2 = dialog.findViewById(R.id.info_spinner);
			s2.setSelection(Integer.parseInt(infoIndex));
		}
		nameText.setText(name);
		positionText.setText(position);
		companyNameText.setText(companyName);
		telText.setText(tel);
		addressText.setText(address);
		
		// BtoB value "1" hides birthday, gender, build, info and the explanation; any other value
		// hides the position and company rows. Hidden widgets are still read on OK, so their
		// values are sent either way.
		if (SharedData.getBtoB(getActivity()).equals("1")) {
			birthDate.setVisibility(View.GONE);
			titleBirthdate.setVisibility(View.GONE);
			gender.setVisibility(View.GONE);
			titleGender.setVisibility(View.GONE);
			build.setVisibility(View.GONE);
			titleBuild.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			titleInfo.setVisibility(View.GONE);
			titleExplain.setVisibility(View.GONE);
		} else {
			LinearLayout positionColumLayout = dialog.findViewById(R.id.position_colum_layout);
			positionColumLayout.setVisibility(View.GONE);
			LinearLayout companyNameColumLayout = dialog.findViewById(R.id.company_name_colum_layout);
			companyNameColumLayout.setVisibility(View.GONE);
		}

		// Cleared each time the form is opened, whether or not the user submits.
		SharedData.setFirstSegment(getActivity(), false);

		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
//  フリック連打で、複数回APIに接続することを防ぐ
				okBtn.setEnabled(false);
				// DatePicker months are zero-based like Calendar.MONTH, so they pass through
				// unchanged: year 2000, month 4, day 9 becomes "2000-05-09".
				AccountDialogFragment.this.birthday 
					= dateStringFormat(birthDate.getYear(),
							birthDate.getMonth(),
							birthDate.getDayOfMonth());

				// 現在日付よりも後である場合、ここで処理中断
				Calendar nowCal = Calendar.getInstance();
				Calendar birthDayCal = stringToCalendar(birthday , "yyyy-MM-dd");
				// The parsed birthday is at midnight, so today's date is earlier than now and is
				// accepted; only a later day fails. The button is re-enabled here because no
				// request is sent.
				if (nowCal.compareTo(birthDayCal) < 0) {
					Toast.makeText(getActivity(), getString(R.string.msg_not_future_date) , Toast.LENGTH_LONG).show();
					okBtn.setEnabled(true);
					return ;
				}
				
				gender = dialog.findViewById(R.id.gender_spinner);
				// Positions are stored as text in the same form the setup code parses, so stored
				// and sent values match.
				genderIndex = String.valueOf(gender.getSelectedItemPosition());

				build = dialog.findViewById(R.id.build_spinner);
				buildIndex = String.valueOf(build.getSelectedItemPosition());

				info = dialog.findViewById(R.id.info_spinner);
				infoIndex = String.valueOf(info.getSelectedItemPosition());

				// Text fields are trimmed before sending; mail has no widget here, so its stored
				// value goes out unchanged.
				if (nameText != null)
					name = nameText.getText().toString().trim();
				if (positionText != null)
					position = positionText.getText().toString().trim();
				if (companyNameText != null)
					companyName = companyNameText.getText().toString().trim();
				if (telText != null)
					tel = telText.getText().toString().trim();
				if (addressText != null)
					address = addressText.getText().toString().trim();
				// Only non-null values become pairs, so a null value, such as a mail never stored,
				// is left out of the request rather than sent empty.
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				if (name != null)
					param.add(new BasicNameValuePair(PARAM_NAME, name));
				if (position != null)
					param.add(new BasicNameValuePair(PARAM_POSITION, position));
				if (companyName != null)
					param.add(new BasicNameValuePair(PARAM_COMPANY_NAME, companyName));
				if (tel != null)
					param.add(new BasicNameValuePair(PARAM_TEL, tel));
				if (mail != null)
					param.add(new BasicNameValuePair(PARAM_MAIL, mail));
				if (address != null)
					param.add(new BasicNameValuePair(PARAM_ADDRESS, address));
				if (birthday != null)
					param.add(new BasicNameValuePair(PARAM_BIRTHDAY, birthday));
				if (genderIndex != null)
					param.add(new BasicNameValuePair(PARAM_GENDER, genderIndex));
				if (buildIndex != null)
					param.add(new BasicNameValuePair(PARAM_BUILD, buildIndex));
				if (infoIndex != null)
					param.add(new BasicNameValuePair(PARAM_INFO, infoIndex));

				// The API receives this fragment along with the queue and shop id; the button
				// stays disabled from here, since only the future-date check re-enables it.
				UserSegmentApi api = new UserSegmentApi(AccountDialogFragment.this, rq,shopId);
				api.setParam(param);
				api.load();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * 会員情報登録結果の受け取り
	 */
	public void result() {

		// Persists the values gathered by the last OK click, then closes the form; until this
		// runs, SharedData keeps the previous profile.
		Toast.makeText(getActivity(), getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT).show();
			     		
		SharedData.setName(getActivity(), name);
		SharedData.setPosition(getActivity(), position);
		SharedData.setCompanyName(getActivity(), companyName);
		SharedData.setTel(getActivity(), tel);
		SharedData.setMail(getActivity(), mail);
		SharedData.setBirthDay(getActivity(), birthday);
		SharedData.setAddress(getActivity(), address);
		SharedData.setGender(getActivity(), genderIndex);
		SharedData.setBuild(getActivity(), buildIndex);
		SharedData.setInfo(getActivity(), infoIndex);
			
		dismiss();
	
	}

	
	/**
	 * Builds a Japanese-locale medium date format and then replaces its pattern, so only the given
	 * pattern decides parsing. A string that fails to parse is rethrown unchecked. The calendar
	 * holds the parsed moment, which is midnight for a date-only pattern.
	 */
	public Calendar stringToCalendar(String dateStr , String pattern) {
		
		SimpleDateFormat sdf = 
			(SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM , Locale.JAPAN );
		sdf.applyPattern(pattern);
		
		Date date = null;
		
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	/**
	 * Takes a zero-based month as DatePicker gives it; fields not set keep the current time of
	 * day, which the yyyy-MM-dd pattern drops.
	 */
	public String dateStringFormat(int year ,int month , int day) {
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR , year);
		cal.set(Calendar.MONTH , month);
		cal.set(Calendar.DATE , day);
		
		SimpleDateFormat sdf = 
			(SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM , Locale.JAPAN);
		sdf.applyPattern("yyyy-MM-dd");
		
		return sdf.format(cal.getTime());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// answers that come after this no longer have a dialog to go to
		rq.cancelAll(request -> true);
		// Pending requests are cancelled first, then the queue's worker threads stop; a new
		// fragment instance creates its own queue in onCreateDialog.
		rq.stop();
	}
}
