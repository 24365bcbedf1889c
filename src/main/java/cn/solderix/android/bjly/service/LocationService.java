/*
 * Runs a location client that reports a fix every 60 seconds and keeps the two latest coordinates
 * in shared preferences as "latitude_longitude" strings. onStart recreates and starts the client
 * with its options, the listener's onReceiveLocation stores each fix, and onDestroy stops the
 * client. Binding yields no interface, since onBind returns null.
 */
package cn.solderix.android.bjly.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.solderix.android.bjly.util.SharePreferencesUtil;
import cn.solderix.android.bjly.util.StringUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService extends Service {
	/**
	 * Holds the running client; it is replaced on every start and used by onDestroy to stop
	 * reporting.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private static final String TAG = "LocationService";

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Stops a client left from an earlier start first, so repeated starts never leave two
		// clients reporting.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(60000);// 60s
		option.setCoorType("bd09ll");
		option.disableCache(true);// 禁用缓存定位
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "LocationService onDestroy()...");
		mLocationClient.stop();// 停止定位服务
		// 关闭service
		stopSelf();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "LocationService onBind()...");
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "LocationService onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "LocationService onUnbind()...");
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}

	private void stop() {
		Log.d(TAG, "LocationService stop()...");
	}

	/**
	 * 监听函数
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Keeps a two-slot history: coordinate_key_tag holds the older fix and
			// current_coordinate_key_tag the newest. Tracing fixes A, B and C from empty prefs: A
			// goes to the older slot, B fills the empty current slot through the last branch, and
			// C shifts B into the older slot and becomes current.
			if (location != null) {
				String key = SharePreferencesUtil.getPreference(
						LocationService.this,
						"coordinate_type_tag",
						"coordinate_key_tag");
				String value = SharePreferencesUtil.getPreference(
						LocationService.this,
						"current_coordinate_type_tag",
						"current_coordinate_key_tag");
				if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
					// Each slot is cleared before it is saved, and the old current value moves
					// down before being overwritten, so the pair always holds the two latest
					// fixes.
					SharePreferencesUtil.clearPreference(LocationService.this,
							"coordinate_type_tag",
							"coordinate_key_tag");
					SharePreferencesUtil.savePreference(LocationService.this,
							"coordinate_type_tag",
							"coordinate_key_tag", value);
					SharePreferencesUtil
							.clearPreference(
									LocationService.this,
									"current_coordinate_type_tag",
									"current_coordinate_key_tag");
					SharePreferencesUtil.savePreference(
							LocationService.this,
							"current_coordinate_type_tag",
							"current_coordinate_key_tag",
							String.valueOf(location.getLatitude()) + "_"
									+ String.valueOf(location.getLongitude()));
				} else if (StringUtil.isEmpty(key)) {
					SharePreferencesUtil.savePreference(LocationService.this,
							"coordinate_type_tag",
							"coordinate_key_tag",
							String.valueOf(location.getLatitude()) + "_"
									+ String.valueOf(location.getLongitude()));
				} else {
					SharePreferencesUtil
							.savePreference(
									LocationService.this,
									"current_coordinate_type_tag",
									"current_coordinate_key_tag",
									String.valueOf(location.getLatitude()) + "_"
											+ String.valueOf(location.getLongitude()));
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Builds a text summary of the fix; the address is appended only for network-based
			// fixes, and POI data only when present.
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
				if (poiLocation.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(poiLocation.getPoi());
				} else {
					sb.append("noPoi information");
				}
			}
		}
	}
}
