/*
 * Lets the user choose one travel date, from tomorrow up to a year ahead, and hands it back to the
 * activity that started this screen. onCreate first calls initViews, which shows tomorrow in the
 * date label, then sets up the picker with tomorrow preselected so the label and the picker agree.
 * Each selection in the picker rewrites the label. The done button reads the picker's current date
 * and returns it as a result, while the back button closes without setting one.
 */
package cn.solderix.android.bjly.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.util.DateTimeUtil;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends BaseActivity {

    private CalendarPickerView calendar;

    private static final String TAG = "CalendarActivity";

    private TextView titleContentView;

    private TextView travelDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_calendar_layout);
        // initViews must run first because the selection listener below writes to travelDateView,
        // which initViews assigns.
        initViews();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Date tomorrowDate = tomorrow.getTime();
        // The range starts at tomorrow, so today and earlier dates cannot be chosen. Single mode
        // keeps at most one date selected.
        calendar.init(tomorrowDate, nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(tomorrowDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                String time = DateTimeUtil.getStringByDate(date, "yyyy-MM-dd");
                String week = DateTimeUtil.getChineseWeek(date);
                travelDateView.setText(time + " " + week);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                // Taps on dates outside the range come here and leave the current selection
                // unchanged.
                showToast(getResources().getString(R.string.routeDateInvalid));
            }
        });
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = calendar.getSelectedDate();
                String time = DateTimeUtil.getStringByDate(date, "yyyy-MM-dd");
                String week = DateTimeUtil.getChineseWeek(date);
                Log.d(TAG, "time string = " + time);
                Bundle bundle = new Bundle();
                bundle.putString("DATE", time);
                bundle.putString("WEEKDAY", week);
                Intent intent = new Intent();
                intent.putExtra("DATEINFO", bundle);
                // The caller gets a Bundle under "DATEINFO" holding "DATE" as yyyy-MM-dd and
                // "WEEKDAY", for example "2024-05-01" plus the Chinese weekday name.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initViews() {
        titleContentView = (TextView) findViewById(R.id.action_bar_title);
        titleContentView.setText(getTitle());
        findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the right icon but keeps its layout space, unlike GONE.
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
        travelDateView = (TextView) findViewById(R.id.travel_date);
        // Computes tomorrow the same way onCreate does, so the label's initial text matches the
        // picker's preselected date.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Date tomorrowDate = tomorrow.getTime();
        String time = DateTimeUtil.getStringByDate(tomorrowDate, "yyyy-MM-dd");
        String week = DateTimeUtil.getChineseWeek(tomorrowDate);
        travelDateView.setText(time + " " + week);
    }
}
