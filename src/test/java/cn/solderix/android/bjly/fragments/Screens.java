package cn.solderix.android.bjly.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.main.HomeActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.robolectric.Robolectric;

/** Shared steps of the sliding-menu app's tests: start HomeActivity, pick menu entries, tap list rows. */
final class Screens {
	private Screens() {
	}

	static HomeActivity home() {
		TestSupport.startServer();
		stub.StubServer.reset();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static Fragment content(HomeActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static SlidingMenu slidingMenu(HomeActivity a) {
		View v = a.findViewById(R.id.menuListview);
		while (!(v instanceof SlidingMenu)) {
			v = (View) v.getParent();
		}
		return (SlidingMenu) v;
	}

	/**
	 * Opens the menu from the content's action bar (the event list has none: there a drag from the left margin opens
	 * it) and taps a group (child -1) or one of its entries.
	 */
	static void pick(HomeActivity a, int group, int child) {
		View left = content(a).getView().findViewById(R.id.action_bar_left);
		if (left != null) {
			left.performClick();
		} else {
			SlidingMenu menu = slidingMenu(a);
			long t = SystemClock.uptimeMillis();
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 300, 0));
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 300, 0));
			assertTrue(menu.isMenuShowing());
		}
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.menuListview);
		if (child < 0 || !list.isGroupExpanded(group)) {
			tap(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
		}
		if (child >= 0) {
			tap(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switches the content as the home tiles do, and waits until it is shown. */
	static <T extends Fragment> T show(HomeActivity a, T fragment) {
		a.switchContent(fragment);
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** Rows of the list's own data (headers and footers left out). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static ListView filled(View root, int id) throws Exception {
		ListView list = (ListView) root.findViewById(id);
		TestSupport.waitUntil(() -> rows(list) > 0);
		return list;
	}

	/** The laid-out view of list position pos (counting headers). */
	static View row(ListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Taps list position pos (counting headers) the way a finger does: on the row's view. */
	static void tap(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
	}

	/** Taps the list's first data row and returns the screen it opens. */
	static Intent open(HomeActivity a, ListView list) throws Exception {
		tap(list, list.getHeaderViewsCount());
		return started(a);
	}

	static Intent started(HomeActivity a) throws Exception {
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
