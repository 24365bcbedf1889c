/*
 * Fragment base whose requests all go through the static startHttp and startWebService helpers,
 * which BaseListFragment also uses. Each helper wraps the real callback in a Relay that first
 * dismisses any waiting dialog and then forwards the result only while the fragment is added. For
 * HTTP the dialog is left to BaseRequest, with the activity as context. For WebService the dialog
 * is built here on the activity, and WebServiceRequest is passed false for its own dialog.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.solderix.android.bjly.net.BaseRequest;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.List;

/**
 * 片段基类：发起 HTTP 与 WebService 请求，结果在主线程回调；片段已离开界面时不再回调
 */
public class BaseFragment extends Fragment implements ThreadCallBack {
	private static final long serialVersionUID = 1L;

	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog, int requestCode) {
		startHttp(this, this, requestType, url, parameter, isShowLoadingDialog, requestCode);
	}

	/** 结果回调 onCallbackFromThread(String) */
	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter,
			boolean isShowLoadingDialog) {
		startHttp(this, this, requestType, url, parameter, isShowLoadingDialog, BaseRequest.NO_REQUEST_CODE);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode) {
		startWebService(this, this, nameSpace, methodName, url, requestXml, showWaitingDialog, requestCode, null);
	}

	protected void startWebServiceRequest(String nameSpace, String methodName, String url, String requestXml,
			boolean showWaitingDialog, int requestCode, Object callbackData) {
		startWebService(this, this, nameSpace, methodName, url, requestXml, showWaitingDialog, requestCode,
				callbackData);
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
		// getActivity returns null once the fragment is detached, so call this only while it is
		// attached.
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	static void startHttp(Fragment fragment, ThreadCallBack callBack, String requestType, String url,
			List<RequestParameter> parameter, boolean showDialog, int requestCode) {
		// getActivity() must be non-null when the request starts. The activity serves as context
		// for BaseRequest and its dialog, while the fragment's callbacks are reached only through
		// Relay.
		BaseRequest.start(fragment.getActivity(), new Relay(fragment, callBack, null), requestType, url, parameter,
				showDialog, requestCode);
	}

	/** 等待框显示在所在页面上（WebServiceRequest 显示等待框时要求回调本身是 Context） */
	static void startWebService(Fragment fragment, ThreadCallBack callBack, String nameSpace, String methodName,
			String url, String requestXml, boolean showDialog, int requestCode, Object callbackData) {
		Dialog dialog = null;
		if (showDialog) {
			// The dialog is shown before the request starts so it covers the whole wait. Because
			// WebServiceRequest is passed false, the only dialog is this one, which Relay closes.
			dialog = new CustomLoadingDialog(fragment.getActivity(), "", false);
			dialog.show();
		}
		WebServiceRequest.startAsyncWebServiceRequest(new Relay(fragment, callBack, dialog), nameSpace, methodName,
				url, requestXml, false, requestCode, callbackData);
	}

	/** 关闭等待框，片段仍在界面上时转交回调 */
	private static class Relay implements ThreadCallBack {
		private static final long serialVersionUID = 1L;
		/**
		 * Relay holds the fragment and its target until the reply arrives; dialog is null when no
		 * waiting dialog was asked for.
		 */
		private final Fragment fragment;
		private final ThreadCallBack target;
		private final Dialog dialog;

		Relay(Fragment fragment, ThreadCallBack target, Dialog dialog) {
			this.fragment = fragment;
			this.target = target;
			this.dialog = dialog;
		}

		private boolean ready() {
			// Dismissal comes before the isAdded check, so the dialog closes even when the result
			// is dropped.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			return fragment.isAdded();
		}

		@Override
		public void onCallbackFromThread(String result) {
			if (ready()) {
				target.onCallbackFromThread(result);
			}
		}

		@Override
		public void onCallbackFromThread(String result, int requestCode) {
			if (ready()) {
				target.onCallbackFromThread(result, requestCode);
			}
		}

		@Override
		public void onWebServiceCallback(String result, int requestCode) {
			if (ready()) {
				target.onWebServiceCallback(result, requestCode);
			}
		}

		@Override
		public void onWebServiceCallback(String result, int requestCode, Object object) {
			if (ready()) {
				target.onWebServiceCallback(result, requestCode, object);
			}
		}
	}
}
