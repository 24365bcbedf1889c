/*
 * Decodes a barcode image from a content Uri with ZXing, taking either the launching intent's data
 * or an image picked through ACTION_GET_CONTENT. Pixels pass through RGBLuminanceSource,
 * HybridBinarizer and MultiFormatReader. When started with the SCAN action, it returns the text as
 * SCAN_RESULT and finishes. Otherwise the handler from ResultHandlerFactory acts on the Result.
 * Every failure shows capture_not_found.
 */
package cn.solderix.android.bjly.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.zxing.result.ResultHandlerFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * 扫一扫：没有摄像头画面时，从图片（启动 Intent 的 data 或相册所选）中识别二维码，交给对应的结果处理
 */
public class CaptureActivity extends Activity {
	private static final int REQUEST_PICK_IMAGE = 1;
	/**
	 * Stays NONE unless the activity was launched with the SCAN action.
	 */
	private IntentSource source = IntentSource.NONE;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		resultView = (TextView) findViewById(R.id.capture_result);
		Intent intent = getIntent();
		if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
			source = IntentSource.NATIVE_APP_INTENT;
		}
		if (intent.getData() != null) {
			decode(intent.getData());
		}
	}

	/** 从相册选择二维码图片 */
	public void onPickImage(View v) {
		// The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, empty replies and other request codes are ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			decode(data.getData());
		}
	}

	private void decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			// One ARGB int per pixel, so a 1000x800 image needs 800000 ints.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Result rawResult = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			handleDecode(rawResult);
		} catch (NotFoundException e) {
			resultView.setText(R.string.capture_not_found);
		} catch (Exception e) {
			resultView.setText(R.string.capture_not_found);
		} catch (OutOfMemoryError e) {
			resultView.setText(R.string.capture_not_found);
		}
	}

	private void handleDecode(Result rawResult) {
		if (source == IntentSource.NATIVE_APP_INTENT) {
			// A SCAN launch gets the decoded text back through setResult.
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
			finish();
			return;
		}
		// Any other launch hands the result to the handler that ResultHandlerFactory builds.
		ResultHandlerFactory.makeResultHandler(this, rawResult).handle();
	}

	/** 显示识别结果 */
	public void showResult(CharSequence text) {
		resultView.setText(text);
	}
}
