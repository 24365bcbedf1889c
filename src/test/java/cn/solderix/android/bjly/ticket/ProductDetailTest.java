/*
 * Opens ProductDetailActivity with the productInfo answer the server gives for a product sn, after
 * logging in the seed user. The first test checks the price, the purchase notes and the cost text,
 * and waits for the comment count and rating. It then adds to cart and buys, expecting the started
 * intent to carry a ResourceInfo.Product with the same sn and price. The second test expects the
 * cart to be refused for sn 10402.
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.next;
import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.model.xml.ResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product detail from the server's productInfo: prices, notes, comments, add to cart, buy. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/**
	 * login() resets the server's data first, so each test starts from the same seeded products
	 * and comments.
	 */
	private ProductDetailActivity open(String sn) {
		TicketSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("ProductInfo", TicketSupport.product(sn));
		return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
	}

	@Test
	public void pricesCartAndBuy() throws Exception {
		ProductDetailActivity a = open("10301");
		assertEquals("￥50.0", text(a, R.id.ticket_retail_price));
		assertEquals("需提前1天购买, 3天内有效", text(a, R.id.ticketTimeTextView));
		assertEquals("大门票及佛香阁、苏州街、德和园", text(a, R.id.ticketCostTextView));
		// The comment count comes from a separate answer after setup, so it is awaited; the rating
		// is read only after it has arrived.
		TestSupport.waitUntil(() -> text(a, R.id.commentNumberView).equals("（共 1 条）"));
		assertEquals(4f, ((android.widget.RatingBar) a.findViewById(R.id.commentStarView)).getRating(), 0.01f);
		a.findViewById(R.id.addToCartView).performClick();
		TestSupport.waitUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.buyTicketNowView).performClick();
		// Buying hands the product on as a ResourceInfo.Product under "ticketDetail", although the
		// screen was opened with a ProductInfo under "ProductInfo".
		ResourceInfo.Product product = (ResourceInfo.Product) next(a).getSerializableExtra("ticketDetail");
		assertEquals("10301", product.productSn);
		assertEquals(50f, product.retailPrice, 0.001f);
	}

	@Test
	public void soldOutProductIsNotAddedToCart() throws Exception {
		ProductDetailActivity a = open("10402");
		a.findViewById(R.id.addToCartView).performClick();
		// Waited on because the add-to-cart answer arrives after the click; for this sn the answer
		// is the out-of-stock refusal.
		TestSupport.waitUntil(() -> "库存不足，加入购物车失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
