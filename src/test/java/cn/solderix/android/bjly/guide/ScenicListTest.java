package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailWebViewActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsMainActivity;
import cn.solderix.android.bjly.model.SightDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scenic list by hotness (paged, 4 a page) and by distance, by theme and by keyword; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ScenicListTest {

	private static String title(ListView list, int i) {
		return text(row(list, i), R.id.ticket_title);
	}

	@Test
	public void hotDistanceThemeKeywordAndDetail() throws Exception {
		TestSupport.startServer();
		fix(40.3566, 116.0200); // at the Great Wall
		ScenicSpotsMainActivity a = Robolectric.buildActivity(ScenicSpotsMainActivity.class).setup().get();
		ListView list = a.getListView();
		TestSupport.waitUntil(() -> rows(list) == 4);
		assertEquals("故宫博物院", title(list, 0));
		assertEquals("", text(row(list, 0), R.id.distance)); // asked before the first fix: no distance
		more(a);
		TestSupport.waitUntil(() -> rows(list) == 5);
		a.findViewById(R.id.tab_center).performClick();
		TestSupport.waitUntil(() -> rows(list) == 4 && title(list, 0).equals("八达岭长城"));
		a.findViewById(R.id.tab_left).performClick();
		assertEquals(5, rows(list));
		a.findViewById(R.id.tab_center).performClick(); // the cached first page, then page 2 once
		more(a);
		TestSupport.waitUntil(() -> rows(list) >= 5);
		assertEquals(5, rows(list));

		a.findViewById(R.id.tab_right).performClick(); // the theme menu
		TestSupport.waitUntil(() -> shown(a, "亲子游乐") != null);
		shown(a, "亲子游乐").performClick();
		TestSupport.waitUntil(() -> rows(list) == 1 && title(list, 0).equals("北京动物园"));

		((EditText) a.findViewById(R.id.search_edit)).setText("区"); // in every address: 2 pages, nearest first
		a.findViewById(R.id.search_button).performClick();
		TestSupport.waitUntil(() -> rows(list) >= 4);
		assertEquals(4, rows(list)); // page 1 replaces the theme's row
		assertEquals("八达岭长城", title(list, 0));
		click(list, 0);
		Intent detail = next(a);
		assertEquals(ScenicSpotsDetailWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("八达岭长城", ((SightDetail) detail.getSerializableExtra("SIGHT_DETAIL")).sTitle);
	}
}
