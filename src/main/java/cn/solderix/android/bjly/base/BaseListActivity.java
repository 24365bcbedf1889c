/*
 * Base for list screens that adds an end-of-list trigger and optional location to the request
 * plumbing of BaseActivity. onContentChanged attaches a scroll listener that calls loadMoreDate
 * when scrolling stops with the last row visible. startLocation and stopLocation drive a lazily
 * built LocationClient, whose listener stores the coordinates, sets mLocationReceived and then
 * calls onLocationReceived. The request start methods and callbacks mirror BaseActivity, with this
 * activity as both context and callback.
 */
package cn.solderix.android.bjly.base;

import android.app.ListActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.solderix.android.bjly.net.BaseRequest;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.net.utils.RequestParameter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * 列表页面基类：请求方法同 BaseActivity；列表滚动到底部时调用 loadMoreDate；可按需定位
 */
public class BaseListActivity extends ListActivity implements ThreadCallBack {
	private static final long serialVersionUID = 1L;

	protected SlidingMenu menu;
	public double latitude;
	public double longtitude;
	/**
	 * Stays false until the first fix arrives; until then latitude and longtitude hold 0.0, so
	 * check this flag before using them.
	 */
	public boolean mLocationReceived = false;
	public LocationClient mLocationClient = null;

	/**
	 * The coordinate fields are written before the hook runs, so an onLocationReceived override
	 * can already read the new values.
	 */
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

	@Override
	public void onContentChanged() {
		// super runs first so that the list view is bound before getListView is used. This hook
		// runs every time setContentView is called, so the listener is attached again to the new
		// list.
		super.onContentChanged();
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling comes to rest on the final row, and the count check
				// skips empty lists. With 20 rows, a last visible position of 19 triggers a load
				// and 18 does not. It fires again every time scrolling stops at the end, so
				// loadMoreDate has to ignore calls while a page is loading or when there are no
				// more pages.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMoreDate();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** 加载下一页，由子类实现 */
	protected void loadMoreDate() {
	}

	public void startLocation() {
		// The client is built and its listener registered only once; later calls just restart it.
		// GPS is enabled and coordinates are requested as bd09ll.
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

	public void stopLocation() {
		// Does nothing if startLocation was never called.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	protected void onLocationReceived(BDLocation location) {
	}

	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog, int requestCode) {
		BaseRequest.start(this, this, requestType, url, parameter, isShowLoadingDialog, requestCode);
	}

	/** 结果回调 onCallbackFromThread(String) */
	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog) {
		BaseRequest.start(this, this, requestType, url, parameter, isShowLoadingDialog, BaseRequest.NO_REQUEST_CODE);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode) {
		WebServiceRequest.startAsyncWebServiceRequest(this, nameSpace, methodName, url, requestXml,
				showWaitingDialog, requestCode);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode, Object callbackData) {
		WebServiceRequest.startAsyncWebServiceRequest(this, nameSpace, methodName, url, requestXml,
				showWaitingDialog, requestCode, callbackData);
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

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void onBack(View view) {
		finish();
	}
}
