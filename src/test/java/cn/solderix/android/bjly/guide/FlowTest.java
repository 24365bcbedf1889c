/*
 * Opens the visitor-flow list against the test server. It checks the five rows sorted by initials,
 * waits for the server's figures to replace the shipped date, and touches the letter bar to show
 * the letter overlay. It also checks the share chooser and opens the chart screen from a row. That
 * chart tab's intent is then started as a GraphicalActivity and drawn into a recording canvas, to
 * check the legend fits 320 pixels and the hour labels 8 to 19 appear in order.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.flow.FlowChartActivity;
import cn.solderix.android.bjly.activity.flow.FlowMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Visitor flow of every spot (the shipped table, refreshed from the server), letter index, share, and a spot's day chart. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the chart's text is measured
	public void listIndexShareAndChart() throws Exception {
		TestSupport.startServer();
		FlowMainActivity a = Robolectric.buildActivity(FlowMainActivity.class).setup().get();
		ListView list = a.findViewById(R.id.myListView);
		// The five rows are counted before any wait, so they come from the local table and not
		// from the network.
		assertEquals(5, rows(list));
		assertEquals("八达岭长城", text(row(list, 0), R.id.Title)); // by initials
		TestSupport.waitUntil(() -> !text(row(list, 0), R.id.date).equals("2013-05-01 10:00")); // today's figures
		assertTrue(text(row(list, 0), R.id.visitor_flow).endsWith("万  "));
		TestSupport.assertAreaRowHasNoLevelLook((CursorAdapter) list.getAdapter(), a);

		View letters = a.findViewById(R.id.myView);
		// 7.5/27 of the bar's height is the middle of the eighth of 27 equal bands, which the test
		// expects to be G.
		float y = letters.getHeight() * 7.5f / 27; // "G"
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("G", text(a, R.id.tvLetter));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvLetter).getVisibility());

		row(list, 2).findViewById(R.id.share).performClick();
		// Share starts a chooser, and the real share intent is wrapped in its EXTRA_INTENT.
		Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("故宫博物院"));

		click(list, 2);
		Intent chart = next(a);
		// The row at position 2 is the spot with id 101, passed to the chart screen as the ID
		// extra.
		assertEquals(101, chart.getIntExtra("ID", 0));
		FlowChartActivity c = Robolectric.buildActivity(FlowChartActivity.class, chart).setup().get();
		// The chart tab only exists once the day's data has loaded, so its spec is polled until it
		// appears.
		TestSupport.waitUntil(() -> shadowOf(c.getTabHost()).getSpecByTag("chart") != null); // the chart's tab
		Intent tab = shadowOf(shadowOf(c.getTabHost()).getSpecByTag("chart")).getContentAsIntent();
		assertEquals(GraphicalActivity.class.getName(), tab.getComponent().getClassName());
		// The dataset travels serialized in the tab's intent: 5 series, each with 12 points.
		XYMultipleSeriesDataset day = (XYMultipleSeriesDataset) tab.getSerializableExtra("dataset");
		assertEquals(5, day.getSeriesCount());
		assertEquals(12, day.getSeriesAt(0).getItemCount());
		assertEquals("\u62e5\u6324", day.getSeriesAt(0).getTitle()); // the level-5 series comes first
		// The chart view is the first child of the content frame, and laying it out at 320 by 400
		// gives it the size the legend check measures against.
		View view = ((ViewGroup) Robolectric.buildActivity(GraphicalActivity.class, tab).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		view.layout(0, 0, 320, 400);
		List<String> texts = new ArrayList<String>();
		// This Canvas records each string instead of drawing it, and for the last series' title
		// checks that its x plus its measured width stays within 320.
		view.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				if (text.equals(day.getSeriesAt(4).getTitle())) {
					assertTrue(x + paint.measureText(text) <= 320); // the legend wraps instead of leaving the view
				}
			}
		});
		assertTrue(texts.contains(day.getSeriesAt(4).getTitle()));
		// indexOfSubList requires the 12 hour labels to be drawn one after another in this order,
		// one for each of the 12 points in a series.
		assertTrue(Collections.indexOfSubList(texts, Arrays.asList("8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19")) >= 0);
	}
}
