/*
 * Reads, writes and removes single string values in a named private SharedPreferences file, which
 * is opened anew on each call.
 */
package cn.solderix.android.bjly.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class SharePreferencesUtil {

	public static String getPreference(Context context, String fileName, String key) {
		// A missing key reads as the empty string, which StringUtil.isEmpty also counts as empty.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreference(Context context, String fileName, String key, String value) {
		// commit writes synchronously, so the value is stored before this method returns.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearPreference(Context context, String fileName, String key) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
