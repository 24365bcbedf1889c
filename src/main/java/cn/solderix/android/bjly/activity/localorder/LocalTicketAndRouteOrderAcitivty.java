/*
 * Lists the ticket and route orders of category 0 that are stored in the local order database, and
 * opens the detail screen for an order when its row is tapped. A cursor adapter supplies the rows
 * and caches each row's text views in a holder attached to the row view. A content observer is
 * registered on the database's URI. On each change it queries again, swaps in the new cursor, and
 * switches between the list and an empty placeholder. The observer is unregistered in onDestroy.
 */
package cn.solderix.android.bjly.activity.localorder;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.database.LocalTicketAndRouteDatabase;

public class LocalTicketAndRouteOrderAcitivty extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "LocalTicketAndRouteOrderAcitivty";
	
	private ListView allOrderView;//entire order list
	private View mEmptyView;
	private LocalTicketAndRouteDatabase db;
	private MyAdapter myAdapter;
	private DataObserver mDataObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_route_order_list_view);
		init();
	}

	/**
	 * Must run after setContentView, since every lookup here reads that layout.
	 */
	private void init(){
		mEmptyView = findViewById(R.id.empty_view);
		
		ImageView leftIcon = (ImageView) findViewById(R.id.title_left_button);
		leftIcon.setImageResource(R.drawable.ic_back);
		leftIcon.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(getResources().getString(R.string.anonymous_local_order));
		ImageView rightIcon = (ImageView) findViewById(R.id.title_right_button);
		rightIcon.setVisibility(View.INVISIBLE);
		
		allOrderView = (ListView) findViewById(R.id.all_order);
		allOrderView.setCacheColorHint(getResources().getColor(android.R.color.white));
		allOrderView.setVerticalScrollBarEnabled(false);
		db = LocalTicketAndRouteDatabase.getInstance(this);
		// Queries category 0, the same category this screen passes to the detail screen.
		Cursor cursor = db.select(0);
		
		// Only the empty case changes visibility here, otherwise the layout's initial visibility
		// stands. The adapter is still created on an empty or null cursor, so the observer can
		// fill it later.
		if(cursor == null || cursor.getCount() == 0){
			allOrderView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		
		myAdapter = new MyAdapter(this,cursor);
		allOrderView.setAdapter(myAdapter);
		allOrderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The order ID is read back from the row's displayed text, not from the row id
				// given to the listener. Long.valueOf throws if that text is not a number.
				ViewHolder holder = (ViewHolder)view.getTag();
				long orderID = Long.valueOf(holder.orderID.getText().toString());
				Intent i = new Intent(LocalTicketAndRouteOrderAcitivty.this,LocalTicketAndRouteOrderDetailAcitivty.class);
				i.putExtra("catetory", 0);
				i.putExtra("orderID", orderID);
				startActivity(i);
			}
		});
		
		// The Handler is created on the main thread, so onChange runs there and may touch the
		// views directly.
		mDataObserver = new DataObserver(new Handler());
		// Passing true also reports changes at URIs below this one, not only the exact URI.
		getContentResolver().registerContentObserver(
				Uri.parse(LocalTicketAndRouteDatabase.uri), true,
				mDataObserver);
		
	}
	
	@Override
	protected void onDestroy() {
		// Guards against onDestroy being reached before init assigned the observer.
		if(mDataObserver != null){
			getContentResolver().unregisterContentObserver(mDataObserver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_button:
			finish();
			break;	
		}
	}
	
	private final class DataObserver extends ContentObserver{
		public DataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// changeCursor closes the previous cursor, so each change leaves only the newest query
			// open.
			Cursor cursor = db.select(0);
			myAdapter.changeCursor(cursor);
			if(cursor == null || cursor.getCount() == 0){
				allOrderView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}else{
				allOrderView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * newView inflates a row and attaches a ViewHolder. bindView reuses that holder to fill the
	 * row from the cursor's current position.
	 */
	private class MyAdapter extends CursorAdapter{
		private LayoutInflater mInflater = null;
		
		public MyAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Column indices are looked up on every bind, and getColumnIndex returns -1 for a
			// column the query does not contain.
			int orderIDIndex = cursor.getColumnIndex("orderID");
			int nameIndex = cursor.getColumnIndex("name");
			int totalPriceIndex = cursor.getColumnIndex("total");
			int dealTimeIndex = cursor.getColumnIndex("time");
			
			holder.name.setText(cursor.getString(nameIndex));
			holder.orderID.setText(cursor.getString(orderIDIndex));
			// The float is appended directly, so a total of 12 shows as "¥12.0" and 12.5 as
			// "¥12.5".
			holder.total_price.setText("¥" + cursor.getFloat(totalPriceIndex));
			holder.deal_time.setText(cursor.getString(dealTimeIndex));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.local_ticket_route_order_item_view, null);
			ViewHolder holder = new ViewHolder();
			holder.orderID = (TextView) view.findViewById(R.id.order_ID);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.total_price = (TextView) view.findViewById(R.id.total_price);
			holder.deal_time = (TextView) view.findViewById(R.id.deal_time);
			view.setTag(holder);
			return view;
		}
		
	}
	
	
	/**
	 * Holds the row's text views so bindView avoids findViewById on every bind. onItemClick reads
	 * orderID from it.
	 */
	private class ViewHolder{
		TextView orderID;
		TextView name;
		TextView total_price;
		TextView deal_time;
	}
	
}
