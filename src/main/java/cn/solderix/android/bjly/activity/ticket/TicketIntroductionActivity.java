/*
 * Fills a ticket introduction screen from a TicketDetail passed as a serializable intent extra.
 * The three sections are description, opening time and other information, and each has a container
 * and a text view. A container is set VISIBLE only when its string is non-null and non-empty.
 * Otherwise its visibility stays as the layout declares it. So a detail with only openTime filled
 * shows just that section.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.TicketDetail;

public class TicketIntroductionActivity extends BaseActivity {
	
	private final static String TAG = TicketIntroductionActivity.class.getSimpleName();
	private TicketDetail mTicketDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_introduction_layout);
		initViews();
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.title_content)).setText(getTitle());
		mTicketDetail = (TicketDetail) getIntent().getSerializableExtra("tp_ticketDetial");
		// A missing or differently keyed extra leaves all three sections untouched, so only the
		// title is filled.
		if(mTicketDetail != null) {
				View ticketIntroductionContainer = findViewById(R.id.ticket_introduction_container);
				TextView ticketIntroduction = (TextView) findViewById(R.id.ticket_introduction);
				if(mTicketDetail.description != null && !mTicketDetail.description.isEmpty()) {
					ticketIntroduction.setText(mTicketDetail.description);
					ticketIntroductionContainer.setVisibility(View.VISIBLE);
				}
				
				View ticketOpenTimeContainer = findViewById(R.id.ticket_opentime_container);
				TextView ticketOpenTime = (TextView) findViewById(R.id.ticket_opentime);
				if(mTicketDetail.openTime != null && !mTicketDetail.openTime.isEmpty()) {
					ticketOpenTime.setText(mTicketDetail.openTime);
					ticketOpenTimeContainer.setVisibility(View.VISIBLE);
				}
				
				View ticketToKnowContainer = findViewById(R.id.ticket_to_know_container);
				TextView ticketToKnow = (TextView) findViewById(R.id.ticket_to_know);
				if(mTicketDetail.otherInfo != null && !mTicketDetail.otherInfo.isEmpty()) {
					ticketToKnow.setText(mTicketDetail.otherInfo);
					ticketToKnowContainer.setVisibility(View.VISIBLE);
				}
		}
	}
}
