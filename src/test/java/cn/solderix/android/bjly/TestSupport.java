package cn.solderix.android.bjly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared by the tests: the stand-in servers run in the test JVM; replies arrive on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	public static void startServer() {
		stub.StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
