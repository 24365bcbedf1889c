/*
 * Opens RouteOrderActivity for route 20003 with one ticket, as the route detail screen would. The
 * travel date defaults to tomorrow, and clicking it starts CalendarActivity. The calendar's
 * result, the date three days ahead, is fed back by hand through receiveResult. Adding a ticket
 * makes two and doubles the total. Committing with a mobile number starts TicketWebPayActivity
 * with a LocalTicketOrder whose count is "2".
 */
package cn.solderix.android.bjly.ticket;

import static cn.solderix.android.bjly.ticket.TicketSupport.next;
import static cn.solderix.android.bjly.ticket.TicketSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.route.CalendarActivity;
import cn.solderix.android.bjly.activity.route.RouteOrderActivity;
import cn.solderix.android.bjly.activity.ticket.TicketWebPayActivity;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.util.DateTimeUtil;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ordering a route as its detail screen opens it, with a travel date picked in the calendar and a count. */
@RunWith(RobolectricTestRunner.class)
public class RouteOrderTest {

	@Test
	public void orderWithPickedDateAndCount() throws Exception {
		TicketSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteOrderActivity.class)
				.putExtra("ticketCount", 1).putExtra("ProductInfo", TicketSupport.product("20003"));
		RouteOrderActivity a = Robolectric.buildActivity(RouteOrderActivity.class, intent).setup().get();
		// Today plus one day is the expected default, formatted with the same DateTimeUtil pattern
		// the screen's text is compared against.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		assertEquals(DateTimeUtil.getStringByDate(day.getTime(), "yyyy-MM-dd"), text(a, R.id.travel_date));
		a.findViewById(R.id.travel_date).performClick();
		Intent pick = next(a);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
		// day already holds tomorrow, so adding 2 more selects the date three days from today.
		day.add(Calendar.DATE, 2);
		((CalendarPickerView) calendar.findViewById(R.id.calendar_view)).selectDate(day.getTime());
		calendar.findViewById(R.id.done_button).performClick();
		// Robolectric does not deliver one activity's result to another, so the calendar's result
		// intent is handed to the order screen together with the original request intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		assertEquals(DateTimeUtil.getStringByDate(day.getTime(), "yyyy-MM-dd"), text(a, R.id.travel_date));
		a.findViewById(R.id.ticket_add).performClick();
		// Two tickets at ¥228.00 each: 2 × 228.00 = ¥456.00.
		assertEquals("¥456.00", text(a, R.id.total_price));
		((EditText) a.findViewById(R.id.receiver_mobile)).setText("13800000000");
		a.findViewById(R.id.commit_order).performClick();
		Intent pay = next(a);
		assertEquals(TicketWebPayActivity.class.getName(), pay.getComponent().getClassName());
		// getCount returns a String, so the count is compared as "2".
		assertEquals("2", ((LocalTicketOrder) pay.getSerializableExtra("localTicketOrder")).getCount());
	}
}
