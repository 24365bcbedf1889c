/*
 * Starts the information screen against the test server and checks its tab host. SCENIC is current
 * at start, and index 2 is WEEKEND with its label. Each of the three tab activities, started as a
 * child through GuideSupport.tab, then fills its list with its first page.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.hotel.HotelMainActivity;
import cn.solderix.android.bjly.activity.information.InformationActivity;
import cn.solderix.android.bjly.activity.ramble.RambleActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The information screen's three tabs (scenic spots, hotels, weekend magazine), each listing its items. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Test
	public void threeTabs() throws Exception {
		TestSupport.startServer();
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		TabHost tabs = info.findViewById(R.id.malltabhost);
		assertEquals("SCENIC", tabs.getCurrentTabTag());
		tabs.setCurrentTab(2);
		assertEquals("WEEKEND", tabs.getCurrentTabTag());
		// The label is read from the tab spec's indicator view, which Robolectric keeps as a
		// TextView.
		assertEquals("周末", ((TextView) shadowOf(shadowOf(tabs).getSpecByTag("WEEKEND")).getIndicatorAsView()).getText().toString());
		// tab() also fails the test if a tag's intent names another activity class than the one
		// asked for.
		ScenicSpotsMainActivity scenic = tab(info, "SCENIC", ScenicSpotsMainActivity.class);
		HotelMainActivity hotels = tab(info, "HOTEL", HotelMainActivity.class);
		RambleActivity ramble = tab(info, "WEEKEND", RambleActivity.class);
		// One poll checks all three row counts: 4 spots, 2 hotels and 3 weekend rows.
		TestSupport.waitUntil(() -> rows(scenic.getListView()) == 4 && rows(hotels.getListView()) == 2
				&& rows(ramble.getListView()) == 3);
	}
}
