// Stand-in for the Tencent street view SDK's StreetViewShow: there is no street imagery, so the "street
// view" is a plain TextView naming the place's coordinates and the thumbnail is a plain grey bitmap.
// Results are delivered on the main thread.
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

public class StreetViewShow {

	private static final StreetViewShow INSTANCE = new StreetViewShow();

	public static StreetViewShow getInstance() {
		return INSTANCE;
	}

	/** @param radius search radius in metres; yaw and pitch set the view direction (unused here) */
	public void showStreetView(final Context context, final GeoPoint center, int radius,
			final StreetViewListener listener, float yaw, float pitch) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				TextView view = new TextView(context);
				view.setGravity(Gravity.CENTER);
				view.setText("街景\n" + center.getLatitudeE6() / 1E6 + ", " + center.getLongitudeE6() / 1E6);
				listener.onViewReturn(view);
				listener.onLoaded();
			}
		});
	}

	public void requestStreetThumb(String svid, final StreetThumbListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap thumb = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
				thumb.eraseColor(Color.LTGRAY);
				listener.onGetThumb(thumb);
			}
		});
	}
}
