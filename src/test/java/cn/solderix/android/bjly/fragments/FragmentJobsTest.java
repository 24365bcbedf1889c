/*
 * Exercises each content screen of the sliding-menu home activity against the stub server. Every
 * test gets a fresh HomeActivity from Screens.home, which starts and resets the server. The test
 * then puts one fragment in the content frame with show or the menu, and uses filled to wait until
 * its list has data rows. open taps the first data row and waits for the started intent. Most
 * tests then check only which activity that intent targets and a key extra; the account, shake and
 * verify tests drive the screen's own buttons instead.
 */
package cn.solderix.android.bjly.fragments;

import static cn.solderix.android.bjly.fragments.Screens.filled;
import static cn.solderix.android.bjly.fragments.Screens.open;
import static cn.solderix.android.bjly.fragments.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.event.EventOrderActivity;
import cn.solderix.android.bjly.activity.flow.FlowChartActivity;
import cn.solderix.android.bjly.activity.hotel.HotelDetailWebViewActivity;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageActivity;
import cn.solderix.android.bjly.activity.ramble.RambleDetailWebViewActivity;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailWebViewActivity;
import cn.solderix.android.bjly.activity.shake.ShakeResultActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.activity.tools.AgencyResultActivity;
import cn.solderix.android.bjly.activity.tools.GuideResultActivity;
import cn.solderix.android.bjly.fragment.AccountFragment;
import cn.solderix.android.bjly.fragment.AgencyVerifyFragment;
import cn.solderix.android.bjly.fragment.AroundFragment;
import cn.solderix.android.bjly.fragment.ExchangeIconFragment;
import cn.solderix.android.bjly.fragment.FlowFragment;
import cn.solderix.android.bjly.fragment.GuideVerifyFragment;
import cn.solderix.android.bjly.fragment.HotelFragment;
import cn.solderix.android.bjly.fragment.NavigationFragment;
import cn.solderix.android.bjly.fragment.OneDayFragment;
import cn.solderix.android.bjly.fragment.PlayFragment;
import cn.solderix.android.bjly.fragment.ScenicFragment;
import cn.solderix.android.bjly.fragment.ShakeFragment;
import cn.solderix.android.bjly.fragment.TicketFragment;
import cn.solderix.android.bjly.fragment.TravelBagFragment;
import cn.solderix.android.bjly.model.xml.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Each screen of the sliding-menu app shows the server's data and opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FragmentJobsTest {
	/**
	 * Initialized per test instance, and JUnit creates a new instance for each test, so every test
	 * has its own activity and a freshly reset stub server.
	 */
	private final HomeActivity a = Screens.home();

	/**
	 * Compares by class name, since the intent's component holds the target only as a name.
	 */
	private static void assertOpens(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Writes the stored account straight into the preferences instead of logging in through the
	 * server; commit writes synchronously, so the next read sees it.
	 */
	private void logIn() {
		a.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "13800000000")
				.putString("userID", "10001").commit();
	}

	@Test
	public void homeShowsBannersAndOpensARecommendedProduct() throws Exception {
		View root = Screens.content(a).getView();
		// The banner strip fills from the server asynchronously; four children means all the
		// banners have arrived.
		TestSupport.waitUntil(() -> ((ViewGroup) root.findViewById(R.id.slide)).getChildCount() == 4);
		GridView grid = (GridView) root.findViewById(R.id.recommendTicketGridView);
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Intent started = Screens.started(a);
		assertOpens(ProductDetailActivity.class, started);
		// The product travels as a serializable extra; a non-empty name shows that a real row was
		// passed.
		assertTrue(((ProductInfo) started.getSerializableExtra("ProductInfo")).productName.length() > 0);
	}

	@Test
	public void ticketListOpensTheTicketDetail() throws Exception {
		Fragment f = show(a, new TicketFragment());
		Intent started = open(a, filled(f.getView(), android.R.id.list));
		assertOpens(TicketDetailActivity.class, started);
	}

	@Test
	public void oneDayListOpensTheRoute() throws Exception {
		Fragment f = show(a, new OneDayFragment());
		ListView list = filled(f.getView(), R.id.oneDayProductListView);
		assertOpens(RouteDetailActivity.class, open(a, list));
	}

	@Test
	public void scenicListOpensTheSight() throws Exception {
		Fragment f = show(a, new ScenicFragment());
		assertOpens(ScenicSpotsDetailWebViewActivity.class, open(a, filled(f.getView(), android.R.id.list)));
	}

	@Test
	public void hotelListOpensTheHotel() throws Exception {
		Fragment f = show(a, new HotelFragment());
		Intent started = open(a, filled(f.getView(), android.R.id.list));
		assertOpens(HotelDetailWebViewActivity.class, started);
		// The test expects type 1; the default of -1 would reveal a missing extra.
		assertEquals(1, started.getIntExtra("type", -1));
	}

	@Test
	public void playListOpensAnIssue() throws Exception {
		Fragment f = show(a, new PlayFragment());
		ListView list = filled(f.getView(), android.R.id.list);
		Screens.tap(list, 1); // row 0 is the month heading
		assertOpens(RambleDetailWebViewActivity.class, Screens.started(a));
	}

	@Test
	public void aroundListsSightsNearTheFix() throws Exception {
		// Order matters: the permission, the enabled GPS provider and the last known fix are all
		// set before show builds the fragment, so it finds them from the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9163);
		fix.setLongitude(116.3972);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Fragment f = show(a, new AroundFragment());
		assertOpens(ScenicSpotsDetailWebViewActivity.class, open(a, filled(f.getView(), android.R.id.list)));
	}

	@Test
	public void accountLogsInAndShowsCoinAndBalance() throws Exception {
		View root = show(a, new AccountFragment()).getView();
		((EditText) root.findViewById(R.id.name_editor)).setText("13800000000");
		((EditText) root.findViewById(R.id.password_editor)).setText("123456");
		root.findViewById(R.id.btn_login).performClick();
		// The balance becoming visible is the sign that the asynchronous login has finished; the
		// checks below read what it filled in.
		TestSupport.waitUntil(() -> root.findViewById(R.id.account_balance).getVisibility() == View.VISIBLE);
		assertEquals("13800000000", text(root, R.id.account_name));
		// The coin count shown is the server's reply for this account.
		assertEquals("860", text(root, R.id.account_changyoubi));
		// A successful login stores the user id in the same preferences that logIn writes
		// directly.
		assertEquals("10001", a.getSharedPreferences("account", Context.MODE_PRIVATE).getString("userID", ""));
	}

	@Test
	public void failedLoginKeepsTheLoginForm() throws Exception {
		AccountFragment f = show(a, new AccountFragment());
		View root = f.getView();
		((EditText) root.findViewById(R.id.name_editor)).setText("13800000000");
		((EditText) root.findViewById(R.id.password_editor)).setText("wrong");
		root.findViewById(R.id.btn_login).performClick();
		// The alert marks the failed reply. Pausing and resuming afterwards checks that the form
		// survives a resume and is not swapped for the logged-in view.
		TestSupport.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		f.onPause();
		f.onResume();
		assertEquals(View.VISIBLE, root.findViewById(R.id.account_unverified_layout).getVisibility());
	}

	@Test
	public void shakeShowsTheCountAndDrawsAPrize() throws Exception {
		// Logs in first, so the fragment has a user id when it asks for the shake count.
		logIn();
		ShakeFragment f = show(a, new ShakeFragment());
		// The expected text is built from the same format resource with 3 shakes left, so the wait
		// does not depend on the wording.
		String count = a.getString(R.string.shake_count_prompt, 3);
		TestSupport.waitUntil(() -> count.equals(text(f.getView(), R.id.shake_count)));
		// Called directly on the fragment rather than through the sensor manager; an x value of 20
		// with no gravity component is still read as a shake.
		f.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 20, 0, 0 }).build());
		assertOpens(ShakeResultActivity.class, Screens.started(a));
	}

	@Test
	public void navigationListOpensTheSitePage() throws Exception {
		Fragment f = show(a, new NavigationFragment());
		Intent started = open(a, filled(f.getView(), android.R.id.list));
		assertOpens(LoadUrlActivity.class, started);
		// The title extra carries the name of the first site in the list.
		assertEquals("故宫博物院", started.getStringExtra("title"));
	}

	@Test
	public void guideVerifyFindsTheGuide() throws Exception {
		View root = show(a, new GuideVerifyFragment()).getView();
		((EditText) root.findViewById(R.id.tour_travel_guide_searchEdit)).setText("张明");
		root.findViewById(R.id.tour_travel_guide_search).performClick();
		Intent started = Screens.started(a);
		assertOpens(GuideResultActivity.class, started);
		// Expects exactly one match to be passed on for this query.
		assertEquals(1, started.getIntExtra("recordCount", 0));
	}

	@Test
	public void agencyVerifyFindsTheAgency() throws Exception {
		View root = show(a, new AgencyVerifyFragment()).getView();
		// The screen's action bar title must be its own tool title.
		assertEquals(a.getString(R.string.tool_agent), text(root, R.id.action_bar_title));
		((EditText) root.findViewById(R.id.tour_travel_agency_searchEdit)).setText("长城");
		root.findViewById(R.id.tour_travel_agency_search).performClick();
		Intent started = Screens.started(a);
		assertOpens(AgencyResultActivity.class, started);
		assertEquals(1, started.getIntExtra("recordCount", 0));
	}

	/** The search's reply arrives after the user has left the screen: nothing opens and nothing breaks. */
	@Test
	public void leavingAVerifyScreenBeforeTheReplyOpensNothing() throws Exception {
		View guide = show(a, new GuideVerifyFragment()).getView();
		((EditText) guide.findViewById(R.id.tour_travel_guide_searchEdit)).setText("张明");
		guide.findViewById(R.id.tour_travel_guide_search).performClick();
		// The latest dialog is the wait dialog that the search opened; holding on to it lets the
		// test see when the reply has been handled.
		Dialog guideWait = ShadowDialog.getLatestDialog();
		View agency = leave(new AgencyVerifyFragment()).getView();
		// The reply still closes the wait dialog after its fragment is gone, which marks that the
		// late reply was processed.
		TestSupport.waitUntil(() -> !guideWait.isShowing());
		((EditText) agency.findViewById(R.id.tour_travel_agency_searchEdit)).setText("长城");
		agency.findViewById(R.id.tour_travel_agency_search).performClick();
		Dialog agencyWait = ShadowDialog.getLatestDialog();
		// Leaving for a third screen repeats the same case for the agency search.
		leave(new FlowFragment());
		TestSupport.waitUntil(() -> !agencyWait.isShowing());
		// Neither late reply may start a result screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Switches to another screen at once, before any reply waiting on the main looper is handled. */
	private Fragment leave(Fragment next) {
		// Unlike show, this does not idle the main looper, which could also deliver the pending
		// reply before the switch.
		a.switchContent(next);
		a.getSupportFragmentManager().executePendingTransactions();
		return next;
	}

	@Test
	public void flowListOpensTheDayChart() throws Exception {
		Fragment f = show(a, new FlowFragment());
		ListView list = filled(f.getView(), R.id.myListView);
		Intent started = open(a, list);
		assertOpens(FlowChartActivity.class, started);
		assertTrue(started.getIntExtra("ID", 0) > 0);
		// The flow list's adapter is cursor based, so the shared check receives it as a
		// CursorAdapter.
		TestSupport.assertAreaRowHasNoLevelLook((CursorAdapter) list.getAdapter(), a);
	}

	@Test
	public void exchangeIconListsTheEvents() throws Exception {
		Fragment f = show(a, new ExchangeIconFragment());
		logIn();
		ListView list = filled(f.getView(), android.R.id.list);
		// row lays the list out and returns the on-screen child, so the clicks reach the view the
		// list actually shows rather than a detached copy.
		View row = Screens.row(list, list.getHeaderViewsCount());
		// The first tap expands the row's description; only the second opens the order screen.
		row.findViewById(R.id.btn_detail).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expand).getVisibility());
		row.findViewById(R.id.btn_detail).performClick();
		Intent started = Screens.started(a);
		assertOpens(EventOrderActivity.class, started);
		// The exchange events are opened with category 1.
		assertEquals("1", started.getStringExtra("CATEGORY"));
	}

	@Test
	public void travelBagListOpensThePackage() throws Exception {
		Screens.pick(a, 0, 4); // 商城 → 旅行礼包
		Fragment f = Screens.content(a);
		// The menu entry must switch the content to the travel bag fragment before its list is
		// used.
		assertEquals(TravelBagFragment.class, f.getClass());
		assertOpens(PromotionPackageActivity.class, open(a, filled(f.getView(), android.R.id.list)));
	}
}
