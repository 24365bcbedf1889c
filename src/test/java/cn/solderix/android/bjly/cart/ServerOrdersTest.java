/*
 * Places orders on the stub server through CartSupport.order and checks how the remote order
 * screens list and show them. The ticket test creates six unpaid orders, so the list needs a
 * second page, which it loads by invoking the private loadMoreDate directly. It then checks that
 * the newest order comes first and that its detail offers payment. The hotel test marks its one
 * order paid and checks that the all-orders tab lists it as paid and that its detail hides
 * payment.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.order;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.remoteorder.AccomodationOrderAcitivty;
import cn.solderix.android.bjly.activity.remoteorder.AccomodationOrderDetailActivity;
import cn.solderix.android.bjly.activity.remoteorder.RemoteTicketAndRouteOrderAcitivty;
import cn.solderix.android.bjly.activity.remoteorder.RemoteTicketAndRouteOrderDetailActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerOrdersTest {
	@Before
	public void setUp() {
		CartSupport.login();
	}

	@Test
	public void unpaidTicketOrdersPageByPageThenTheDetail() throws Exception {
		for (int i = 0; i < 5; i++) order("submitOrderGeneral", "<productSn>10201</productSn><count>1</count>");
		// Created last, so it is expected at row 0 of a newest-first list; its mobile number and
		// count of 2 are what the detail must show.
		String newest = order("submitOrderGeneral", "<productSn>10101</productSn><count>2</count><mobile>13911112222</mobile>");
		RemoteTicketAndRouteOrderAcitivty list = Robolectric.buildActivity(RemoteTicketAndRouteOrderAcitivty.class).setup().get();
		ListView orders = list.getListView();
		TestSupport.waitUntil(() -> orders.getAdapter().getCount() == 6); // a page of 5 and the footer
		// Called through reflection because the method is private; the second page adds the sixth
		// order, giving 7 rows with the footer.
		Method more = RemoteTicketAndRouteOrderAcitivty.class.getDeclaredMethod("loadMoreDate");
		more.setAccessible(true);
		more.invoke(list);
		TestSupport.waitUntil(() -> orders.getAdapter().getCount() == 7);
		assertEquals("故宫博物院成人票", text(orders.getAdapter().getView(0, null, orders), R.id.name));
		orders.performItemClick(null, 0, 0);
		Intent open = next(list);
		assertEquals(newest, open.getStringExtra("orderID"));
		RemoteTicketAndRouteOrderDetailActivity detail = Robolectric.buildActivity(RemoteTicketAndRouteOrderDetailActivity.class, open).setup().get();
		TestSupport.waitUntil(() -> text(detail, R.id.order_amount).length() > 0);
		// A count of 2 of this product is billed 110, that is 55 per ticket.
		assertEquals("¥110.0", text(detail, R.id.order_amount));
		assertEquals("13911112222", text(detail, R.id.order_phone));
		assertEquals("未付款", text(detail, R.id.order_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void paidHotelOrderInTheAllTabAndItsDetail() throws Exception {
		String id = order("submitOrderHotel", "<hotelId>401</hotelId><roomId>40101</roomId><inTime>2099-01-05</inTime><outTime>2099-01-06</outTime>");
		// Marking the order paid before the list is built makes the server report it as paid on
		// the first load.
		stub.StubServer.markPaid(id);
		AccomodationOrderAcitivty list = Robolectric.buildActivity(AccomodationOrderAcitivty.class).setup().get();
		list.findViewById(R.id.tab_right).performClick();
		ListView orders = list.getListView();
		// One order plus the footer row, matching how the ticket list's count includes its footer.
		TestSupport.waitUntil(() -> orders.getAdapter().getCount() == 2);
		assertEquals("已付款", text(orders.getAdapter().getView(0, null, orders), R.id.status));
		orders.performItemClick(null, 0, 0);
		AccomodationOrderDetailActivity detail = Robolectric.buildActivity(AccomodationOrderDetailActivity.class, next(list)).setup().get();
		TestSupport.waitUntil(() -> text(detail, R.id.order_amount).length() > 0);
		assertEquals("怀柔渔樵农家院", text(detail, R.id.order_product_name));
		assertEquals("¥120.0", text(detail, R.id.order_amount));
		assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
	}
}
