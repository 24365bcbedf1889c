/*
 * Seeds one ticket order in the local order database. It then checks that the local order list
 * shows it, and that tapping its row opens a detail screen carrying the same id, phone and total.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.localorder.LocalTicketAndRouteOrderAcitivty;
import cn.solderix.android.bjly.activity.localorder.LocalTicketAndRouteOrderDetailAcitivty;
import cn.solderix.android.bjly.database.LocalTicketAndRouteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalOrdersTest {
	@Test
	public void keptOrderListedAndShown() throws Exception {
		// The unit price of 55 times the count of 2 gives the stored total of 110, which both
		// screens must show.
		LocalTicketAndRouteDatabase.getInstance(RuntimeEnvironment.getApplication())
				.insertRecord(0, 2013052001L, "故宫博物院成人票", "13911112222", 55f, 2, 110f, "2013-05-20 10:00");
		LocalTicketAndRouteOrderAcitivty list = Robolectric.buildActivity(LocalTicketAndRouteOrderAcitivty.class).setup().get();
		ListView orders = list.findViewById(R.id.all_order);
		// getView with no recycled view builds the first row straight from the adapter, so no
		// layout pass is needed.
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("故宫博物院成人票", text(row, R.id.name));
		assertEquals("¥110.0", text(row, R.id.total_price));
		orders.performItemClick(row, 0, 0);
		LocalTicketAndRouteOrderDetailAcitivty detail = Robolectric.buildActivity(LocalTicketAndRouteOrderDetailAcitivty.class, next(list)).setup().get();
		assertEquals("2013052001", text(detail, R.id.ticket_order_id));
		assertEquals("13911112222", text(detail, R.id.ticket_order_phone));
		// The detail screen formats the total with the full-width yuan sign, unlike the list row,
		// so the two assertions differ.
		assertEquals("￥110.0", text(detail, R.id.ticket_order_total_price));
	}
}
