/*
 * Exercises TicketDetailActivity for resource 101 with the seed user logged in and the resource
 * already in that user's favourites through the addFavorite call. The first test checks the two
 * product rows and the loaded favourite state, guide link and comments, then toggles the favourite
 * off and on and adds the first product to the cart. It then follows the buy, map, street view,
 * guide and introduction links by reading each started intent. The second test fetches the
 * ticket_info answer over HTTP itself, parses it with TicketDetailResponseMessage and checks that
 * TicketIntroductionActivity shows its description.
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.next;
import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.ticket.ProductIntroductionActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketIntroductionActivity;
import cn.solderix.android.bjly.activity.ticket.TicketOrderActivity;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.TicketDetailResponseMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ticket detail with the server's products, guide link and comments; favourite, cart, buy, map, street view, intro pages. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {

	@Test
	public void detailShowsServerDataAndActs() throws Exception {
		TicketSupport.login();
		// The favourite is stored on the server before the screen opens, so the screen's own check
		// must find it and show the star selected without any click.
		TicketSupport.soap("addFavorite", "<favorite><userId>10001</userId><userName>13800000000</userName><categoryId>1</categoryId>"
				+ "<productId>101</productId><title>故宫博物院</title><iconUrl></iconUrl></favorite>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
				.putExtra("ResourceInfo", TicketSupport.resource(101));
		TicketDetailActivity a = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
		LinearLayout products = a.findViewById(R.id.ticketDetailList);
		// Products are added as children of a LinearLayout rather than a list, so the child count
		// equals the number of products: two for resource 101.
		assertEquals(2, products.getChildCount());
		assertEquals("￥55.0", ((TextView) products.getChildAt(0).findViewById(R.id.retailPriceView)).getText().toString());
		View favorite = a.findViewById(R.id.ticketFavorite);
		// The favourite state, the guide link and the comment count all arrive after setup, so
		// they are awaited together in one condition.
		TestSupport.waitUntil(() -> favorite.isSelected() && a.findViewById(R.id.ticketGuideView).getVisibility() == View.VISIBLE
				&& text(a, R.id.commentNumberView).equals("2条"));
		assertEquals(4.5f, ((android.widget.RatingBar) a.findViewById(R.id.commentStarView)).getRating(), 0.01f);
		// Each click flips the state only after the server answers. Two clicks return the star to
		// selected, leaving the favourite as it started.
		favorite.performClick();
		TestSupport.waitUntil(() -> !favorite.isSelected());
		favorite.performClick();
		TestSupport.waitUntil(favorite::isSelected);
		products.getChildAt(0).findViewById(R.id.addToCartView).performClick();
		TestSupport.waitUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		products.getChildAt(0).findViewById(R.id.buyTicketNowView).performClick();
		Intent buy = next(a);
		assertEquals(TicketOrderActivity.class.getName(), buy.getComponent().getClassName());
		// isTrue arrives as an int extra; 0 is returned if it is missing, so 1 shows it was
		// passed.
		assertEquals(1, buy.getIntExtra("isTrue", 0));
		// The right action bar button starts the map screen, passing the latitude as a string.
		a.findViewById(R.id.action_bar_right).performClick();
		assertEquals("39.9163", next(a).getStringExtra("LATITUDE"));
		a.findViewById(R.id.ticketStreetView).performClick();
		// The street view link passes the longitude as a double, compared here within 1e-6.
		assertEquals(116.3972, next(a).getDoubleExtra("LONGITUDE", 0), 1e-6);
		a.findViewById(R.id.ticketGuideView).performClick();
		assertEquals("http://guide.example/site/101.shtml", next(a).getStringExtra("url"));
		a.findViewById(R.id.goToTicketIntroductionLayout).performClick();
		// next(a) returns the intent started by the last click, the product introduction.
		ProductIntroductionActivity intro = Robolectric.buildActivity(ProductIntroductionActivity.class, next(a)).setup().get();
		assertTrue(text(intro, R.id.productIntroductView).contains("皇家宫殿"));
	}

	@Test
	public void ticketIntroductionShowsTheTicketInfoAnswer() throws Exception {
		// Only the server is started, with no login, since this test calls the ticket_info
		// endpoint itself.
		TestSupport.startServer();
		// The query is built by hand, so the test depends on the server answering this exact set
		// of parameters for ticket 101.
		List<RequestParameter> query = Arrays.asList(new RequestParameter("requset", "shopBusiness"),
				new RequestParameter("act", "ticket_info"), new RequestParameter("ticket_id", "101"));
		TicketDetailResponseMessage answer = new TicketDetailResponseMessage();
		answer.parseResponse(HttpManager.doGet("http://ticket.travel-portal.example/ticketapp/business.php", query,
				RuntimeEnvironment.getApplication()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketIntroductionActivity.class)
				.putExtra("tp_ticketDetial", answer.getTicketDetail());
		TicketIntroductionActivity a = Robolectric.buildActivity(TicketIntroductionActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ticket_introduction_container).getVisibility());
		assertEquals(answer.getTicketDetail().description, text(a, R.id.ticket_introduction));
		// Checked last so that an empty description on both sides cannot make the equality above
		// pass on its own.
		assertTrue(answer.getTicketDetail().description.length() > 0);
	}
}
