/*
 * Checks the nearby scenic spots list. A GPS fix is set at given coordinates and the server
 * started, then the first page must hold four rows with the spot at that point at distance 0. One
 * more page adds a fifth row, and clicking a row starts the native detail screen with that spot's
 * SightDetail.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsAroundActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailActivity;
import cn.solderix.android.bjly.model.SightDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scenic spots around the location stand-in's fix, nearest first, paged; a row opens the native detail. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {

	@Test
	public void nearestFirst() throws Exception {
		TestSupport.startServer();
		fix(39.9389, 116.3376); // at the zoo
		ScenicSpotsAroundActivity a = Robolectric.buildActivity(ScenicSpotsAroundActivity.class).setup().get();
		ListView list = a.getListView();
		// rows() leaves out the footer, so 4 means the first page alone is in the list.
		TestSupport.waitUntil(() -> rows(list) == 4);
		assertEquals("北京动物园", text(row(list, 0), R.id.ticket_title));
		assertEquals("距离0m", text(row(list, 0), R.id.distance));
		more(a);
		TestSupport.waitUntil(() -> rows(list) == 5);
		assertEquals("八达岭长城", text(row(list, 4), R.id.ticket_title));
		// Position 5 is just past the five data rows, the footer; if it started anything, next()
		// below would return that intent instead.
		list.performItemClick(null, 5, 5); // the footer opens nothing
		click(list, 0);
		Intent detail = next(a);
		assertEquals(ScenicSpotsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(105, ((SightDetail) detail.getSerializableExtra("SIGHT_DETAIL")).sId);
	}
}
