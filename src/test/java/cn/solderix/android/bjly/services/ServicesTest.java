/*
 * Runs each background service, and the push receiver, under Robolectric and checks what each one
 * leaves behind. These are a notification that opens the sight message, a started custom or update
 * screen, the saved previous and current coordinates, and the filled local resource and product
 * tables. Before each test the test server is started and fine and coarse location are granted.
 * Tests that read a location set a last known GPS fix through the LocationManager shadow before
 * they start the service.
 */
package cn.solderix.android.bjly.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.activity.pull.MessageActivity;
import cn.solderix.android.bjly.activity.pull.PollingService;
import cn.solderix.android.bjly.activity.push.CustomActivity;
import cn.solderix.android.bjly.activity.push.PushMessageReceiver;
import cn.solderix.android.bjly.database.LocalProductListDatabase;
import cn.solderix.android.bjly.database.LocalResourceListDatabase;
import cn.solderix.android.bjly.model.Version;
import cn.solderix.android.bjly.service.GetListDataService;
import cn.solderix.android.bjly.service.LocationService;
import cn.solderix.android.bjly.service.UpdateService;
import cn.solderix.android.bjly.util.SharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Gives the device a GPS fix through Robolectric's LocationManager shadow. */
	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamping the fix with the current time gives it a fresh timestamp.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled as well as given a last location, so a reader that checks either
		// one finds GPS usable.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pollingServiceNotifiesTheNearbySight() throws Exception {
		fix(39.9163, 116.3972);
		// Start id 1 with no flags. The test waits until the service's latitude field equals the
		// fix, and then for exactly one notification.
		PollingService service = Robolectric.buildService(PollingService.class).create().startCommand(0, 1).get();
		TestSupport.waitUntil(() -> service.latitude == 39.9163);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitUntil(() -> shadowOf(manager).size() == 1);
		// The notification's PendingIntent is unwrapped to its saved Intent, which then builds the
		// message screen.
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("故宫博物院", text(message, R.id.message_title));
	}

	@Test
	public void pushMessageOpensCustomActivity() {
		// the push channel hands its message to the manifest's receiver
		new PushMessageReceiver().onReceive(app, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "周末活动开始了"));
		// The started activity is read right after onReceive with no wait, so the receiver must
		// start it synchronously.
		Intent started = shadowOf(app).getNextStartedActivity();
		CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, started).setup().get();
		assertEquals("周末活动开始了", text(custom, R.id.message_content));
	}

	@Test
	public void updateServiceOpensUpdateActivity() throws Exception {
		Version version = new Version();
		version.newVerName = "2.0";
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("updateVersion", version)).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
		// The Version is read back under UpdateService.VERSION, the key the started intent uses.
		assertEquals("2.0", ((Version) started.getSerializableExtra(UpdateService.VERSION)).newVerName);
		// the system restarts a sticky service it killed with no intent
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 2);
	}

	@Test
	public void locationServiceKeepsThePreviousAndTheCurrentFix() {
		// Created before any fix exists, and each start that follows reads the fix set just before
		// it.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		fix(39.9, 116.3);
		service.startCommand(0, 1);
		// Idling the main looper runs the posted work, so the first coordinate is saved before the
		// second fix replaces it.
		shadowOf(Looper.getMainLooper()).idle();
		fix(40.0, 116.4);
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// After two starts the first fix sits under the previous key and the second under the
		// current key, each stored as lat_lng, so 39.9 and 116.3 become 39.9_116.3.
		assertEquals("39.9_116.3", SharePreferencesUtil.getPreference(app, "coordinate_type_tag", "coordinate_key_tag"));
		assertEquals("40.0_116.4", SharePreferencesUtil.getPreference(app, "current_coordinate_type_tag", "current_coordinate_key_tag"));
	}

	/**
	 * Counts a cursor's rows and closes it, and a null cursor counts as 0, so the polling waits
	 * below leave no open cursors.
	 */
	private static int rows(Cursor cursor) {
		if (cursor == null) return 0;
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void getListDataServiceFillsTheLocalListsPageByPage() throws Exception {
		// One start command only, and everything that follows polls the two local tables.
		Robolectric.buildService(GetListDataService.class).create().startCommand(0, 1);
		// Both tables come from getInstance singletons. After the row counts match, the test also
		// waits until no thread of either parser class is still alive.
		LocalResourceListDatabase resources = LocalResourceListDatabase.getInstance(app);
		LocalProductListDatabase products = LocalProductListDatabase.getInstance(app);
		// the seed has 5 scenic resources (one page) and 12 products (three pages of 5)
		TestSupport.waitUntil(() -> rows(resources.selectAllResourceId(LocalResourceListDatabase.DATABASE_TABLE)) == 5
				&& rows(products.selectAllSerialName(LocalProductListDatabase.DATABASE_TABLE)) == 12);
		// each page's parser thread ends once nothing more comes to it
		TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t instanceof GetListDataService.parserResourceXmlThread || t instanceof GetListDataService.parserProductXmlThread));
	}
}
