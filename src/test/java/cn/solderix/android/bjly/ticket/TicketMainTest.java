/*
 * Opens TicketMainActivity against a freshly started server and waits for five rows with 故宫博物院
 * first. A search key with an empty keyword gives the tour_travel_ts toast. The centre tab
 * re-sorts so that the cheapest, 天坛公园 at ￥15, comes first. Typing 颐和 and searching filters the
 * list to one row, and tapping that row starts TicketDetailActivity with its ResourceInfo.
 */
package cn.solderix.android.bjly.ticket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketMainActivity;
import cn.solderix.android.bjly.model.xml.ResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ticket list from the server's resourceList pages, its sort tabs, local search, and a row opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class TicketMainTest {

	/**
	 * Builds a fresh row view with no view to reuse, so the title always reflects the adapter's
	 * current order after sorting or filtering.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ticket_title)).getText().toString();
	}

	@Test
	public void listSortSearchAndOpen() throws Exception {
		TestSupport.startServer();
		TicketMainActivity activity = Robolectric.buildActivity(TicketMainActivity.class).setup().get();
		ListView list = activity.getListView();
		// Both the count and the first title are polled, because the rows arrive after setup.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5 && "故宫博物院".equals(title(list, 0)));
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)); // empty keyword, no parent
		assertEquals(activity.getString(R.string.tour_travel_ts), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.tab_center).performClick(); // cheapest first: 天坛公园 from ￥15
		// The re-sort is awaited rather than asserted at once.
		TestSupport.waitUntil(() -> "天坛公园".equals(title(list, 0)));
		assertEquals("￥15.0起", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.shop_price)).getText().toString());
		((EditText) activity.findViewById(R.id.search_edit)).setText("颐和");
		activity.findViewById(R.id.search_button).performClick();
		// Asserted straight after the click: the filter runs on the rows already loaded, with no
		// wait on the server.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// After filtering, position 0 is the single match, 颐和园.
		Intent detail = TicketSupport.next(activity);
		assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("颐和园", ((ResourceInfo) detail.getSerializableExtra("ResourceInfo")).resourceName);
	}
}
