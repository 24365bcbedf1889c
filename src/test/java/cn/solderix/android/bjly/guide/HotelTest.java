/*
 * Covers the hotel tab of the information screen and both hotel detail screens against the test
 * server. listsAndDetail pages the resort list, switches to farm stays and back, filters by a
 * label from the right-hand menu, and opens a row's native detail. webDetail builds the web detail
 * directly from a HotelDetail fetched through GuideSupport.hotel, then follows its map, street
 * view and share buttons.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.hotel.HotelDetailActivity;
import cn.solderix.android.bjly.activity.hotel.HotelDetailWebViewActivity;
import cn.solderix.android.bjly.activity.hotel.HotelMainActivity;
import cn.solderix.android.bjly.activity.information.InformationActivity;
import cn.solderix.android.bjly.activity.map.NavigationHotelMapActivity;
import cn.solderix.android.bjly.model.HotelDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resorts and farm stays (2 a page, by label), a hotel's detail, its web variant's map and street view. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

	private static String name(ListView list, int i) {
		return text(row(list, i), R.id.hotel_name);
	}

	@Test
	public void listsAndDetail() throws Exception {
		TestSupport.startServer();
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		// tab() starts the HOTEL activity as a child of info, which is why the detail intent is
		// later read from info.
		HotelMainActivity a = tab(info, "HOTEL", HotelMainActivity.class);
		ListView list = a.getListView();
		// The first page holds 2 rows; more(a) then adds the third and last resort.
		TestSupport.waitUntil(() -> rows(list) == 2);
		assertEquals("红螺湖温泉度假村", name(list, 0));
		assertEquals("￥688.0起", text(row(list, 0), R.id.hotel_price));
		more(a);
		TestSupport.waitUntil(() -> rows(list) == 3);
		a.findViewById(R.id.tab_center).performClick();
		TestSupport.waitUntil(() -> rows(list) == 2 && name(list, 0).equals("密云果香农家乐"));
		a.findViewById(R.id.tab_left).performClick(); // the cached resorts, then no page is added twice
		// Going back shows the three cached rows at once, with no wait.
		assertEquals(3, rows(list));
		TestSupport.waitUntil(() -> { // the menu, once it holds the resorts' labels again
			// The click is repeated on every poll, because the menu only shows the label once the
			// resorts' labels are loaded again.
			a.findViewById(R.id.tab_right).performClick();
			return shown(a, "会议休闲") != null;
		});
		shown(a, "会议休闲").performClick();
		TestSupport.waitUntil(() -> rows(list) == 2 && name(list, 1).equals("潮白河会议度假中心"));
		click(list, 0);
		// The list runs inside a child activity, so the start of the detail is recorded on the
		// parent info.
		Intent detail = next(info);
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		HotelDetailActivity d = Robolectric.buildActivity(HotelDetailActivity.class, detail).setup().get();
		assertTrue(text(d, R.id.hotel_desc).contains("会议"));
		// The rating arrives after the detail screen loads, so it is polled until it reaches 5.
		TestSupport.waitUntil(() -> ((android.widget.RatingBar) d.findViewById(R.id.rating)).getRating() == 5f);
		d.findViewById(R.id.street_view).performClick();
		assertEquals(40.401, next(d).getDoubleExtra("LATITUDE", 0), 1e-9);
	}

	@Test
	public void webDetail() throws Exception {
		TestSupport.startServer();
		HotelDetail hotel = hotel(401, 4);
		// The web screen reads the hotel from the HOTELDETAIL extra and a type of 0.
		Intent open = new Intent(app(), HotelDetailWebViewActivity.class).putExtra("HOTELDETAIL", hotel).putExtra("type", 0);
		HotelDetailWebViewActivity a = Robolectric.buildActivity(HotelDetailWebViewActivity.class, open).setup().get();
		TestSupport.waitUntil(() -> ((android.widget.RatingBar) a.findViewById(R.id.commentStarView)).getRating() == 4f);
		a.findViewById(R.id.action_bar_right_image).performClick();
		Intent map = next(a);
		assertEquals(NavigationHotelMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen takes latitude as a string with four decimals, while street view below
		// takes a double.
		assertEquals("40.4560", map.getStringExtra("LATITUDE"));
		a.findViewById(R.id.street_view).performClick();
		assertEquals(116.563, next(a).getDoubleExtra("LONGITUDE", 0), 1e-9);
		a.findViewById(R.id.share).performClick();
		// Calling toString on the wrapped intent throws if the chooser carries none, so this fails
		// when share starts nothing.
		assertTrue(next(a).getParcelableExtra(Intent.EXTRA_INTENT).toString() != null);
	}
}
