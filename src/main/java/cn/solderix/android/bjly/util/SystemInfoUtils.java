/*
 * Reports whether the GPS provider is on, opens the system location settings screen, and sizes a
 * default image area from the screen width.
 */
package cn.solderix.android.bjly.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 系统信息
 */
public class SystemInfoUtils {

	public static boolean isGPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// If no location service is returned, GPS counts as off instead of throwing.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 打开系统定位设置 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets the settings screen start from any Context, not only from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 默认图片区域：屏幕宽，高为宽的 9/16 */
	public static Rect getDefaultImageBounds(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Integer division rounds down: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px of
		// height.
		return new Rect(0, 0, dm.widthPixels, dm.widthPixels * 9 / 16);
	}
}
