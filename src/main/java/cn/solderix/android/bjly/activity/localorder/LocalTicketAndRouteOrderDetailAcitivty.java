/*
 * Shows one locally stored order, chosen by the order ID and category extras of the launching
 * intent. It fills in the ID, deal time, phone and total price. initViews must run before
 * fillViews, because fillViews writes into the view fields that initViews assigns. The pay button
 * is hidden.
 */
package cn.solderix.android.bjly.activity.localorder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.database.LocalTicketAndRouteDatabase;

public class LocalTicketAndRouteOrderDetailAcitivty extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "LocalTicketAndRouteOrderDetailAcitivty";
	private LocalTicketAndRouteDatabase db;
	private TextView mOrderView;
	private TextView mOrderBookTime;
	private TextView mOrderUnitPrice;
	private TextView mOrderNum;
	private TextView mOrderTotalPrice;
	private TextView mOrderStatus;
	private TextView mOrderPhone;
	private TextView mOrderName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_route_order_detail_view);
		//set views		
		initViews();
		//fill content
		fillViews();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	private void initViews() {
		TextView title = (TextView)findViewById(R.id.title_content);
		// getTitle returns the activity's label, so the header follows the label declared for this
		// activity.
		title.setText(getTitle());
		
		mOrderView = (TextView) findViewById(R.id.ticket_order_id);
		mOrderBookTime = (TextView) findViewById(R.id.ticket_order_overbook_time);
		mOrderPhone = (TextView) findViewById(R.id.ticket_order_phone);
		mOrderTotalPrice = (TextView) findViewById(R.id.ticket_order_total_price);
		
		View payButton = findViewById(R.id.ticket_order_pay);
		payButton.setVisibility(View.INVISIBLE);
	}
	
	private void fillViews(){
		Intent i = getIntent();
		// A missing extra falls back to 0 for both the order ID and the category.
		long orderID = i.getLongExtra("orderID", 0);
		int category = i.getIntExtra("category", 0);
		db = LocalTicketAndRouteDatabase.getInstance(this); 
		Cursor cursor = db.getRecord(category, orderID);
		
		// For an empty result the cursor is only closed, and the views keep the layout's text. A
		// null cursor skips both branches.
		if(cursor != null && cursor.getCount() <= 0){
			cursor.close();
		} else if(cursor != null){
			// A new cursor sits before its first row, so moving to it is required before any get
			// call. Only this first row is read.
			cursor.moveToFirst();
			
			int orderIDIndex = cursor.getColumnIndex("orderID");
			int nameIndex = cursor.getColumnIndex("name");
			int unitPriceIndex = cursor.getColumnIndex("unitPrice");
			int countIndex = cursor.getColumnIndex("count");
			int totalPriceIndex = cursor.getColumnIndex("total");
			int dealTimeIndex = cursor.getColumnIndex("time");
			int recipientPhoneIndex = cursor.getColumnIndex("phone");
			
			String orderId = cursor.getString(orderIDIndex);
			String dealTime = cursor.getString(dealTimeIndex);
			String name = cursor.getString(nameIndex);
			float unitPrice = cursor.getFloat(unitPriceIndex);
			int count = cursor.getInt(countIndex);
			float totalPrice = cursor.getFloat(totalPriceIndex);
			String phone = cursor.getString(recipientPhoneIndex);
			// Closed once every value has been copied into locals, so the view updates below do
			// not depend on the cursor.
			cursor.close();
			
			mOrderView.setText(orderId);
			mOrderBookTime.setText(dealTime);
			mOrderPhone.setText(phone);
			// For example, a total of 25 is shown as "￥25.0".
			mOrderTotalPrice.setText("￥" + totalPrice);
			
		}
	}

}
