/*
 * Tests the home launcher and the screens it opens: its title, the flow database it copies, the
 * services it starts, the bottom menu, the carousel, the recommendation tiles, the saved global
 * configuration, the update prompt, the tagged tiles and the tools menu. setUp starts the test
 * server and keeps the application before each test. home() stores the update-check flag before it
 * builds the activity, so the flag is in place at creation. next() takes one start from the
 * application's queue, and open() builds the target screen from that intent.
 */
package cn.solderix.android.bjly.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.accommodation.AccommodationDetailActivity;
import cn.solderix.android.bjly.activity.event.EventMainActivity;
import cn.solderix.android.bjly.activity.main.HomeScrollImageContent;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.main.NewHomeActivity;
import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.activity.pull.PollingService;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.search.SearchActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.activity.tools.NavigationActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.Version;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.service.GetListDataService;
import cn.solderix.android.bjly.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {
	/**
	 * Application context used by the helpers and for reading preferences and database paths; set
	 * again before each test.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher as the app starts it; the update check runs only when asked for. */
	private ActivityController<NewHomeActivity> controller;

	private NewHomeActivity home(boolean updateCheck) {
		// commit writes synchronously, so the flag is stored before the activity below is created.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(Constants.KEY_PUSH_STATUS, updateCheck).commit();
		// visible() attaches the window so clicks and touch dispatch act on laid-out views, and
		// the controller is kept so tests can drive later lifecycle steps.
		controller = Robolectric.buildActivity(NewHomeActivity.class).setup().visible();
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until some start is queued, then removes it, so each call uses up exactly one start
	 * and the next call sees the one after it.
	 */
	private Intent next() throws Exception {
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Builds, sets up and shows the target screen from an intent taken by next().
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	@Test
	public void startShowsHomeAndCopiesTheFlowDatabase() {
		NewHomeActivity a = home(false);
		assertEquals("旅游指南", text(a, R.id.title_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_button).getVisibility());
		// The copied database must be at schema version 4 with 5 rows in Flow. It is opened
		// read-only, so the check leaves it unchanged.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("tempflowdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(4, db.getVersion());
		assertEquals(5, db.rawQuery("select * from Flow", null).getCount());
		db.close();
		java.util.List<String> services = new java.util.ArrayList<String>();
		// Drains the started-service queue in order, so the expected list fixes both which
		// services start and their order.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertEquals(java.util.Arrays.asList(PollingService.class.getName(), LocationService.class.getName(), GetListDataService.class.getName()), services);
	}

	@Test
	public void bottomMenuSwitchesBetweenHomeAndSearch() throws Exception {
		NewHomeActivity a = home(false);
		assertTrue(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
		a.findViewById(R.id.radio_search).performClick();
		Intent i = next();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		SearchActivity search = open(SearchActivity.class, i);
		assertTrue(((RadioButton) search.findViewById(R.id.radio_search)).isChecked());
		search.findViewById(R.id.radio_home).performClick();
		assertEquals(NewHomeActivity.class.getName(), next().getComponent().getClassName());
		// Replays the stop and restart the launcher goes through when the search screen is left.
		// Afterwards home must be checked again, and the null check below shows that resuming
		// queued no start.
		controller.pause().stop().restart().start().resume(); // Back from the search screen
		assertTrue(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		a.findViewById(R.id.radio_search).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void carouselTapOpensTheItemsPage() throws Exception {
		NewHomeActivity a = home(false);
		ViewGroup slide = (ViewGroup) a.findViewById(R.id.slide);
		// All four slides must be attached before a tap can land on one.
		TestSupport.waitUntil(() -> slide.getChildCount() == 4);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart and sharing down time t, form one tap
		// gesture on the first slide.
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent i = next();
		assertEquals(HomeScrollImageContent.class.getName(), i.getComponent().getClassName());
		HomeScrollImageContent page = open(HomeScrollImageContent.class, i);
		assertEquals("故宫夜游开放", text(page, R.id.action_bar_title));
		assertTrue(text(page, R.id.content).contains("元宵节期间故宫首次夜间开放"));
	}

	@Test
	public void recommendationsFillTheTilesAndOpenTheirDetails() throws Exception {
		NewHomeActivity a = home(false);
		// Waits on the last ticket tile and the last hotel tile, so every price is filled before
		// the assertions. Prices show one decimal place and 元, for example 55.0元.
		TestSupport.waitUntil(() -> text(a, R.id.ticket_left_bottom_price).length() > 0 && text(a, R.id.hotel_right_bottom_price).length() > 0);
		// two tickets, so the routes fill the third ticket tile
		assertEquals("55.0元", text(a, R.id.ticket_right_price));
		assertEquals("40.0元", text(a, R.id.ticket_left_top_price));
		assertEquals("198.0元", text(a, R.id.ticket_left_bottom_price));
		assertEquals("688.0元", text(a, R.id.hotel_left_price));
		assertEquals("880.0元", text(a, R.id.hotel_right_top_price));
		assertEquals("120.0元", text(a, R.id.hotel_right_bottom_price));
		a.findViewById(R.id.ticket_right_image).performClick();
		Intent i = next();
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("故宫博物院成人票", ((ProductInfo) i.getSerializableExtra("ProductInfo")).productName);
		// This tile holds a route, so it opens the route screen and the check is on productSn
		// rather than the name.
		a.findViewById(R.id.ticket_left_bottom_image).performClick();
		i = next();
		assertEquals(RouteDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20001", ((ProductInfo) i.getSerializableExtra("ProductInfo")).productSn);
		a.findViewById(R.id.hotel_left_image).performClick();
		i = next();
		assertEquals(AccommodationDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("红螺湖温泉度假村", ((AccommodationInfo) i.getSerializableExtra("AI")).name);
	}

	@Test
	public void globalConfigurationIsSaved() throws Exception {
		home(false);
		// The configuration is written after setup, so promotionType is read only once
		// firstOrderDec appears.
		TestSupport.waitUntil(() -> app.getSharedPreferences("prefGlobalConfigure", 0).contains("firstOrderDec"));
		assertEquals(1, app.getSharedPreferences("prefGlobalConfigure", 0).getInt("promotionType", 0));
		// A delta of 0 requires the stored float to be exactly 5.0.
		assertEquals(5.0f, app.getSharedPreferences("prefGlobalConfigure", 0).getFloat("firstOrderDec", 0), 0);
	}

	@Test
	public void newerVersionOpensUpdateWhichDownloads() throws Exception {
		// With the flag true, the first queued start must be the update screen.
		home(true);
		Intent i = next();
		assertEquals(UpdateActivity.class.getName(), i.getComponent().getClassName());
		UpdateActivity u = open(UpdateActivity.class, i);
		assertEquals("版本更新 1.1", text(u, R.id.update_title));
		assertTrue(text(u, R.id.update_content).contains("新增景区实时客流"));
		assertEquals("以后再说", text(u, R.id.update_cancel));
		u.findViewById(R.id.update_ok).performClick();
		Intent download = next();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://pages.example/download", download.getDataString());
		// Confirming sends the download URL in a VIEW intent and finishes the prompt.
		assertTrue(u.isFinishing());
	}

	@Test
	public void mandatoryUpdateCannotBeSkipped() {
		Version v = new Version();
		v.newVerName = "2.0";
		v.mandatory = 1;
		// Built directly with a Version extra instead of through the home screen. With mandatory
		// set to 1 the content becomes a fixed question built from newVerName, and the cancel
		// label reads 退出.
		UpdateActivity u = open(UpdateActivity.class, new Intent(app, UpdateActivity.class).putExtra("version", v));
		assertEquals("发现新版本2.0，是否立即更新？", text(u, R.id.update_content));
		assertEquals("退出", text(u, R.id.update_cancel));
		// Back on a mandatory update still ends the prompt.
		u.onBackPressed();
		assertTrue(u.isFinishing());
	}

	@Test
	public void homeTilesAndEventsTileOpenTheirScreens() throws Exception {
		NewHomeActivity a = home(false);
		// Walks the whole view tree from the root so every tagged tile is clicked, and exactly 9
		// must be found.
		int tiles = clickTagged(a.findViewById(R.id.slide).getRootView(), a.getPackageName());
		assertEquals(9, tiles);
		a.findViewById(R.id.navigation2).performClick();
		Intent i = next();
		assertEquals(EventMainActivity.class.getName(), i.getComponent().getClassName());
		// The events tile asks for the title bar through the ISSHOWTITLE extra.
		assertTrue(i.getBooleanExtra("ISSHOWTITLE", false));
	}

	/** Clicks every view tagged with a class suffix; each must start that (existing) class. */
	private int clickTagged(View v, String pkg) throws Exception {
		int n = 0;
		// Only String tags that start with a dot count. The tag is a class name relative to the
		// package, so the package plus the tag must equal the started class, for example pkg +
		// ".X" gives pkg.X.
		if (v.getTag() instanceof String && ((String) v.getTag()).startsWith(".")) {
			v.performClick();
			String cls = next().getComponent().getClassName();
			assertEquals(pkg + v.getTag(), cls);
			// Class.forName throws, and so fails the test, if the named class does not exist.
			Class.forName(cls);
			n++;
		}
		// Children are visited even under a tagged view, so tagged views nested inside a tagged
		// group are counted too.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += clickTagged(((ViewGroup) v).getChildAt(i), pkg);
			}
		}
		return n;
	}

	@Test
	public void toolsMenuOpensEachToolAndTheServiceCall() throws Exception {
		NewHomeActivity a = home(false);
		a.findViewById(R.id.title_right_button).performClick();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertTrue(list.isShown());
		// tool_intent gives, for each menu position, the class suffix that the item at that
		// position must start.
		String[] intents = a.getResources().getStringArray(R.array.tool_intent);
		assertEquals(10, list.getAdapter().getCount());
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Position 6 shows a call dialog instead of starting an activity, so it is checked
			// separately after the loop.
			if (p == 6) {
				continue;
			}
			list.performItemClick(null, p, p);
			String cls = next().getComponent().getClassName();
			assertEquals(a.getPackageName() + intents[p], cls);
			Class.forName(cls);
		}
		list.performItemClick(null, 6, 6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message shows the number with a dash, while the dial URI carries only digits:
		// 010-55501234 becomes tel:01055501234.
		assertEquals("010-55501234", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01055501234", call.getDataString());
	}

	@Test
	public void webPageFromTheToolsGuide() throws Exception {
		NewHomeActivity a = home(false);
		((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Item 0 of the tools menu opens the guide-site list, and its first site then opens the
		// web page screen.
		NavigationActivity nav = open(NavigationActivity.class, next());
		ListView sites = (ListView) nav.findViewById(android.R.id.list);
		// The site list fills after setup, so the adapter can be null at first.
		TestSupport.waitUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
		sites.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals(LoadUrlActivity.class.getName(), i.getComponent().getClassName());
		LoadUrlActivity page = open(LoadUrlActivity.class, i);
		assertEquals(i.getStringExtra("title"), text(page, R.id.action_bar_title));
		WebView web = (WebView) page.findViewById(R.id.travel_introduce_webView);
		assertNotNull(i.getStringExtra("url"));
		// The page must load the intent's url into its web view unchanged.
		assertEquals(i.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
	}
}
