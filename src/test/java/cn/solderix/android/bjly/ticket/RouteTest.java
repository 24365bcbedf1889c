/*
 * Walks through the route screens. RouteMainActivity loads four routes, an empty search is
 * refused, and tapping row 0 starts RouteDetailActivity with that row's ProductInfo. The detail
 * screen shows price, stock, comment count and rating, and the favourite is toggled on. Adding to
 * cart first opens CalendarActivity, and success is reported only after the calendar's result is
 * fed back. Finally the plan and join-info links each start a screen that shows the route's text
 * in productIntroductView.
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.next;
import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.route.CalendarActivity;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.route.RouteJoinInfoActivity;
import cn.solderix.android.bjly.activity.route.RouteMainActivity;
import cn.solderix.android.bjly.activity.route.RoutePlanActivity;
import cn.solderix.android.bjly.model.xml.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The route list (productList pages), a row's productInfo opening the detail, favourite, cart with a date, plan. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	@Test
	public void routeListDetailFavouriteAndCart() throws Exception {
		TicketSupport.login();
		RouteMainActivity main = Robolectric.buildActivity(RouteMainActivity.class).setup().get();
		ListView list = main.getListView();
		// The list fills after setup, so its count is polled until the four seeded routes are
		// there.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
		main.findViewById(R.id.search_button).performClick(); // empty keyword, no parent
		// Asserted straight after the click: the refusal toast is shown without waiting on the
		// server.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// A null view and id 0 are enough, since only the position decides which row's ProductInfo
		// is passed on.
		list.performItemClick(null, 0, 0); // most popular first
		Intent detail = next(main);
		assertEquals("八达岭长城、定陵一日游", ((ProductInfo) detail.getSerializableExtra("ProductInfo")).productName);
		RouteDetailActivity d = Robolectric.buildActivity(RouteDetailActivity.class, detail).setup().get();
		assertEquals("￥198.0", text(d, R.id.routeRetailPrice));
		assertEquals("40张", text(d, R.id.inventoryView));
		// The comment count and rating come from a later answer, so they are awaited before the
		// rating is read.
		TestSupport.waitUntil(() -> text(d, R.id.commentNumberView).equals("2条"));
		assertEquals(4f, ((android.widget.RatingBar) d.findViewById(R.id.commentStarView)).getRating(), 0.01f);
		View favorite = d.findViewById(R.id.routeFavorite);
		favorite.performClick();
		// The selected state flips only once the server answers, hence the wait.
		TestSupport.waitUntil(favorite::isSelected);
		d.findViewById(R.id.addToCartView).performClick();
		// For a route, add to cart first asks for a date: the click starts CalendarActivity
		// instead of adding at once.
		Intent pick = next(d);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
		// Done is pressed without picking a date, so the calendar returns its default selection.
		calendar.findViewById(R.id.done_button).performClick();
		// The calendar's result is delivered by hand; only after this does the route screen add to
		// the cart and show the toast.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		TestSupport.waitUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.goToTravelPlanLayout).performClick();
		// next consumes each started intent in turn, so the join-info screen below reads the
		// intent started after this one.
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, next(d)).setup().get();
		assertEquals("上午游览八达岭长城，下午参观定陵。", text(plan, R.id.productIntroductView));
		d.findViewById(R.id.goToNoticeLayout).performClick();
		RouteJoinInfoActivity join = Robolectric.buildActivity(RouteJoinInfoActivity.class, next(d)).setup().get();
		assertEquals("07:00 前门集合，18:00 前返回市区。", text(join, R.id.productIntroductView));
	}
}
