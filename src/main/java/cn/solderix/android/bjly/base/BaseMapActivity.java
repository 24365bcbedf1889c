/*
 * Tracks the device's location while the activity is in the foreground. onResume builds a
 * LocationClient on first use and starts it, and onPause stops it. The listener stores longitude
 * and latitude, sets mLocationReceived and then calls the onLocationReceived hook for subclasses.
 */
package cn.solderix.android.bjly.base;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 需要定位的页面基类：前台时定位，位置存入 latitude、longtitude
 */
public class BaseMapActivity extends BaseActivity {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longtitude;
	public boolean mLocationReceived = false;
	public LocationClient mLocationClient = null;

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation poi) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			longtitude = location.getLongitude();
			latitude = location.getLatitude();
			mLocationReceived = true;
			onLocationReceived(location);
		}
	};

	protected void onLocationReceived(BDLocation location) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The client is built once, on the first resume, with GPS on and bd09ll coordinates; later
		// resumes only restart it. Because onResume always runs before onPause, the client is
		// already set when onPause stops it.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}
}
