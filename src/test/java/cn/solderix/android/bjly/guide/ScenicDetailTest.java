/*
 * Checks the native and web scenic detail screens, each opened with a SightDetail parsed from the
 * server's resource_info answer. The native test logs in and waits for the comments and the guide
 * button. It then adds a favourite, checks it through the private favoriteId field and in the
 * local favourites database, follows each button's started intent, and removes the favourite
 * again. The web test runs without logging in, so its favourite button opens the account screen
 * instead.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.map.NavigationMapActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailWebViewActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.model.xml.ResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Both scenic detail screens: comments, guide, favourite, map, street view, buy ticket, share. */
@RunWith(RobolectricTestRunner.class)
public class ScenicDetailTest {

	/**
	 * Returns where an intent goes: the component's class name, or the action when there is no
	 * component, as with a share chooser.
	 */
	private static String target(Intent intent) {
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	@Test
	public void nativeDetail() throws Exception {
		login();
		// sight(101) queries the server and parses its answer into the SightDetail the lists would
		// pass.
		Intent open = new Intent(app(), ScenicSpotsDetailActivity.class).putExtra("SIGHT_DETAIL", sight(101));
		ScenicSpotsDetailActivity a = Robolectric.buildActivity(ScenicSpotsDetailActivity.class, open).setup().get();
		// The comment count and the guide button both depend on the server's answers, so one poll
		// waits for both.
		TestSupport.waitUntil(() -> text(a, R.id.comment_count).equals("（共 2 条）") && a.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
		assertEquals(4.5f, ((android.widget.RatingBar) a.findViewById(R.id.rating)).getRating(), 0.01f);
		View favorite = a.findViewById(R.id.ticket_favorite);
		favorite.performClick();
		// The button turns selected once adding the favourite completes.
		TestSupport.waitUntil(favorite::isSelected);
		// The private favoriteId is read by reflection; it stays 0 until the reloaded favourites
		// list gives the new entry an id.
		java.lang.reflect.Field favoriteId = ScenicSpotsDetailActivity.class.getDeclaredField("favoriteId");
		favoriteId.setAccessible(true);
		TestSupport.waitUntil(() -> favoriteId.getInt(a) != 0); // the reloaded list names the new favourite
		// The favourites database is queried for the scenic category, and the cursor is closed
		// after reading.
		android.database.Cursor kept = cn.solderix.android.bjly.database.FavoriteDatabase.getInstance(a)
				.selectCategory(cn.solderix.android.bjly.database.FavoriteDatabase.CATEGORY_SCENIC);
		assertTrue(kept.moveToFirst()); // also kept on the phone
		assertEquals("故宫博物院", kept.getString(kept.getColumnIndex("name")));
		kept.close();
		a.findViewById(R.id.navigation).performClick();
		// The guide button passes a page URL built from the spot id 101.
		assertEquals("http://guide.example/site/101.shtml", next(a).getStringExtra("url"));
		a.findViewById(R.id.title_right_button).performClick();
		// The map screen takes latitude as a string, while street view below takes longitude as a
		// double.
		assertEquals("39.9163", next(a).getStringExtra("LATITUDE"));
		a.findViewById(R.id.streetview).performClick();
		assertEquals(116.3972, next(a).getDoubleExtra("LONGITUDE", 0), 1e-9);
		a.findViewById(R.id.comment_layout).performClick();
		assertEquals(CommentListActivity.class.getName(), target(next(a)));
		a.findViewById(R.id.ticket_order).performClick();
		Intent buy = next(a);
		assertEquals(TicketDetailActivity.class.getName(), target(buy));
		// The ticket screen receives a ResourceInfo carrying the spot's name.
		assertEquals("故宫博物院", ((ResourceInfo) buy.getSerializableExtra("ResourceInfo")).resourceName);
		a.findViewById(R.id.ticket_share).performClick();
		Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("故宫博物院"));
		a.findViewById(R.id.ticket_favorite).performClick(); // removes it again
		TestSupport.waitUntil(() -> !favorite.isSelected());
		// After the second click the scenic category in the local database must be empty.
		assertEquals(0, cn.solderix.android.bjly.database.FavoriteDatabase.getInstance(a).selectCategory( // gone from the phone too
				cn.solderix.android.bjly.database.FavoriteDatabase.CATEGORY_SCENIC).getCount());
	}

	@Test
	public void webDetail() throws Exception {
		TestSupport.startServer();
		// sight(104) gives a spot whose detail page is loaded in the web screen.
		Intent open = new Intent(app(), ScenicSpotsDetailWebViewActivity.class).putExtra("SIGHT_DETAIL", sight(104));
		ScenicSpotsDetailWebViewActivity a = Robolectric.buildActivity(ScenicSpotsDetailWebViewActivity.class, open).setup().get();
		// The WebView's last loaded URL must be the page built for spot 104.
		assertEquals("http://pages.example/html/j-104_wx.shtml", Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.scenic_introduce_webView)).getLastLoadedUrl());
		TestSupport.waitUntil(() -> a.findViewById(R.id.scenicGuideView).getVisibility() == View.VISIBLE);
		// The rating arrives after the page, so it is polled until it reaches 4.
		TestSupport.waitUntil(() -> ((android.widget.RatingBar) a.findViewById(R.id.commentStarView)).getRating() == 4f);
		a.findViewById(R.id.scenicFavorite).performClick(); // not logged in
		assertEquals(StartAccountActivity.class.getName(), target(next(a)));
		a.findViewById(R.id.action_bar_right).performClick();
		assertEquals(NavigationMapActivity.class.getName(), target(next(a)));
		a.findViewById(R.id.scenicStreetView).performClick();
		assertEquals(StreetViewActivity.class.getName(), target(next(a)));
		a.findViewById(R.id.scenicGuideView).performClick();
		assertEquals(LoadUrlActivity.class.getName(), target(next(a)));
		a.findViewById(R.id.goToBuyTicket).performClick();
		assertEquals(TicketDetailActivity.class.getName(), target(next(a)));
	}
}
