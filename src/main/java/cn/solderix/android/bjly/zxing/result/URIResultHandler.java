/*
 * Shows the scanned URI on the scan page and opens it in LoadUrlActivity, passing the URI as both
 * the url and title extras.
 */
package cn.solderix.android.bjly.zxing.result;

import android.content.Intent;

import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.zxing.CaptureActivity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * 网址结果：在网页页面中打开
 */
public final class URIResultHandler extends ResultHandler {

	public URIResultHandler(CaptureActivity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		// The cast requires a URIParsedResult; any other kind of result throws ClassCastException.
		String uri = ((URIParsedResult) result).getURI();
		activity.showResult(uri);
		Intent intent = new Intent(activity, LoadUrlActivity.class);
		intent.putExtra("url", uri);
		intent.putExtra("title", uri);
		activity.startActivity(intent);
	}
}
