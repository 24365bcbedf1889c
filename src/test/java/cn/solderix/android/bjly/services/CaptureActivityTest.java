/*
 * Feeds the scanner a generated QR picture through the intent's data URI, with no camera, and
 * checks both outcomes. A URL opens the web page screen with that url as an extra, and plain text
 * is shown with its format name on the next line. Native graphics mode is set so that pixel writes
 * and PNG compression produce a real image file for the scanner to read.
 */
package cn.solderix.android.bjly.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.zxing.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	/** Makes a QR picture of text, writes it to a file and gives it to the scanner as the intent data. */
	private CaptureActivity scan(String text) throws Exception {
		// Each matrix cell maps to one bitmap pixel of the 240 by 240 picture, and a set cell is
		// drawn black.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		// try-with-resources closes the stream, so the whole PNG is on disk before the scanner
		// opens it. The quality value of 100 has no effect on lossless PNG.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Results are read right after setup, so the scan must finish while the activity is
		// created.
		return Robolectric.buildActivity(CaptureActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
	}

	@Test
	public void uriCodeOpensThePage() throws Exception {
		CaptureActivity activity = scan("http://pages.example/download");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadUrlActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://pages.example/download", opened.getStringExtra("url"));
	}

	@Test
	public void textCodeIsShown() throws Exception {
		CaptureActivity activity = scan("BJLY-TICKET-1001");
		// Shown as the text, a newline, and the format name in brackets.
		assertEquals("BJLY-TICKET-1001\n(QR_CODE)", ((TextView) activity.findViewById(R.id.capture_result)).getText().toString());
	}
}
