/*
 * Route order screen that extends the ticket order screen. getProduct, which the parent's onCreate
 * calls before it binds the views, reads a ProductInfo and sets travelDate to tomorrow. This
 * onCreate then reveals the date row and shows that date. Tapping the date opens CalendarActivity,
 * and onActivityResult replaces travelDate with the chosen date, which the parent sends as the
 * order's in-date.
 */
package cn.solderix.android.bjly.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.ticket.TicketOrderActivity;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.util.DateTimeUtil;

import java.util.Calendar;

/**
 * 线路下单：与门票下单相同，另选出行日期（默认明天）
 */
public class RouteOrderActivity extends TicketOrderActivity {
	/**
	 * Kept different from the parent's login request code, which is 100.
	 */
	private static final int PICK_DATE = 101;
	private TextView travelDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.travel_date_layout).setVisibility(View.VISIBLE);
		travelDateView = (TextView) findViewById(R.id.travel_date);
		travelDateView.setText(travelDate);
		travelDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RouteOrderActivity.this, CalendarActivity.class), PICK_DATE);
			}
		});
	}

	/**
	 * needRealName is not set here, so it stays false and the real-name fields stay hidden for
	 * routes.
	 */
	@Override
	protected void getProduct() {
		ProductInfo info = (ProductInfo) getIntent().getSerializableExtra("ProductInfo");
		productSn = info.productSn;
		productName = info.productName;
		price = info.retailPrice;
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Calendar.add rolls over month and year ends, so the last day of a month moves to the 1st
		// of the next month.
		travelDate = DateTimeUtil.getStringByDate(tomorrow.getTime(), "yyyy-MM-dd");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_DATE && resultCode == RESULT_OK) {
			// The calendar result must carry a "DATEINFO" bundle that holds a "DATE" string.
			travelDate = data.getBundleExtra("DATEINFO").getString("DATE");
			travelDateView.setText(travelDate);
		}
		// Passed on so the parent still receives results for other request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
