/*
 * Stores app settings and user profile fields as key-value pairs in one private SharedPreferences
 * file named by PREFERENCES_KEY. Each setter opens an editor, writes one value under its key
 * constant and calls commit, which writes synchronously; each getter reads the same key with a
 * fixed default. getUA additionally builds a user-agent string on first use and caches it under
 * the ua key. clear wipes every key in the file at once, including the UUID and the cached user
 * agent.
 */
package com.sytalix.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytalix.android.ta00003.R;

import java.util.Locale;

/**
 * 
 *         設定内容保持クラス
 * 
 */
public class SharedData {
	/**
	 * Name of the preferences file every method here reads and writes; changing it leaves
	 * previously saved values unreachable.
	 */
	public static final String PREFERENCES_KEY = "SharedData";
	// チュートリアルフラグキー
	public static final String PREFERENCES_KEY_STARTED = "started";
	// UUIDキー
	public static final String PREFERENCES_KEY_UUID = "uuid";
	// プッシュ通知受信キー
	public static final String PREFERENCES_KEY_PUSH = "push";
	// PIN変更アラート表示済みキー
	public static final String PREFERENCES_KEY_MODEL_CHANGE_PIN = "model_change_pin";
	// プッシュ通知メッセージ内容
	public static final String PREFERENCES_KEY_MESSAGE = "message";
	// プッシュ通知サウンド内容
	public static final String PREFERENCES_KEY_SOUND = "sound";
	// プッシュ通知キー
	public static final String PREFERENCES_KEY_PUSH_KEY = "push_key";
	// プッシュ通知遷移先タイプキー
	public static final String PREFERENCES_KEY_EVENT_TYPE = "event_type";
	// プッシュ通知遷移先IDキー
	public static final String PREFERENCES_KEY_EVENT_ID = "event_id";
	
	public static final String PREFERENCES_KEY_LINK = "link";
	
	// クリック回数キー
	public static final String PREFERENCES_KEY_CLICK_COUNT = "click_count";
	// UAキー
	public static final String PREFERENCES_KEY_UA = "ua";
	// GCMRID
	public static final String PREFERENCES_KEY_RID = "registrationId";
	// CHATページFIRST_CHAT
	public static final String IS_FIRST_CHAT = "first_chat";
	// フッタCHAT
	public static final String PREFERENCES_KEY_FOOTER_CHAT = "footer_chat_flg";
	// FIRST_SEGMENT
	public static final String IS_FIRST_SEGMENT = "first_segment";
	// 性別
	public static final String PREFERENCES_KEY_GENDER = "gender";
	// ユーザID
	public static final String PREFERENCES_KEY_USER_ID = "user_id";
	// プロフィールチェックキー
	public static final String PREFERENCES_KEY_PRO_COUNT = "profile_count";
	// メール
	public static final String PREFERENCES_KEY_MAIL = "mail";
	// 住所
	public static final String PREFERENCES_KEY_ADDRESS = "address";
	// 電話番号
	public static final String PREFERENCES_KEY_TEL = "tel";
	// 企業名
	public static final String PREFERENCES_KEY_COMPANY_NAME = "company_name";
	// 役職
	public static final String PREFERENCES_KEY_POSITION = "position";
	// 氏名
	public static final String PREFERENCES_KEY_NAME = "name";
	// 生年月日
	public static final String PREFERENCES_KEY_BIRTH_DATE = "birth_date";
	// その他情報
	public static final String PREFERENCES_KEY_INFO = "info";
	// ビルドチェックキー
	public static final String PREFERENCES_KEY_BUILD = "build";
	// フッタBtoB
	public static final String PREFERENCES_KEY_BTOB = "btob_flg";	
	
	/**
	 * Stores an int under the started key; getStarted returns 0 until this is first called.
	 */
	public static void setStarted(Context ctx, int i) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putInt(PREFERENCES_KEY_STARTED, i).commit();
	}

	public static int getStarted(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getInt(PREFERENCES_KEY_STARTED, 0);
	}

	/**
	 * Also written by LocalFileUtil, which reads this entry back to decide whether to generate a
	 * new UUID.
	 */
	public static void setUUID(Context ctx, String uuid) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCES_KEY_UUID, uuid).commit();
	}

	/**
	 * Returns the empty string when no UUID was saved; LocalFileUtil treats that empty value as
	 * the signal to create one.
	 */
	public static String getUUID(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_UUID, "");
	}
	
	/**
	 * commit blocks the calling thread until the write finishes and returns a success flag, which
	 * this and every other setter here ignores.
	 */
	public static void setPush(Context ctx, boolean bool) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(PREFERENCES_KEY_PUSH, bool).commit();
	}

	/**
	 * Defaults to true, so push counts as enabled until setPush(false) is stored; getMessage and
	 * getSound use the same default.
	 */
	public static boolean getPush(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(PREFERENCES_KEY_PUSH, true);
	}
	
	/**
	 * The message and sound entries hold booleans; reading the same key with another type would
	 * throw ClassCastException.
	 */
	public static void setMessage(Context ctx, boolean bool) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(PREFERENCES_KEY_MESSAGE, bool).commit();
	}

	public static boolean getMessage(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(PREFERENCES_KEY_MESSAGE, true);
	}
	
	public static void setSound(Context ctx, boolean bool) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(PREFERENCES_KEY_SOUND, bool).commit();
	}

	public static boolean getSound(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getBoolean(PREFERENCES_KEY_SOUND, true);
	}
	
	public static void setPushKey(Context ctx, String pushKey) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCES_KEY_PUSH_KEY, pushKey).commit();
	}

	/**
	 * String getters return the empty string when the key is absent; storing null with putString
	 * removes the key, so it also reads back as empty.
	 */
	public static String getPushKey(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_PUSH_KEY, "");
	}
	
	/**
	 * Event type and id are written by separate commits, so a reader between the two calls can see
	 * one updated and the other stale.
	 */
	public static void setEventType(Context ctx, String type) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCES_KEY_EVENT_TYPE, type).commit();
	}

	public static String getEventType(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_EVENT_TYPE, "");
	}
	
	public static void setEventId(Context ctx, String id) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCES_KEY_EVENT_ID, id).commit();
	}

	public static String getEventId(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_EVENT_ID, "");
	}
	
	/**
	 * Stores the raw count; incrementing needs a get followed by a set, which is not atomic across
	 * threads.
	 */
	public static void setClickCount(Context ctx, int count) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putInt(PREFERENCES_KEY_CLICK_COUNT, count).commit();
	}

	public static int getClickCount(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getInt(PREFERENCES_KEY_CLICK_COUNT, 0);
	}
	
	/**
	 * Removes every key in the file, not just counters, and returns commit's result; afterwards
	 * getUUID yields empty and getUA rebuilds the user agent.
	 */
	public static boolean clear(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	@SuppressLint("NewApi")
	public static String getUA(Context ctx){
		// Cached user agent from an earlier call, or empty if none has been stored.
		String ua = ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_UA, "");
		String userAgent;
		if(ua!=""){
			return ua;
		// API 17未満と以降でWebSettings周りが使い分けが必要
		} else {
			// API 17 and later expose a static default user agent; older versions read it from a
			// newly constructed WebView's settings.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				Log.d("userAgent17:",WebSettings.getDefaultUserAgent(ctx));
				userAgent = WebSettings.getDefaultUserAgent(ctx);
			} else {
				Log.d("userAgent16:",new WebView(ctx).getSettings().getUserAgentString());
				userAgent = new WebView(ctx).getSettings().getUserAgentString();
			}
			// Appends the resource keyword, a fixed version, device model, OS release and default
			// locale, giving "<default UA> <keyword>/2.1.0 (<model>; <release>; Android;
			// <locale>)".
			String useragent = userAgent + " " + ctx.getString(R.string.ua_keyword) + "/2.1.0 ("
					+ android.os.Build.MODEL + "; " + android.os.Build.VERSION.RELEASE + "; Android; "
					+ Locale.getDefault() + ")";
			// Because the result is cached, later model, OS or locale changes do not appear until
			// clear removes the stored value.
			setUA(ctx, useragent);
			return useragent;
		}
	}
	
	/**
	 * Overwrites the cached user agent; getUA returns whatever is stored here without rebuilding
	 * it.
	 */
	public static void setUA(Context ctx, String ua){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_UA, ua).commit();
	}
	
	/**
	 * Push registration id; reads as empty until first stored.
	 */
	public static void setRegistrationId(Context ctx, String rid){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putString(PREFERENCES_KEY_RID, rid).commit();
	}
	
	public static String getRegistrationId(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_RID, "");
	}
	
	public static void setFirstSegment(Context ctx, boolean bool) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(IS_FIRST_SEGMENT, bool).commit();
	}

	/**
	 * Defaults to true, so the first-segment state is reported until setFirstSegment(false) is
	 * saved.
	 */
	public static boolean isFirstSegment(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY,
				Context.MODE_PRIVATE).getBoolean(IS_FIRST_SEGMENT, true);
	}
	
	public static void setGender(Context ctx, String gender){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_GENDER, gender).commit();
	}

	public static String getGender(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_GENDER, "");
	}
	
	/**
	 * Free-form build marker; this class only stores and returns it without interpreting it.
	 */
	public static void setBuild(Context ctx, String build){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_BUILD, build).commit();
	}

	public static String getBuild(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
			.getString(PREFERENCES_KEY_BUILD, "");
	}

	public static void setInfo(Context ctx, String info){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_INFO, info).commit();
	}

	/**
	 * Profile count is an int entry, read back by getProfileCount with 0 as its default.
	 */
	public static void setProfileCount(Context ctx, int i){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putInt(PREFERENCES_KEY_PRO_COUNT, i).commit();
	}
	
	public static String getInfo(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_INFO, "");
	}
	
	public static int getProfileCount(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getInt(PREFERENCES_KEY_PRO_COUNT, 0);
	}
	
	/**
	 * Birth date is kept as an opaque string; no format is checked or imposed here.
	 */
	public static void setBirthDay(Context ctx, String date){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_BIRTH_DATE, date).commit();
	}

	public static String getBirthDay(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_BIRTH_DATE, "");
	}

	/**
	 * Profile fields from here through address each map one string to its own key and default to
	 * empty; none is validated or normalized.
	 */
	public static void setName(Context ctx, String name){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_NAME, name).commit();
	}

	public static String getName(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_NAME, "");
	}
	
	public static void setPosition(Context ctx, String position){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_POSITION, position).commit();
	}

	public static String getPosition(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_POSITION, "");
	}

	public static void setCompanyName(Context ctx, String company){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_COMPANY_NAME, company).commit();
	}

	public static String getCompanyName(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_COMPANY_NAME, "");
	}

	public static void setTel(Context ctx, String tel){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_TEL, tel).commit();
	}

	public static String getTel(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_TEL, "");
	}

	public static void setMail(Context ctx, String mail){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_MAIL, mail).commit();
	}

	public static String getMail(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_MAIL, "");
	}
	
	public static void setAddress(Context ctx, String address){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_ADDRESS, address).commit();
	}

	public static String getAddress(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_ADDRESS, "");
	}
	
	/**
	 * Like the other strings, the user id reads as empty until set, so callers can test for "" to
	 * detect a missing id.
	 */
	public static void setUserId(Context ctx, String id){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_USER_ID, id).commit();
	}

	public static String getUserId(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_USER_ID, "");
	}
	
	/**
	 * Stored under the model_change_pin key, which getUserPin below reads.
	 */
	public static void setUserPin(Context ctx, String pin){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_MODEL_CHANGE_PIN, pin).commit();
	}

	public static String getUserPin(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_MODEL_CHANGE_PIN, "");
	}
	
	public static void setFirstChat(Context ctx, boolean bool) {
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(IS_FIRST_CHAT, bool).commit();
	}

	/**
	 * Defaults to true until setFirstChat(false) is committed, so a fresh install or a clear
	 * reports first chat.
	 */
	public static boolean isFirstChat(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_KEY,
				Context.MODE_PRIVATE).getBoolean(IS_FIRST_CHAT, true);
	}
	
	/**
	 * This flag is a string, not a boolean, so callers compare against whatever values they store;
	 * empty means never set.
	 */
	public static void setFooterChat(Context ctx, String flg){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_FOOTER_CHAT, flg).commit();
	}

	public static String getFooterChat(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_FOOTER_CHAT, "");
	}
	
	/**
	 * Same string-flag scheme as the footer chat entry, under the btob_flg key.
	 */
	public static void setBtoB(Context ctx, String flg){
		ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
		.putString(PREFERENCES_KEY_BTOB, flg).commit();
	}

	public static String getBtoB(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_BTOB, "");
	}
}
