/*
 * Shows the records of a UserAssetsInfo passed in by the starting Intent under the "DATA" extra,
 * without making any request of its own. onCreate creates the adapter and reads the extra, then
 * initViews binds the action bar and list and either fills the adapter or shows the empty view.
 * Each row is a UserAssetsInfo.ZHYEDetail showing its time, type, charged and used amounts and
 * description. Tapping the left action bar item closes the screen.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;

/**
 * 北京乐游-我的账户-消费记录
 * @see BaseListActivity
 */
public class ExpenseRecordActivity extends BaseListActivity implements View.OnClickListener {
	private static final String TAG = "ExpenseRecordActivity";
	private LinearLayout titleLeftView;
	private TextView titleContentView;
	private ImageView titleRightView;
	
	private ExpenseRecordAdapter mAdapter;
	private ListView mListView;
	private View emptyView;
	
	/**
	 * Replaced in getIntentData by the object taken from the Intent.
	 */
	private UserAssetsInfo mAssetsInfo = new UserAssetsInfo();
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.expense_record_layout);
		
		// Created before initViews, which attaches it to the list and fills it.
		mAdapter = new ExpenseRecordAdapter(this);
		
		// Must run before initViews, which reads the detail list of mAssetsInfo.
		getIntentData();
		initViews();
	}
	
	/**
	 * 获取上一个activity中传递过来的数据
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		mAssetsInfo = (UserAssetsInfo) intent.getSerializableExtra("DATA");
	}
	
	private void initViews() {
		titleLeftView = (LinearLayout) findViewById(R.id.action_bar_left);
		titleLeftView.setOnClickListener(this);
		
		titleContentView = (TextView) findViewById(R.id.action_bar_title);
		titleContentView.setText(getResources().getString(R.string.expense_record_activity_title));
		
		titleRightView = (ImageView) findViewById(R.id.action_bar_right_image);
		titleRightView.setVisibility(View.INVISIBLE);
		
		mListView = getListView();
		mListView.setAdapter(mAdapter);
		
		emptyView = findViewById(R.id.empty_view);
		
		int count = mAssetsInfo.mAssetsDetailList.size();
		
		// With records, the empty view is hidden and the list keeps its layout visibility; with
		// none, the list is hidden and the empty view is shown.
		if (count > 0) {
			emptyView.setVisibility(View.GONE);
			
			mAdapter.setData(mAssetsInfo.mAssetsDetailList);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class ExpenseRecordAdapter extends BaseListAdapter {
		/**
		 * Kept so getView can inflate row layouts.
		 */
		private Context context;
		
		public ExpenseRecordAdapter(Context context) {
			super(context);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new row inflates its layout and stores the five text views in a ViewHolder tag; a
			// recycled row reuses that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.expense_record_item_layout, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.typeView = (TextView) convertView.findViewById(R.id.type);
				holder.chargeView = (TextView) convertView.findViewById(R.id.charge_money);
				holder.useView = (TextView) convertView.findViewById(R.id.use_money);
				holder.detailView = (TextView) convertView.findViewById(R.id.detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every item is cast to ZHYEDetail, so the data set here must contain only that type.
			UserAssetsInfo.ZHYEDetail data = (UserAssetsInfo.ZHYEDetail) this.getItem(position);
			
			holder.dateView.setText(data.chgTime);
			holder.typeView.setText(data.chgType);
			// Both the charged and the used amount appear on every row, as their unformatted
			// String.valueOf text.
			holder.chargeView.setText(String.valueOf(data.chgMoney));
			holder.useView.setText(String.valueOf(data.useMoney));
			holder.detailView.setText(data.desc);
			
			return convertView;
		}
	}
	
	private static class ViewHolder {
		private TextView dateView;
		private TextView typeView;
		private TextView chargeView;
		private TextView useView;
		private TextView detailView;
	}
}
