/*
 * Connectivity check through ConnectivityManager; checkNetWork adds a toast when offline, so it
 * needs a thread with a looper, while netWorkIsAvailable shows nothing.
 */
package cn.solderix.android.bjly.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态检查
 */
public class CheckNetWorkUtil {

	/** 网络不可用时提示 */
	public static boolean checkNetWork(Context context) {
		boolean available = netWorkIsAvailable(context);
		if (!available) {
			Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		return available;
	}

	public static boolean netWorkIsAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
