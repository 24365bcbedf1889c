/*
 * Base for list fragments that combines BaseFragment's request plumbing with optional location.
 * Requests go through BaseFragment.startHttp and startWebService, so they share Relay's dialog
 * handling and stop delivering results once the fragment is no longer added. startLocation builds
 * a LocationClient on first use and restarts it afterwards. Its listener stores the coordinates,
 * sets mLocationReceived and calls onLocationReceived. No scroll listener is installed here.
 */
package cn.solderix.android.bjly.fragment;

import android.support.v4.app.ListFragment;
import android.widget.Toast;

import cn.solderix.android.bjly.net.BaseRequest;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.utils.RequestParameter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;

/**
 * 列表片段基类：请求方法同 BaseFragment；可按需定位；loadMoreDate 由子类在列表滚到底部时调用
 */
public class BaseListFragment extends ListFragment implements ThreadCallBack {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longtitude;
	/**
	 * False until the first fix; before that, latitude and longtitude read 0.0.
	 */
	public boolean mLocationReceived = false;
	public LocationClient mLocationClient = null;

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation poi) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The coordinates are written before the hook, so overrides see the new values.
			longtitude = location.getLongitude();
			latitude = location.getLatitude();
			mLocationReceived = true;
			onLocationReceived(location);
		}
	};

	/** 加载下一页，由子类实现 */
	protected void loadMoreDate() {
	}

	public void startLocation() {
		if (mLocationClient == null) {
			// getActivity() must be non-null on the first call. The client is built once on the
			// application context, with GPS on and bd09ll coordinates, and later calls restart the
			// same client.
			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
	}

	public void stopLocation() {
		// Nothing to stop if startLocation was never called.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	protected void onLocationReceived(BDLocation location) {
	}

	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog, int requestCode) {
		BaseFragment.startHttp(this, this, requestType, url, parameter, isShowLoadingDialog, requestCode);
	}

	/** 结果回调 onCallbackFromThread(String) */
	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog) {
		BaseFragment.startHttp(this, this, requestType, url, parameter, isShowLoadingDialog,
				BaseRequest.NO_REQUEST_CODE);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode) {
		BaseFragment.startWebService(this, this, nameSpace, methodName, url, requestXml, showWaitingDialog,
				requestCode, null);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode, Object callbackData) {
		BaseFragment.startWebService(this, this, nameSpace, methodName, url, requestXml, showWaitingDialog,
				requestCode, callbackData);
	}

	@Override
	public void onCallbackFromThread(String result) {
	}

	@Override
	public void onCallbackFromThread(String result, int requestCode) {
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode, Object object) {
	}

	protected void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
