/*
 * Shows a ticket detail screen. onCreate inflates the layout and initView looks up the ticket text
 * views, then registers the activity as click listener on the back button, the introduction row
 * and the order button. In onClick only the back button has a case; the other two clicks reach the
 * default branch and do nothing.
 */
package cn.solderix.android.bjly.activity.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;

public class EventDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = "EventDetailActivity";

	private TextView ticketTitle;
	private TextView ticketStatus;
	private TextView ticketIcon;
	private TextView ticketPrice;
	private TextView ticketType;
	private TextView ticketTime;
	private TextView ticketStock;
	private TextView ticketNotice;
	private TextView ticketInfo;
	private TextView ticketTraffic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, because findViewById searches only the
		// inflated content view and would otherwise return null, so the listener registration
		// would fail.
		setContentView(R.layout.event_detail_layout);

		getIntentData();
		initView();
	}

	private void getIntentData() {
	}

	private void initView() {
		findViewById(R.id.action_bar_left).setOnClickListener(this);
		ticketTitle = (TextView) findViewById(R.id.ticket_title);
		ticketStatus = (TextView) findViewById(R.id.ticket_status);
		ticketIcon = (TextView) findViewById(R.id.icon_count);
		ticketPrice = (TextView) findViewById(R.id.ticket_price);
		ticketType = (TextView) findViewById(R.id.ticket_type);
		ticketTime = (TextView) findViewById(R.id.open_time);
		ticketStock = (TextView) findViewById(R.id.left_number);
		ticketNotice = (TextView) findViewById(R.id.ticket_notice);
		ticketInfo = (TextView) findViewById(R.id.ticket_info);
		ticketTraffic = (TextView) findViewById(R.id.ticket_traffic);

		findViewById(R.id.goToTicketIntroductionLayout).setOnClickListener(this);
		findViewById(R.id.commit_order).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			// Closes this screen and returns to whatever activity started it.
			finish();
			break;
		default:
			break;
		}
	}
}
