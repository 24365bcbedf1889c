/*
 * Base for plain activities. The start methods pass the activity itself as both context and
 * callback to BaseRequest or WebServiceRequest, so results come back through the four callback
 * methods, which are empty here for subclasses to override. A request started without a code is
 * sent with BaseRequest.NO_REQUEST_CODE. showToast and onBack are helpers shared by every
 * subclass.
 */
package cn.solderix.android.bjly.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import cn.solderix.android.bjly.net.BaseRequest;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.net.utils.RequestParameter;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * 页面基类：发起 HTTP 与 WebService 请求，结果在主线程回调
 */
public class BaseActivity extends FragmentActivity implements ThreadCallBack {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared for subclasses; nothing in this class creates, configures or shows it.
	 */
	protected SlidingMenu menu;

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
		// Same as the overload above, but callbackData travels with the request to
		// WebServiceRequest.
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

	/**
	 * Shows a short toast with this activity as its context.
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes a View so it can be named as a layout onClick handler; it only closes the activity.
	 */
	public void onBack(View view) {
		finish();
	}
}
