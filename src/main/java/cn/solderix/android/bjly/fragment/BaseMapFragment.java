/*
 * Gives subclasses a LocationClient that is created in onCreate, started in onResume and stopped
 * in onPause, alongside the StatService resume and pause calls. Each fix from myListener stores
 * the longitude and latitude in public fields and sets mLocationReceived. It then calls the
 * onLocationReceived hook, which does nothing here.
 */
package cn.solderix.android.bjly.fragment;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;

public class BaseMapFragment extends BaseFragment {
	
	private static final String TAG = BaseMapFragment.class.getSimpleName();

	/**
	 * Both stay 0.0 until the first fix arrives.
	 */
	public double latitude;
	public double longtitude;
	
	public boolean mLocationReceived = false;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new BDLocationListener() {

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
	
	/**
	 * Hook for subclasses, called after the coordinates and flag have been updated.
	 */
	protected void onLocationReceived(BDLocation location) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMaps();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		mLocationClient.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		mLocationClient.stop();
	}

	private void initMaps() {
		// Needs getActivity() to be non-null, which holds in onCreate; GPS is enabled and fixes
		// are requested in bd09ll coordinates.
		mLocationClient = new LocationClient(getActivity()
				.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);
		locationClientOption.setCoorType("bd09ll");
		mLocationClient.setLocOption(locationClientOption);
	}

}
