/*
 * Helpers for the account tests. fresh resets the server, and login also stores credentials in the
 * "account" preferences. soap calls the API directly, without the UI. start builds activities,
 * while next and alert wait on the main looper. row, touch, tap and slideLeft drive list rows by
 * hand.
 */
package cn.solderix.android.bjly.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared by the account tests: a fresh server, the seed user's login, and small view helpers. */
final class AccountSupport {
	/**
	 * The name that login stores.
	 */
	static final String USER = "13800000000";

	static void fresh() {
		TestSupport.startServer();
		// startServer runs first, so the server exists before it is reset.
		stub.StubServer.reset();
	}

	static void login() {
		fresh();
		// Mode 0 is MODE_PRIVATE; commit stores the values synchronously, before any activity
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("name", USER)
				.putString("userID", "10001").putString("password", "123456").commit();
	}

	static String soap(String action, String body) {
		// Sends one SOAP action with its body wrapped by XmlRequestUtil.buildRequestXml and
		// returns the raw reply, changing server state outside the UI.
		return WebServiceRequest.startWSDLRequest(null, "http://api.example/api/", action,
				"http://api.example/api/server.php?wsdl", XmlRequestUtil.buildRequestXml("", body));
	}

	static <T extends Activity> T start(Class<T> c) {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(c).setup().get();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static Intent next(Activity activity) throws Exception {
		// Waits until the activity has started another one; getNextStartedActivity then removes
		// that intent, so a later call waits for a new one.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static AlertDialog alert() throws Exception {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Dismisses the alert; its listener runs on the main looper. */
	static void dismissAlert() throws Exception {
		alert().dismiss();
		// The looper is idled so the dismiss listener has run before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the alert's positive button; its listener runs on the main looper. */
	static void confirm() throws Exception {
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String alertMessage() throws Exception {
		return shadowOf(alert()).getMessage().toString();
	}

	/** A row of the list, laid out 480 px wide so that it can be touched. */
	static View row(ListView list, int position) {
		// Builds a fresh view rather than a recycled one. It is measured exactly 480 px wide with
		// free height and then laid out, so touch x positions reach the right children; in
		// SlideLeftableView, for example, the tail's position depends on the width.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row;
	}

	static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are 0. dispatchTouchEvent lets the parent's
		// interception take part.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View view, float x) {
		// y 12 px falls inside the row.
		touch(view, MotionEvent.ACTION_DOWN, x, 12);
		touch(view, MotionEvent.ACTION_UP, x, 12);
	}

	static void slideLeft(View view) {
		// Moves 200 px left, far past the touch slop, so SlideLeftableView treats it as a swipe,
		// and the UP ends left of the DOWN, which reveals the tail.
		touch(view, MotionEvent.ACTION_DOWN, 300, 12);
		touch(view, MotionEvent.ACTION_MOVE, 100, 12);
		touch(view, MotionEvent.ACTION_UP, 100, 12);
	}
}
