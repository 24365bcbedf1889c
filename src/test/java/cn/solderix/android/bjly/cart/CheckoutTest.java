/*
 * Tests the checkout form for cart orders: real-name checks, applying a bonus, and paying fully
 * from the account balance. The setup builds the order extra by hand around one real-name ticket
 * actually placed in the cart, waits for balances and bonuses to load, and fills in valid contact
 * details, so each test changes only what it checks.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartOrderActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayResultActivity;
import cn.solderix.android.bjly.model.ShoppingCartOrderProducts;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	private ShoppingCartOrderActivity checkout;

	@Before
	public void setUp() throws Exception {
		CartSupport.login();
		ShoppingCartProduct ticket = new ShoppingCartProduct();
		// The cart id comes from the server, so the order refers to an item that really exists
		// there.
		ticket.idInCart = Integer.valueOf(CartSupport.addToCart("10101", 2));
		ticket.productName = "故宫博物院成人票";
		ticket.retailPrice = 55;
		ticket.number = 2;
		ticket.isTrue = 1; // a real-name ticket
		ShoppingCartOrderProducts order = new ShoppingCartOrderProducts();
		order.productList = new ArrayList<ShoppingCartProduct>();
		order.productList.add(ticket);
		// The order is passed as the ORDER extra, as the cart screen would pass it.
		checkout = Robolectric.buildActivity(ShoppingCartOrderActivity.class, new Intent().putExtra("ORDER", order)).setup().get();
		// Balance, card balance and bonus list are each loaded separately; all three must be ready
		// before a test reads or ticks them.
		TestSupport.waitUntil(() -> text(checkout, R.id.user_balance).length() > 0 && text(checkout, R.id.CYK_balance).length() > 0
				&& checkout.findViewById(R.id.bonus_list).getVisibility() == View.VISIBLE);
		((EditText) checkout.findViewById(R.id.mobile)).setText("13911112222");
		((EditText) checkout.findViewById(R.id.receiver_name)).setText("张三");
		((EditText) checkout.findViewById(R.id.receiver_id_card)).setText("110101199001011234");
	}

	@Test
	public void aRealNameTicketNeedsTheVisitorsNameAndId() {
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.real_name_layout).getVisibility());
		((EditText) checkout.findViewById(R.id.receiver_id_card)).setText("");
		// With the ID card number blank, submitting must stop with a toast and start no activity.
		checkout.findViewById(R.id.commit_order).performClick();
		assertEquals("抱歉,请填写实名票游客的姓名和身份证号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkout).getNextStartedActivity());
	}

	@Test
	public void bonusOffTheTotalThenThePayPage() throws Exception {
		assertEquals("¥120.50", text(checkout, R.id.user_balance));
		LinearLayout bonuses = checkout.findViewById(R.id.bonus_list);
		// Only one checkbox is shown, since the server's used bonus is left out.
		assertEquals(1, bonuses.getChildCount()); // the used bonus is not offered
		((CheckBox) bonuses.getChildAt(0)).setChecked(true);
		checkout.findViewById(R.id.commit_order).performClick();
		Intent pay = next(checkout);
		assertEquals(ShoppingCartPayActivity.class.getName(), pay.getComponent().getClassName());
		ShoppingCartPayActivity page = Robolectric.buildActivity(ShoppingCartPayActivity.class, pay).setup().get();
		assertEquals("¥100.0", text(page, R.id.order_amount)); // 2 × ¥55 less the ¥10 bonus
	}

	@Test
	public void balancePaysAllSoTheResultPage() throws Exception {
		((CheckBox) checkout.findViewById(R.id.user_balance_check)).setChecked(true);
		checkout.findViewById(R.id.commit_order).performClick();
		// With nothing left to pay, checkout skips the pay page and goes straight to the result
		// page.
		assertEquals(ShoppingCartPayResultActivity.class.getName(), next(checkout).getComponent().getClassName());
	}
}
