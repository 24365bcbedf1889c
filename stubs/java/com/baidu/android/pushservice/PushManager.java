// Stand-in for the Baidu push SDK's PushManager: no push channel; only whether push work is on is kept
// (in the app's shared preferences).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

	private static final String KEY_ENABLED = "push_enabled";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}
}
