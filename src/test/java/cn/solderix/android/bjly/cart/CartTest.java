/*
 * Tests the shopping cart list: totals, changing a count, opening a product by tapping, deleting
 * by sliding a row left, and reloading when the server's cart changes. Items are put in the cart
 * through the server before the screen opens, and rows are laid out at a fixed width so synthetic
 * touches land where intended.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.model.xml.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/** A row of the list, laid out 480 px wide so that it can be touched. */
	private static View row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// An exact 480 px width with unspecified height lets the row take its natural height while
		// fixing x positions; without layout the row has zero size and touches fall outside it.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row;
	}

	/**
	 * Sends one synthetic touch at the given x and a fixed y of 12, through the row's own dispatch
	 * so its swipe handling sees it.
	 */
	private static void touch(View row, int action, float x) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 12, 0));
	}

	@Test
	public void countOpenAndSlideLeftToDelete() throws Exception {
		CartSupport.login();
		CartSupport.addToCart("10101", 2);
		CartSupport.addToCart("10201", 1);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView list = cart.getListView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("￥140.0", text(cart, R.id.settlement_amount)); // 2 × ¥55 + ¥30
		row(list, 0).findViewById(R.id.number_accrue).performClick();
		// Raising the first item's count from 2 to 3 gives 3 × ¥55 + ¥30 = ¥195.
		assertEquals("￥195.0", text(cart, R.id.settlement_amount));
		View first = row(list, 0);
		// A press and release at the same spot is a tap, which should open the product's detail
		// page.
		touch(first, MotionEvent.ACTION_DOWN, 200);
		touch(first, MotionEvent.ACTION_UP, 200);
		Intent open = next(cart);
		assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("故宫博物院成人票", ((ProductInfo) open.getSerializableExtra("ProductInfo")).productName);
		View second = row(list, 1);
		// Pressing at x 300 and moving to x 100 is a 200 px leftward slide, which should reveal
		// the row's delete action at its right end.
		touch(second, MotionEvent.ACTION_DOWN, 300);
		touch(second, MotionEvent.ACTION_MOVE, 100);
		touch(second, MotionEvent.ACTION_UP, 100);
		// A tap at x 470 hits the revealed delete action, which asks for confirmation.
		touch(second, MotionEvent.ACTION_DOWN, 470);
		touch(second, MotionEvent.ACTION_UP, 470);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		// After the ¥30 item is deleted, 3 × ¥55 remains, so the count raised earlier must have
		// been saved on the server, not only shown.
		assertEquals("￥165.0", text(cart, R.id.settlement_amount)); // the new count was kept by the server
	}

	@Test
	public void itemGoneFromTheCartLeavesTheTotal() throws Exception {
		CartSupport.login();
		CartSupport.addToCart("10101", 2);
		String gone = CartSupport.addToCart("10201", 1);
		ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
		ListView list = controller.get().getListView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// The item is removed on the server behind the screen's back.
		CartSupport.soap("deleteFromCart", "<body><cart><userId>10001</userId><IdInCart>" + gone + "</IdInCart></cart></body>");
		// Pausing and resuming makes the screen reload the cart, dropping the removed row and
		// leaving 2 × ¥55 = ¥110.
		controller.pause().resume();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("￥110.0", text(controller.get(), R.id.settlement_amount));
	}
}
