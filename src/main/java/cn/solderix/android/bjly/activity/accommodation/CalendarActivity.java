/*
 * Lets the user pick a check-in and check-out date range on a CalendarPickerView and returns it to
 * the calling activity. The picker allows dates from now until one year ahead, and today and
 * tomorrow start out selected. The done button takes the first and last selected dates, formats
 * them as yyyy-MM-dd, and returns them in a Bundle under "DATEINFO" with the keys "INDATE" and
 * "OUTDATE", then finishes with RESULT_OK.
 */
package cn.solderix.android.bjly.activity.accommodation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.util.DateTimeUtil;

import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends BaseActivity {
	private static final String TAG = "CalendarActivity";
	private TextView titleContentView;
	private TextView checkInDateView;
	private TextView checkOutDateView;
	
	private String inDateString;
	private String outDateString;
	
	private CalendarPickerView calendar;
	
	private Date frontDate = new Date();
	private Date behindDate = new Date();
	private boolean isFirstChoiced = false;
	private boolean isOutDateChoiced = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accommodation_calendar_layout);
		initViews();
		// 获取Calendar的1年后的时间
		final Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// 构造初始化时间
		final Calendar today = Calendar.getInstance();
		ArrayList<Date> dates = new ArrayList<Date>();
		// Adding zero days leaves today unchanged. The next add moves the same Calendar to
		// tomorrow, so the two preselected dates are one night apart.
		today.add(Calendar.DATE, 0);
		dates.add(today.getTime());
		today.add(Calendar.DATE, 1);
		dates.add(today.getTime());
		// RANGE mode makes getSelectedDates return every day of the chosen span, which is why the
		// done handler reads only its two ends.
		calendar.init(new Date(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSelectedDates(dates);
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener()
		{
			@Override
			public void onDateSelected(Date date)
			{
			}

			@Override
			public void onDateUnselected(Date date)
			{
			}
		});
		// Runs when a date outside the allowed range is tapped, and shows the invalid-date toast
		// instead of changing the selection.
		calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener()
		{
			@Override
			public void onInvalidDateSelected(Date date)
			{
				showToast(getResources().getString(R.string.routeDateInvalid));
			}
		});
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.d(TAG, "Selected time in millis: " + calendar.getSelectedDate().getTime());
				ArrayList<Date> dates = (ArrayList<Date>) calendar.getSelectedDates();
				int length = dates.size();
				Log.d(TAG, "date size = " + length);
				// Example: choosing the 5th through the 8th gives four dates. Index 0, the 5th,
				// becomes check-in, and index 3, the 8th, becomes check-out.
				Date inDate = dates.get(0);
				Date outDate = dates.get(length - 1);
				inDateString = DateTimeUtil.getStringByDate(inDate, "yyyy-MM-dd");
				outDateString = DateTimeUtil.getStringByDate(outDate, "yyyy-MM-dd");
				Log.d(TAG, "in date string = " + inDateString + ", out date string = " + outDateString);
				
				Bundle b = new Bundle();
				b.putString("INDATE", inDateString);
				b.putString("OUTDATE", outDateString);
				Intent intent = new Intent();
				intent.putExtra("DATEINFO", b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initViews(){
		titleContentView = (TextView)findViewById(R.id.title_content);
		titleContentView.setText(this.getTitle());
	}
}
