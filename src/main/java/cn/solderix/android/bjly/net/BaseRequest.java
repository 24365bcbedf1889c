/*
 * start picks a GET or POST subclass, adds client parameters, optionally shows a loading dialog
 * and queues the request on DefaultThreadPool. run calls doRequest on a pool thread, then on the
 * main looper dismisses the dialog and passes the text to the callback overload chosen by
 * requestCode.
 */
package cn.solderix.android.bjly.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.List;

/**
 * 异步 HTTP 请求：在线程池中执行，结果在主线程回调 onCallbackFromThread，失败时回调空字符串
 */
public abstract class BaseRequest implements Runnable {
	/** 以此请求码发起的请求回调 onCallbackFromThread(String) */
	public static final int NO_REQUEST_CODE = Integer.MIN_VALUE;
	protected final ThreadCallBack callBack;
	protected final String url;
	protected final List<RequestParameter> parameters;
	protected final int requestCode;
	/**
	 * Set by the constructor only when callBack is itself a Context, or by start after
	 * construction.
	 */
	private Dialog dialog;

	public BaseRequest(ThreadCallBack callBack, String url, List<RequestParameter> parameters,
			boolean showDialog, String loadingText, boolean cancelable, int requestCode) {
		this.callBack = callBack;
		this.url = url;
		this.parameters = parameters;
		this.requestCode = requestCode;
		if (showDialog && callBack instanceof Context) {
			dialog = new CustomLoadingDialog((Context) callBack, loadingText, cancelable);
			dialog.show();
		}
	}

	/**
	 * 页面发起请求：加上客户端参数，在线程池中执行；显示等待框时若无网络则不请求
	 */
	public static void start(Context context, ThreadCallBack callBack, String requestType, String url,
			List<RequestParameter> parameter, boolean showDialog, int requestCode) {
		// When offline with showDialog true, a toast is shown and no callback ever runs; with
		// showDialog false the request still goes out.
		if (showDialog && !CheckNetWorkUtil.checkNetWork(context)) {
			return;
		}
		// Appends to the caller's list in place: reusing one list for two starts adds these four
		// entries twice.
		if (parameter != null) {
			parameter.add(new RequestParameter("isource", Constants.SOURCE));
			parameter.add(new RequestParameter("source", Constants.SOURCE));
			parameter.add(new RequestParameter("hwId", Constants.HWID));
			parameter.add(new RequestParameter("serviceCode", "21"));
		}
		BaseRequest request = "POST".equalsIgnoreCase(requestType)
				? new AsyncHttpPost(callBack, url, parameter, false, "", false, requestCode)
				: new AsyncHttpGet(callBack, url, parameter, false, "", false, requestCode);
		if (showDialog) {
			// Assigned before execute, so the pool thread sees it when run posts the dismissal.
			request.dialog = new CustomLoadingDialog(context, "", false);
			request.dialog.show();
		}
		DefaultThreadPool.getInstance().execute(request);
	}

	/** 执行请求，失败返回 null */
	protected abstract String doRequest();

	@Override
	public void run() {
		String result = doRequest();
		// Callbacks get "" instead of null when the request failed.
		final String response = result == null ? "" : result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (callBack == null) {
					return;
				}
				if (requestCode == NO_REQUEST_CODE) {
					callBack.onCallbackFromThread(response);
				} else {
					callBack.onCallbackFromThread(response, requestCode);
				}
			}
		});
	}
}
