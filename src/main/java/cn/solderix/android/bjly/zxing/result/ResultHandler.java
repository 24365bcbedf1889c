/*
 * Base for handlers that act on a scan. It holds the CaptureActivity, used to show results or
 * start activities, and the ZXing ParsedResult.
 */
package cn.solderix.android.bjly.zxing.result;

import cn.solderix.android.bjly.zxing.CaptureActivity;

import com.google.zxing.client.result.ParsedResult;

/**
 * 二维码识别结果的处理
 */
public abstract class ResultHandler {
	protected final CaptureActivity activity;
	protected final ParsedResult result;

	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	ResultHandler(CaptureActivity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	/** 处理识别结果 */
	public abstract void handle();
}
