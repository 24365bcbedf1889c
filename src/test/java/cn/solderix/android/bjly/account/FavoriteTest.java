/*
 * Covers the three favourite screens: the server-backed list with swipe-to-delete, the
 * phone-stored list grouped under section headers, and the tabbed phone list. Data is seeded
 * directly, through SOAP calls or the local tables, before the screen opens, and rows are then
 * driven with taps, swipes, long clicks and the title bar's clear button. Each deletion is checked
 * both in the adapter's count and, for local data, in the table itself.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.favorite.FavoriteActivity;
import cn.solderix.android.bjly.activity.favorite.FavoriteListActivity;
import cn.solderix.android.bjly.activity.favorite.FavoriteTabs;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketIntroductionActivity;
import cn.solderix.android.bjly.adapter.FavoriteAdapter;
import cn.solderix.android.bjly.database.FavoriteDatabase;
import cn.solderix.android.bjly.guide.GuideSupport;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	@Test
	public void serverFavouritesOpenAndDelete() throws Exception {
		AccountSupport.login();
		// Two favourites of different types are added on the server for user 10001 before the list
		// opens, so the first load must show both.
		AccountSupport.soap("addFavorite", XmlRequestUtil.buildRequetAddFavoriteXml(AccountSupport.USER, 10001, 1, "101", "故宫博物院", ""));
		AccountSupport.soap("addFavorite", XmlRequestUtil.buildRequetAddFavoriteXml(AccountSupport.USER, 10001, 2, "20001", "八达岭长城、定陵一日游", ""));
		FavoriteListActivity a = AccountSupport.start(FavoriteListActivity.class);
		ListView list = a.getListView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// A tap at x 200 lands in the row's body rather than its delete area, so it opens the
		// ticket detail.
		AccountSupport.tap(AccountSupport.row(list, 0), 200);
		Intent open = AccountSupport.next(a);
		assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("故宫博物院", ((ResourceInfo) open.getSerializableExtra("ResourceInfo")).resourceName);
		View second = AccountSupport.row(list, 1);
		AccountSupport.slideLeft(second);
		// After the slide the delete action sits at the row's right end; x 470 hits it, and the
		// confirm dialog must be accepted before the server is asked to delete.
		AccountSupport.tap(second, 470);
		AccountSupport.confirm();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("故宫博物院", text(AccountSupport.row(list, 0), R.id.favorite_name));
	}

	@Test
	public void phoneFavouritesByCategoryThenClear() throws Exception {
		TestSupport.startServer();
		FavoriteDatabase db = FavoriteDatabase.getInstance(RuntimeEnvironment.getApplication());
		// One ticket and two scenic spots give two categories, so the grouped list has two headers
		// plus three items, five rows in all.
		db.insertRecord(FavoriteDatabase.CATEGORY_TICKET, "故宫博物院", 101);
		db.insertRecord(FavoriteDatabase.CATEGORY_SCENIC, "天坛公园", 102);
		db.insertRecord(FavoriteDatabase.CATEGORY_SCENIC, "颐和园", 103);
		ActivityController<FavoriteActivity> c = Robolectric.buildActivity(FavoriteActivity.class).setup();
		FavoriteActivity a = c.get();
		ListView list = a.getListView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5);
		List<String> rows = new ArrayList<String>();
		for (int p = 0; p < 5; p++) {
			View row = list.getAdapter().getView(p, null, list);
			// The adapter returns a null item for a section header, so the header's text view is
			// read for those rows and the name view for the rest; this turns the list into a flat
			// sequence of labels.
			rows.add(text(row, list.getAdapter().getItem(p) == null ? R.id.favorite_section_header_text : R.id.favorite_name));
		}
		int scenic = rows.indexOf("景点");
		// Items follow their header, so the two scenic spots are the two labels right after the 景点
		// header.
		assertEquals(Arrays.asList("天坛公园", "颐和园"), rows.subList(scenic + 1, scenic + 3));
		assertEquals("故宫博物院", rows.get(rows.indexOf("景点门票") + 1));
		AccountSupport.tap(shown(a, "天坛公园"), 100); // opens the spot's detail
		assertEquals("天坛公园", ((SightDetail) AccountSupport.next(a).getSerializableExtra("SIGHT_DETAIL")).sTitle);
		db.deleteRecord(FavoriteDatabase.CATEGORY_SCENIC, 103); // un-favourited there, then Back
		// Walking the activity back through the lifecycle makes it reload on resume, which must
		// drop the deleted 颐和园 and leave four rows: two headers and two items.
		c.pause().stop().restart().start().resume();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
		View row = shown(a, "天坛公园");
		Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
		list.draw(canvas); // the pinned header is drawn, then drawn again
		AccountSupport.slideLeft(row);
		AccountSupport.tap(row, row.getWidth() - 10); // its 删除 tail
		// Deleting 天坛公园 empties the scenic section, so its header goes too, leaving the ticket
		// header and 故宫博物院.
		assertEquals(2, list.getAdapter().getCount());
		list.draw(canvas);
		// The swipe deletion must reach the table, not only the adapter.
		assertEquals(1, db.selectAll().getCount());
		a.findViewById(R.id.title_right_button1).performClick();
		AccountSupport.confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.favorite_empty_view).getVisibility());
		assertEquals(0, db.selectAll().getCount());
	}

	/** The laid-out row that shows this name. */
	private static View shown(FavoriteActivity a, String name) throws Exception {
		// The named view may not be laid out yet, so the search is retried until it appears.
		TestSupport.waitUntil(() -> GuideSupport.shown(a, name) != null);
		View row = GuideSupport.shown(a, name);
		// The found view may be nested inside the row; climbing parents until the list view is the
		// parent yields the row itself, which is what gets swiped and tapped.
		while (row.getParent() != a.getListView()) {
			row = (View) row.getParent();
		}
		return row;
	}

	@Test
	public void phoneFavouriteTabsOpenDeleteClear() throws Exception {
		AccountSupport.fresh();
		FavoriteAdapter db = FavoriteAdapter.getInstance(RuntimeEnvironment.getApplication());
		// Two tickets and one scenic spot: the left tab should list the two tickets and the centre
		// tab the single scenic spot.
		db.insertRecord(FavoriteAdapter.CATEGORY_TICKET, 101, "故宫博物院门票", "60", "40", "", null, 1);
		db.insertRecord(FavoriteAdapter.CATEGORY_TICKET, 102, "天坛公园门票", "35", "30", "", null, 2);
		db.insertRecord(FavoriteAdapter.CATEGORY_SCENIC, 103, "颐和园", "30", "25", "", null, 3);
		FavoriteTabs a = AccountSupport.start(FavoriteTabs.class);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		a.findViewById(R.id.tab_center).performClick();
		assertEquals("颐和园", text(list.getAdapter().getView(0, null, list), R.id.ticket_title));
		a.findViewById(R.id.tab_left).performClick();
		View first = list.getAdapter().getView(0, null, list);
		list.performItemClick(first, 0, 0);
		Intent open = AccountSupport.next(a);
		assertEquals(TicketIntroductionActivity.class.getName(), open.getComponent().getClassName());
		assertNotNull(open.getSerializableExtra("tp_ticketDetial"));
		// A long click asks for confirmation, and only after confirming is the first ticket
		// removed, leaving one row.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		AccountSupport.confirm();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		a.findViewById(R.id.title_right_button1).performClick();
		AccountSupport.confirm();
		assertEquals(0, list.getAdapter().getCount());
	}
}
