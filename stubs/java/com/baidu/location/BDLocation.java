// Stand-in for the Baidu location SDK's BDLocation: one fix, made from an android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;
	private final int locType;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	/** No reverse geocoding here. */
	public String getAddrStr() {
		return null;
	}

	/**
	 * This stub always answers false here and null from getPoi, whereas the Baidu SDK fills
	 * point-of-interest data when a fix carries it.
	 */
	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
