/*
 * Shows the parsed text on the scan page, followed by the barcode format in brackets on its own
 * line.
 */
package cn.solderix.android.bjly.zxing.result;

import cn.solderix.android.bjly.zxing.CaptureActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 文本结果：在扫描页显示内容
 */
public final class TextResultHandler extends ResultHandler {
	private final Result rawResult;

	public TextResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
		this.rawResult = rawResult;
	}

	@Override
	public void handle() {
		// A QR code holding "hello" shows "hello", then "(QR_CODE)" on the next line.
		activity.showResult(result.getDisplayResult() + "\n(" + rawResult.getBarcodeFormat() + ")");
	}
}
