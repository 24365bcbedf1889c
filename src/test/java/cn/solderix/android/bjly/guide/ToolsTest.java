/*
 * Runs the agency and guide look-ups from their verify screens to their result screens. There the
 * first page holds two rows, and clicking the footer row loads a third row and removes the footer,
 * while the title count rises from 2 to 3. The guide case then long-presses the third row and
 * confirms the dialog, and the clipboard must end up with that guide's text. A second test checks
 * the guide-site list and its intent extras, and the URL the city page loads into its web view.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.tools.AgencyResultActivity;
import cn.solderix.android.bjly.activity.tools.AgencyVerifyActivity;
import cn.solderix.android.bjly.activity.tools.CityAbstractActivity;
import cn.solderix.android.bjly.activity.tools.GuideResultActivity;
import cn.solderix.android.bjly.activity.tools.GuideVerifyActivity;
import cn.solderix.android.bjly.activity.tools.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Agency and guide look-ups (2 a page, the footer loads the next), the guide sites and the city page. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** Searches on the verify screen, opens the result screen and loads its second page. */
	private static Activity lookUp(Class<? extends Activity> verify, Class<? extends Activity> result, int edit, int button, int list,
			String key) throws Exception {
		// The verify screen only builds the search intent, and the result screen is built from the
		// intent it queued, so both screens exist side by side.
		Activity v = Robolectric.buildActivity(verify).setup().get();
		((EditText) v.findViewById(edit)).setText(key);
		v.findViewById(button).performClick();
		Activity r = Robolectric.buildActivity(result, next(v)).setup().get();
		ListView rows = r.findViewById(list);
		// The title joins the keyword and the count, for example 旅行社(2条). With two rows loaded the
		// footer is at position 2, which is why row 2 is clicked next.
		assertEquals(key + "(2条)", text(r, R.id.action_bar_title));
		row(rows, 2).performClick(); // the footer
		TestSupport.waitUntil(() -> rows(rows) == 3);
		assertEquals(key + "(3条)", text(r, R.id.action_bar_title));
		// No footer after the third row means the list shows no further load row.
		assertEquals(0, rows.getFooterViewsCount());
		return r;
	}

	@Test
	public void agenciesAndGuides() throws Exception {
		TestSupport.startServer();
		ListView agencies = lookUp(AgencyVerifyActivity.class, AgencyResultActivity.class, R.id.tour_travel_agency_searchEdit,
				R.id.tour_travel_agency_search, R.id.agentListView, "旅行社").findViewById(R.id.agentListView);
		assertEquals("胡同人家旅行社", text(row(agencies, 2), R.id.result_name));
		Activity r = lookUp(GuideVerifyActivity.class, GuideResultActivity.class, R.id.tour_travel_guide_searchEdit,
				R.id.tour_travel_guide_search, R.id.guideListView, "D-1101");
		ListView guides = r.findViewById(R.id.guideListView);
		// The listener is called directly with position and id both 2, the row added by the footer
		// load.
		guides.getOnItemLongClickListener().onItemLongClick(guides, row(guides, 2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is written after the positive button, so the test waits for non-null text
		// before checking for the name.
		TestSupport.waitUntil(() -> clip.getText() != null);
		assertTrue(clip.getText().toString().contains("王磊"));
	}

	@Test
	public void sitesAndCity() throws Exception {
		TestSupport.startServer();
		NavigationActivity n = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// Five sites must load, and the first row's intent carries its title and page URL as
		// string extras.
		TestSupport.waitUntil(() -> rows(n.getListView()) == 5);
		click(n.getListView(), 0);
		Intent site = next(n);
		assertEquals("故宫博物院", site.getStringExtra("title"));
		assertEquals("http://guide.example/site/101.shtml", site.getStringExtra("url"));
		CityAbstractActivity city = Robolectric.buildActivity(CityAbstractActivity.class).setup().get();
		assertEquals("http://www.travel-portal.example/bjapp/csglapp/index.shtml",
				shadowOf((WebView) city.findViewById(R.id.travel_introduce_webView)).getLastLoadedUrl());
	}
}
