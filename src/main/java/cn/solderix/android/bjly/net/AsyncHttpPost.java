/*
 * POST variant of BaseRequest: doRequest runs on a pool thread and sends the parameters as a
 * form-encoded body through HttpManager.doPost, which returns null on failure.
 */
package cn.solderix.android.bjly.net;

import cn.solderix.android.bjly.net.utils.RequestParameter;

import java.util.List;

/**
 * 异步 HTTP POST 请求
 */
public class AsyncHttpPost extends BaseRequest {

	public AsyncHttpPost(ThreadCallBack callBack, String url, List<RequestParameter> parameters,
			boolean showDialog, String loadingText, boolean cancelable, int requestCode) {
		super(callBack, url, parameters, showDialog, loadingText, cancelable, requestCode);
	}

	@Override
	protected String doRequest() {
		return HttpManager.doPost(url, parameters, null);
	}
}
