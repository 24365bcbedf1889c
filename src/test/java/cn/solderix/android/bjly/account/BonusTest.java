/*
 * Checks the bonus screens against the stub server: it logs in, waits for two bonuses, forces a
 * pull-to-refresh with a synthetic drag, then checks the used bonus's row and its detail screen.
 * The detail activity is built from the intent the list screen started, so the list must be driven
 * to a click before it can be opened.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.bonus.BonusDetailActivity;
import cn.solderix.android.bjly.activity.bonus.BonusMainActivity;
import cn.solderix.android.bjly.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonusTest {
	@Test
	public void bonusesPullToRefreshAndADetail() throws Exception {
		AccountSupport.login();
		BonusMainActivity a = AccountSupport.start(BonusMainActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) a.getListView();
		// The first load is asynchronous, so the drag is only sent once both rows have arrived;
		// dragging an empty list would test nothing.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// A press at y 5 and a release at y 300 make a 295 px downward drag, which the list must
		// treat as a pull far enough to start refreshing.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		assertTrue(list.isRefreshing());
		TestSupport.waitUntil(() -> !list.isRefreshing());
		// Position 1 is the second bonus, the one the server reports as used, with an original
		// amount of 20.0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("20.0", text(row, R.id.orimoney));
		assertEquals("已使用", text(row, R.id.status));
		row.findViewById(R.id.detail_button).performClick();
		// The detail screen is started by hand from the intent the button click queued, since
		// Robolectric records started activities without launching them.
		BonusDetailActivity d = AccountSupport.start(BonusDetailActivity.class, AccountSupport.next(a));
		assertEquals("购买门票抵扣", text(d, R.id.rule));
		assertEquals("0.0", text(d, R.id.remmoney));
		ListView uses = (ListView) d.findViewById(android.R.id.list);
		assertEquals("201304050001", text(uses.getAdapter().getView(0, null, uses), R.id.order));
	}
}
