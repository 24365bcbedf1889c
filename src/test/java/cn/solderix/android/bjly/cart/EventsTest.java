/*
 * Drives the event flow end to end under Robolectric with a logged-in user. join builds the event
 * list and waits for its five entries. It then taps a row's join button twice, fills in the
 * order's phone number and commits, returning the intent that the order screen starts. The coin
 * event ends on the pay-result screen with nothing left to pay, while the ticket event goes to the
 * pay screen billed at the price the order screen showed. join must run before order is read.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.event.EventMainActivity;
import cn.solderix.android.bjly.activity.event.EventOrderActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * Set by join, so a test can still inspect the order screen after the next screen's intent has
	 * been returned.
	 */
	private EventOrderActivity order;

	@Before
	public void setUp() {
		CartSupport.login();
	}

	/** Joins the event product in the given row of the list and submits its order; returns the next screen. */
	private Intent join(int row) throws Exception {
		EventMainActivity main = Robolectric.buildActivity(EventMainActivity.class, new Intent().putExtra("ISSHOWTITLE", true)).setup().get();
		ListView events = main.getListView();
		// The list fills asynchronously; without this wait, getView would run against an empty
		// adapter.
		TestSupport.waitUntil(() -> events.getAdapter().getCount() == 5);
		Button join = events.getAdapter().getView(row, null, events).findViewById(R.id.btn_detail);
		join.performClick(); // the first tap shows the description
		join.performClick();
		order = Robolectric.buildActivity(EventOrderActivity.class, next(main)).setup().get();
		((EditText) order.findViewById(R.id.mobile)).setText("13911112222");
		order.findViewById(R.id.commit_order).performClick();
		return next(order);
	}

	@Test
	public void coinEventIsPaidWithCoins() throws Exception {
		Intent result = join(0);
		assertEquals(ShoppingCartPayResultActivity.class.getName(), result.getComponent().getClassName());
		// The coin event skips the pay screen entirely, so the amount due is zero.
		assertEquals("¥0.0", text(Robolectric.buildActivity(ShoppingCartPayResultActivity.class, result).setup().get(), R.id.order_amount));
	}

	@Test
	public void ticketEventIsBilledAtTheShownPrice() throws Exception {
		Intent pay = join(1);
		assertEquals(ShoppingCartPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("¥50.0", text(order, R.id.unitPrice)); // the retail price
		assertEquals("¥50.0", text(Robolectric.buildActivity(ShoppingCartPayActivity.class, pay).setup().get(), R.id.order_amount));
	}
}
