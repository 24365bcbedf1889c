/*
 * Runs the weekend magazine tab inside the information screen against the test server. It checks
 * the first page of a month header and two issues, then a second page. It opens one issue's web
 * detail built directly from its BookCover, then the native detail by clicking the same row. Last
 * comes the picture viewer's download: with no storage it only toasts, and with storage mounted it
 * must save a non-empty file in the public pictures folder.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.information.InformationActivity;
import cn.solderix.android.bjly.activity.ramble.RambleActivity;
import cn.solderix.android.bjly.activity.ramble.RambleDetailActivity;
import cn.solderix.android.bjly.activity.ramble.RambleDetailWebViewActivity;
import cn.solderix.android.bjly.activity.ramble.ViewPicture;
import cn.solderix.android.bjly.model.BookCover;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The weekend magazine by month (2 issues a page), an issue's detail, and a picture saved by download. */
@RunWith(RobolectricTestRunner.class)
public class RambleTest {

	/**
	 * Searches depth first, in child order, for the first ImageView that has a click listener, and
	 * returns null if there is none.
	 */
	private static ImageView firstImage(View v) {
		if (v instanceof ImageView && v.hasOnClickListeners()) return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void issuesDetailAndPicture() throws Exception {
		TestSupport.startServer();
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		RambleActivity a = tab(info, "WEEKEND", RambleActivity.class);
		ListView list = a.getListView();
		TestSupport.waitUntil(() -> rows(list) == 3); // the month, then issues 14 and 13
		assertEquals("2013-05", text(row(list, 0), R.id.category));
		more(a);
		// more() adds two rows, so there are five, and row 4 is the last issue.
		TestSupport.waitUntil(() -> rows(list) == 5);
		assertEquals("春日赏花指南", text(row(list, 4), R.id.title));
		// Position 1 is the first issue after the month header, and the adapter's item there is
		// its BookCover.
		BookCover cover = (BookCover) list.getAdapter().getItem(1);
		Intent web = new Intent(app(), RambleDetailWebViewActivity.class).putExtra("bookcover", cover);
		RambleDetailWebViewActivity w = Robolectric.buildActivity(RambleDetailWebViewActivity.class, web).setup().get();
		// The web screen loads the cover's url into its WebView.
		assertEquals(cover.url, shadowOf((WebView) w.findViewById(R.id.ramble_introduce_webView)).getLastLoadedUrl());
		// The comment count and rating come later than the page, so they are polled.
		TestSupport.waitUntil(() -> text(w, R.id.commentNumberView).equals("（共 1 条）"));
		assertEquals(5f, ((android.widget.RatingBar) w.findViewById(R.id.commentStarView)).getRating(), 0.01f);
		click(list, 1);
		// The list is a child of info, so the detail's start is recorded on info.
		Intent open = next(info);
		RambleDetailActivity d = Robolectric.buildActivity(RambleDetailActivity.class, open).setup().get();
		assertEquals("五月长城行", text(d, R.id.book_title));
		TestSupport.waitUntil(() -> text(d, R.id.comment_count).equals("（共 1 条）"));
		assertEquals(5f, ((android.widget.RatingBar) d.findViewById(R.id.rating)).getRating(), 0.01f);
		firstImage(d.findViewById(R.id.info_layout)).performClick();
		Intent picture = next(d);
		ViewPicture p = Robolectric.buildActivity(ViewPicture.class, picture).setup().get();
		p.onDownload(null); // no storage card
		assertEquals("没有存储卡，无法下载图片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		p.onDownload(null);
		String url = picture.getStringExtra("IMG_URL");
		// The saved file is named after the last path segment of the image URL; for example
		// a/b/c.jpg becomes c.jpg.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				url.substring(url.lastIndexOf('/') + 1));
		// The download finishes later, so the file is polled until it exists.
		TestSupport.waitUntil(saved::exists);
		assertTrue(saved.length() > 0);
	}
}
