/*
 * Walks through a promotion package purchase. The path runs from the account screen's package row
 * to the package list of three entries, then to the first package's detail with its per-user
 * limit, then to the order screen, where the ticket count stops at that limit. Committing with a
 * phone number leads to the pay screen, billed for the capped count.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.promotion.PackageOrderActivity;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageActivity;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageMainActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayActivity;
import cn.solderix.android.bjly.guide.GuideSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	@Test
	public void buyAPackageUpToItsLimit() throws Exception {
		// Login comes before the account screen is built, so that screen is reached as a logged-in
		// user.
		CartSupport.login();
		StartAccountActivity account = Robolectric.buildActivity(StartAccountActivity.class).setup().get();
		GuideSupport.shown(account, account.getString(R.string.account_promotion_package)).performClick(); // the account screen's package row
		PromotionPackageMainActivity main = Robolectric.buildActivity(PromotionPackageMainActivity.class, next(account)).setup().get();
		ListView packages = main.getListView();
		// The package list loads asynchronously; the wait makes sure item 0 exists before it is
		// clicked.
		TestSupport.waitUntil(() -> packages.getAdapter().getCount() == 3);
		packages.performItemClick(null, 0, 0);
		PromotionPackageActivity detail = Robolectric.buildActivity(PromotionPackageActivity.class, next(main)).setup().get();
		assertEquals("每个用户限购2个", text(detail, R.id.limitedNumberView));
		assertEquals("1张", text(((android.view.ViewGroup) detail.findViewById(R.id.bagProductsList)).getChildAt(0), R.id.productCount));
		detail.findViewById(R.id.bugBagNowView).performClick();
		PackageOrderActivity order = Robolectric.buildActivity(PackageOrderActivity.class, next(detail)).setup().get();
		// Three taps of the add button against the limit of two stated on the detail screen must
		// leave the count at 2.
		for (int i = 0; i < 3; i++) order.findViewById(R.id.ticket_add).performClick();
		assertEquals("2", text(order, R.id.ticketCount));
		((EditText) order.findViewById(R.id.mobile)).setText("13911112222");
		order.findViewById(R.id.commit_order).performClick();
		Intent pay = next(order);
		assertEquals(ShoppingCartPayActivity.class.getName(), pay.getComponent().getClassName());
		// The billed amount follows the capped count of 2, not the three taps.
		assertEquals("¥198.0", text(Robolectric.buildActivity(ShoppingCartPayActivity.class, pay).setup().get(), R.id.order_amount));
	}
}
