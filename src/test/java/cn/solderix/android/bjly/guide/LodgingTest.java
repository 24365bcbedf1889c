/*
 * Walks the lodging booking flow end to end as the logged-in seed user: the list and its second
 * page, a lodging's detail and room types, and the booking screen. It then picks a stay on the
 * calendar, doubles the price on the order screen by adding a room, and checks the phone-number
 * rule and the order result. Each screen is built from the intent the previous one started, read
 * with next(). The calendar's result is handed back to the booking screen by hand.
 */
package cn.solderix.android.bjly.guide;

import static cn.solderix.android.bjly.guide.GuideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.accommodation.AccommodationBookActivity;
import cn.solderix.android.bjly.activity.accommodation.AccommodationDetailActivity;
import cn.solderix.android.bjly.activity.accommodation.AccommodationListActivity;
import cn.solderix.android.bjly.activity.accommodation.AccommodationOrderActivity;
import cn.solderix.android.bjly.activity.accommodation.AccommodationRoomTypeActivity;
import cn.solderix.android.bjly.activity.accommodation.CalendarActivity;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lodging list, detail, room types, rooms for a picked stay, and the hotel order (price from the server). */
@RunWith(RobolectricTestRunner.class)
public class LodgingTest {

	/**
	 * Builds the activity from this intent and runs it through Robolectric's full setup lifecycle.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Now moved by whole days in the default calendar, so the stay is always relative to the day
	 * of the run.
	 */
	private static java.util.Date inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	@Test
	public void bookARoom() throws Exception {
		login();
		AccommodationListActivity list = open(AccommodationListActivity.class, new Intent(app(), AccommodationListActivity.class));
		TestSupport.waitUntil(() -> rows(list.getListView()) > 0);
		assertEquals("红螺湖温泉度假村", text(row(list.getListView(), 0), R.id.title));
		more(list); // six lodgings, five a page
		// The first page has five lodgings and more() adds the sixth, so 6 means both pages are
		// in.
		TestSupport.waitUntil(() -> rows(list.getListView()) == 6);
		assertEquals("门头沟古村民俗院", text(row(list.getListView(), 5), R.id.title));
		click(list.getListView(), 0);
		AccommodationDetailActivity detail = open(AccommodationDetailActivity.class, next(list));
		assertEquals("湖景标准间", text(detail, R.id.room_type_title));
		detail.findViewById(R.id.room_type_more).performClick();
		// The room-types screen lists the lodging's 2 room types.
		assertEquals(2, rows(open(AccommodationRoomTypeActivity.class, next(detail)).getListView()));
		detail.findViewById(R.id.book).performClick();
		AccommodationBookActivity book = open(AccommodationBookActivity.class, next(detail));
		ListView rooms = book.findViewById(R.id.roomTypeList);
		TestSupport.waitUntil(() -> rows(rooms) == 2);

		book.findViewById(R.id.choiceDate).performClick();
		Intent pick = next(book);
		CalendarActivity calendar = open(CalendarActivity.class, pick);
		CalendarPickerView view = calendar.findViewById(R.id.calendar_view);
		// The first date picks check-in 2 days ahead and the second picks check-out 4 days ahead.
		view.selectDate(inDays(2));
		view.selectDate(inDays(4));
		calendar.findViewById(R.id.done_button).performClick();
		// Activities built one by one do not pass results to each other, so the calendar's result
		// intent is given to book as the answer to the pick request.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		String in = text(book, R.id.check_in_date);
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(inDays(2)), in);
		// The rooms list is reloaded for the picked dates, so it is waited on again before a room
		// is booked.
		TestSupport.waitUntil(() -> rows(rooms) == 2);
		row(rooms, 0).findViewById(R.id.bookRoom).performClick();
		AccommodationOrderActivity order = open(AccommodationOrderActivity.class, next(book));
		TestSupport.waitUntil(() -> text(order, R.id.total_price).length() > 0);
		// substring(1) drops the leading currency sign and leaves the first total as a number.
		float night = Float.parseFloat(text(order, R.id.total_price).substring(1));
		order.findViewById(R.id.room_add).performClick();
		// One more room doubles the first total; for example ￥300.00 becomes ￥600.00, formatted
		// with two decimals in the default locale.
		String total = String.format("%.2f", night * 2);
		assertEquals("￥" + total, text(order, R.id.total_price));
		order.findViewById(R.id.commit_order).performClick();
		// With no mobile number filled in, the order is refused with this toast.
		assertEquals("抱歉,请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.receiver_mobile)).setText("13800000000");
		order.findViewById(R.id.commit_order).performClick();
		TestSupport.waitUntil(() -> text(order, R.id.order_result).length() > 0);
		// The server's result must name the same doubled amount as the amount due.
		assertTrue(text(order, R.id.order_result).contains("应付金额：￥" + total));
	}
}
