/*
 * Launches NewHomeActivity under Robolectric with native graphics and waits until server data
 * fills the carousel and two prices. It then draws the window into target/screen.png and prints
 * every visible text. main runs the same test through JUnitCore.
 */
package cn.solderix.android.bjly;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solderix.android.bjly.activity.main.NewHomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher does, against the stand-in servers; saves target/screen.png and prints the texts shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public static void main(String[] a) {
		// The exit status is 0 only if the test passed.
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// The server is started first, so the requests sent during activity setup can reach it.
		TestSupport.startServer();
		// setup runs create, start and resume; visible attaches the window, so the decor view gets
		// a size that can be drawn.
		Activity m = Robolectric.buildActivity(NewHomeActivity.class).setup().visible().get();
		// the carousel and the recommended ticket and hotel prices come from the servers
		TestSupport.waitUntil(() -> ((ViewGroup) m.findViewById(R.id.slide)).getChildCount() > 0
				&& ((TextView) m.findViewById(R.id.ticket_right_price)).length() > 0
				&& ((TextView) m.findViewById(R.id.hotel_left_price)).length() > 0);
		Thread.sleep(1000); // pictures
		// Even a condition that is already true idles the main looper once, delivering image
		// callbacks posted during the sleep.
		TestSupport.waitUntil(() -> true);
		View v = m.getWindow().getDecorView();
		// The bitmap matches the decor view's size; without visible() this size would be zero.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("saved " + v.getWidth() + "x" + v.getHeight());
		print(v);
	}

	private static void print(View v) {
		// Invisible and gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts print depth first, in child order.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
