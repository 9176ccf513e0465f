/*
 * Logs the text under the tag only when the app's flags include FLAG_DEBUGGABLE; otherwise the
 * call does nothing.
 */
package com.sytalix.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * デプロイ環境ユーティリティ
 */
public class DeployUtil {

	/**
	 * デバッグ可能なビルドのときだけAPIのURLをログに出す
	 */
	public static void debugLog(Context ctx, String tag, String text) {
		if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.d(tag, text);
		}
	}
}
