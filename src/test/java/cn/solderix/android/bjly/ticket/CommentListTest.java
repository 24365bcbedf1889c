/*
 * Drives CommentListActivity against the test server with the seed user logged in. A too-short
 * comment is refused with a toast, then eleven comments with a four-star rating are posted. Each
 * post waits for both its toast and the row count, so the posts run one after another. The first
 * page then holds ten rows and its footer shows a loading prompt. Invoking BaseListActivity's
 * private loadMoreDate brings in the eleventh row.
 */
package cn.solderix.android.bjly.ticket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.base.BaseListActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Comments of an item, posted with addCmntInfo and listed page by page (10 a page). */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

	/**
	 * Counts data rows only, because the adapter's count includes the paging footer view: ten
	 * comments plus one footer gives 11 - 1 = 10.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void postCommentsAndPage() throws Exception {
		TicketSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("CANCOMMENT", true)
				.putExtra("NEWSID", "20004").putExtra("GETLISTNEWSID", "20004").putExtra("TYPE", 6)
				.putExtra("TITLE", "十渡山水漂流一日游").putExtra("URL", "http://tours.example/20004");
		CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		ListView list = a.getListView();
		EditText edit = a.findViewById(R.id.comment_edit);
		edit.setText("太短了");
		a.findViewById(R.id.post_comment_btn).performClick();
		// The three-character text is refused before anything is posted, and that refusal is the
		// first toast, which is why the loop expects i + 1 toasts.
		assertEquals("亲！评论不能少于10个字～", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 11; i++) {
			edit.setText("第" + i + "条评论：漂流很刺激，值得一去");
			((RatingBar) a.findViewById(R.id.rating)).setRating(4);
			a.findViewById(R.id.post_comment_btn).performClick();
			// After post i there are i + 1 toasts (the refusal plus one per post) and at most ten
			// rows, since a page holds ten: for i = 11 that is 12 toasts and still 10 rows.
			int toasts = i + 1, shown = Math.min(i, 10);
			TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == toasts && rows(list) == shown);
		}
		// Row 0 shows the poster's name, which is the mobile number that login() stores as the
		// account name.
		assertEquals("13800000000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_user)).getText().toString());
		// Position 10 is just past the ten data rows, so this is the footer view.
		View footer = list.getAdapter().getView(10, null, list); // page 2 of 2 announced by the footer
		TestSupport.waitUntil(() -> footer.findViewById(R.id.loading_prompt).getVisibility() == View.VISIBLE);
		// loadMoreDate is private, so it is reached by reflection; renaming it breaks this test
		// only at run time.
		Method more = BaseListActivity.class.getDeclaredMethod("loadMoreDate");
		more.setAccessible(true);
		more.invoke(a); // what scrolling to the list's end does
		TestSupport.waitUntil(() -> rows(list) == 11);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
