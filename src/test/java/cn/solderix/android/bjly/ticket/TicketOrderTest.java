/*
 * Opens TicketOrderActivity with the first product of resource 101 and its real-name flag, as the
 * ticket detail screen would. The first test raises the count to two, fills the mobile, name and
 * ID card, and commits. It checks the LocalTicketOrder handed to TicketWebPayActivity, that the
 * order is recorded in the local database, and that the pay page loads a URL built from the
 * order's server id and sn. The second test checks the order of validation: a short mobile is
 * refused first, then the empty name, and no screen is started.
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.ticket.TicketOrderActivity;
import cn.solderix.android.bjly.activity.ticket.TicketWebPayActivity;
import cn.solderix.android.bjly.database.LocalTicketAndRouteDatabase;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.model.xml.ResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ordering a ticket as the detail screen opens it: count, mobile, real name, submitOrderGeneral, kept order, pay page. */
@RunWith(RobolectricTestRunner.class)
public class TicketOrderTest {

	private TicketOrderActivity open() {
		TicketSupport.login();
		ResourceInfo.Product product = TicketSupport.resource(101).products.get(0); // 故宫博物院成人票, ￥55, real name
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketOrderActivity.class)
				.putExtra("ticketDetail", product).putExtra("ticketCount", 1).putExtra("isTrue", product.isTrue);
		return Robolectric.buildActivity(TicketOrderActivity.class, intent).setup().get();
	}

	private static void type(TicketOrderActivity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void orderIsKeptAndOpensUnpaidPayPage() throws Exception {
		TicketOrderActivity a = open();
		// The real-name fields are shown because this product requires a real name.
		assertEquals(View.VISIBLE, a.findViewById(R.id.real_name_layout).getVisibility());
		a.findViewById(R.id.ticket_add).performClick();
		// One click from a count of 1 makes 2: 2 × ¥55 = ¥110.00.
		assertEquals("¥110.00", text(a, R.id.total_price));
		type(a, R.id.receiver_mobile, "13800000000");
		type(a, R.id.receiver_name, "张三");
		type(a, R.id.receiver_id_card, "11010119900101123X");
		a.findViewById(R.id.commit_order).performClick();
		Intent pay = TicketSupport.next(a);
		LocalTicketOrder order = (LocalTicketOrder) pay.getSerializableExtra("localTicketOrder");
		assertEquals("2", order.getCount());
		// "0" is the status right after submission, before any payment.
		assertEquals("0", order.getOrderStatus());
		// The lookup takes 0 and the order sn parsed as a long, so the sn must be numeric or this
		// line throws.
		assertTrue(LocalTicketAndRouteDatabase.getInstance(RuntimeEnvironment.getApplication()).recordExist(0, Long.parseLong(order.getOrderSn())));
		TicketWebPayActivity page = Robolectric.buildActivity(TicketWebPayActivity.class, pay).setup().get();
		// The pay URL carries the order's server id and sn as query parameters.
		assertEquals("https://ticket.tourism.example/pay.php?order_id=" + order.getServerId() + "&order_sn=" + order.getOrderSn(),
				shadowOf((WebView) page.findViewById(R.id.pay_webview)).getLastLoadedUrl());
	}

	@Test
	public void realNameTicketNeedsNameAndMobile() throws Exception {
		TicketOrderActivity a = open();
		// Seven digits is refused as a mobile number before the name is looked at.
		type(a, R.id.receiver_mobile, "1380000");
		a.findViewById(R.id.commit_order).performClick();
		assertEquals("抱歉,请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.receiver_mobile, "13800000000");
		a.findViewById(R.id.commit_order).performClick();
		// With a valid mobile, the empty name is the next field refused.
		assertEquals("抱歉,请填写正确的姓名", ShadowToast.getTextOfLatestToast());
		// Neither refused commit started another screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
