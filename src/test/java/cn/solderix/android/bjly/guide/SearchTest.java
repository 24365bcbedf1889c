/*
 * Drives the search screen through a keyword search, a reopen of that keyword from the history
 * list, a theme search and a history clear. Each search's intent is taken from the start queue,
 * its extras are checked, and then the same intent builds the scenic list screen so its rows can
 * be checked. The history checks rely on the pause and resume step, and the final clear is checked
 * through the same history view found earlier.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsMainActivity;
import cn.solderix.android.bjly.activity.search.SearchActivity;
import cn.solderix.android.bjly.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search by keyword (kept in the history) or by theme; the scenic list shows that search's results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Builds the scenic list screen from the search intent and returns only once the list shows a
	 * row, so the count check that follows sees loaded results.
	 */
	private static ListView results(Intent search) throws Exception {
		ListView list = Robolectric.buildActivity(ScenicSpotsMainActivity.class, search).setup().get().getListView();
		TestSupport.waitUntil(() -> rows(list) > 0);
		return list;
	}

	@Test
	public void keywordHistoryAndTheme() throws Exception {
		TestSupport.startServer();
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		((EditText) a.findViewById(R.id.search_edit)).setText("颐和园");
		a.findViewById(R.id.search_btn).performClick();
		Intent search = next(a);
		assertEquals("颐和园", search.getStringExtra(Constants.KEY_SEARCH_KEYWORDS));
		ListView list = results(search);
		assertEquals(1, rows(list));
		assertEquals("颐和园", text(row(list, 0), R.id.ticket_title));

		// The history list is read only after this resume, and it must hold exactly the one
		// keyword searched above.
		c.pause().resume(); // back from the results
		ListView history = a.findViewById(R.id.search_history_list);
		assertEquals(1, history.getAdapter().getCount());
		// Tapping the history entry must start a new search with the same keyword, taken from the
		// queue by next.
		click(history, 0);
		assertEquals("颐和园", next(a).getStringExtra(Constants.KEY_SEARCH_KEYWORDS));

		TestSupport.waitUntil(() -> shown(a, "亲子游乐") != null);
		shown(a, "亲子游乐").performClick();
		search = next(a);
		// The theme goes under its own key as a string extra, so it is read with getStringExtra,
		// and the keyword key is not used for it.
		assertEquals("4", search.getStringExtra(Constants.KEY_SEARCH_THEME));
		list = results(search);
		assertEquals(1, rows(list));
		assertEquals("北京动物园", text(row(list, 0), R.id.ticket_title));

		// The clear handler is called directly with a null view, and the history view found
		// earlier must then report no entries.
		a.onDeleteHistory(null);
		assertEquals(0, history.getAdapter().getCount());
	}
}
