/*
 * Checks the two navigation map screens and the street view screen. NavigationMapActivity is
 * opened before any location fix exists, so the user's position stays on the locating text. The
 * test then enables GPS and gives the location manager a last known fix.
 * NavigationHotelMapActivity is opened with the same extras but another target latitude and must
 * end up showing the fix's coordinates. The street view test waits for one text child and a loaded
 * image, then checks that the text carries the latitude.
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.map.NavigationHotelMapActivity;
import cn.solderix.android.bjly.activity.map.NavigationMapActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map screens (target and the user's position from the location stand-in) and the street view. */
@RunWith(RobolectricTestRunner.class)
public class MapStreetTest {

	@Test
	public void mapShowsTargetAndMyPosition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so that reading the last known location does not fail for lack of
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Target coordinates go in as strings and are shown as given; the current-position extras
		// are doubles set to 0.
		Intent intent = new Intent(app, NavigationMapActivity.class).putExtra("LATITUDE", "39.9163").putExtra("LONGTITUDE", "116.3972")
				.putExtra("CURRENT_LONGTITUDE", 0d).putExtra("CURRENT_LATITUDE", 0d);
		NavigationMapActivity map = Robolectric.buildActivity(NavigationMapActivity.class, intent).setup().get();
		assertEquals("目的地：纬度 39.9163，经度 116.3972", text(map, R.id.target_position));
		// No fix exists yet at this point, so this screen can only show its locating message.
		assertEquals("我的位置：正在定位…", text(map, R.id.my_position));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and given a fix only after the first screen is built, so only
		// the second screen can find it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// setClass retargets the same intent, and putExtra replaces LATITUDE with "40.378"; the
		// longitude and current-position extras carry over unchanged.
		NavigationHotelMapActivity hotel = Robolectric.buildActivity(NavigationHotelMapActivity.class,
				intent.setClass(app, NavigationHotelMapActivity.class).putExtra("LATITUDE", "40.378")).setup().get();
		assertTrue(text(hotel, R.id.target_position).contains("40.378"));
		// Waited on because the position is filled in after setup. The expected text is built from
		// the fix above, so changing those coordinates means changing this string too.
		TestSupport.waitUntil(() -> text(hotel, R.id.my_position).equals("我的位置：纬度 39.9042，经度 116.4074"));
	}

	@Test
	public void streetViewShowsThePlace() throws Exception {
		// The street view takes LONGITUDE and LATITUDE as doubles, unlike the string extras of the
		// map screens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetViewActivity.class).putExtra("LONGITUDE", 116.3972)
				.putExtra("LATITUDE", 39.9163);
		StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
		LinearLayout layout = street.findViewById(R.id.layout);
		// Both the text child and the image are filled after setup, so both are polled in one
		// condition.
		TestSupport.waitUntil(() -> layout.getChildCount() == 1 && ((ImageView) street.findViewById(R.id.image)).getDrawable() != null);
		// The check passes as long as the shown latitude keeps at least three decimals, e.g.
		// 39.9163 or 39.916.
		assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("39.916"));
	}
}
