package cn.solderix.android.bjly;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import cn.solderix.android.bjly.R;

/** Shared by the tests: the stand-in servers run in the test JVM; replies arrive on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	public static void startServer() {
		stub.StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Binds a flow row of level 3, then, in the same recycled view, an area row (level 0): it keeps no level's look. */
	public static void assertAreaRowHasNoLevelLook(CursorAdapter adapter, Context context) {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "title", "linfo", "level", "date", "flow", "jt", "icon", "iconURL", "remoteID" });
		rows.addRow(new Object[] { 1, "故宫博物院", "较舒适", 3, "2013-05-01 10:00", "1.2", "", "", "", 101 });
		rows.addRow(new Object[] { 2, "东城区", "", 0, "2013-05-01 10:00", "3.4", "", "", "", 0 });
		rows.moveToFirst();
		View row = adapter.newView(context, rows, null);
		adapter.bindView(row, context, rows);
		rows.moveToNext();
		adapter.bindView(row, context, rows);
		int none = context.getResources().getColor(R.color.flow_level_0);
		assertEquals(none, ((ColorDrawable) row.findViewById(R.id.indicator_column).getBackground()).getColor());
		assertEquals(none, ((TextView) row.findViewById(R.id.visitor_flow)).getCurrentTextColor());
		assertNull(row.findViewById(R.id.comfort_face).getBackground());
	}
}
