/*
 * Shows the signed-in account's prizes in a list that it fetches from a SOAP web service. On every
 * resume it reloads the account name and id from the "account" preferences and goes back to page
 * 1. It then sends a request whose header signature and body both carry that name and page number.
 * The base activity hands the reply to onWebServiceCallback under request code 100, where the
 * first parsed PrizeInfo fills the adapter and moves mPageNum past the page that came back.
 * PrizeAdapter draws each PrizeInfo.Prize through a ViewHolder kept in the row's tag.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.UserPrize;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.PrizeInfo;
import cn.solderix.android.bjly.protocol.xml.UserPrizeXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

public class UserPrizeListActivity extends BaseListActivity {
	
	private static final String TAG = "UserPrizeListActivity";
	/**
	 * Passed to startWebServiceRequest and matched in onWebServiceCallback so the reply reaches
	 * the right branch.
	 */
	private static final int REQUEST_USER_PRIZE_LIST = 100;
	private ListView mListView;
	private PrizeAdapter mAdapter;
	/**
	 * Starts at 1. After a successful reply it becomes the returned pageNo plus one, so a reply
	 * for page 3 leaves it at 4.
	 */
	private int mPageNum=1;
	private String mUserId;
	private String mUserName;
	private LinearLayout emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, because initViews looks up the action bar,
		// the list and the empty view inside it.
		setContentView(R.layout.user_prize_list_layout);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The account values must be loaded before the request, because the signature and the body
		// both use mUserName, mUserId and mPageNum. This runs on every resume, so every resume
		// asks for the first page again.
		getUserInfo();
		mPageNum = 1;
		getPrizeList();
	}
	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_USER_PRIZE_LIST:
			UserPrizeXmlParser parser = new UserPrizeXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			if (result.isSuccess) {
				// Only the first element of the parsed data is read, and it is cast to PrizeInfo.
				PrizeInfo userPrize = (PrizeInfo) parser.getData().get(0);
				if(userPrize != null){
					this.mPageNum = userPrize.pageNo+1;
					mAdapter.setData(userPrize.prizes);
					emptyView.setVisibility(View.GONE);
				}
				
			}else {
				// The empty view is shown only when the request fails. A successful response hides
				// it.
				emptyView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	private void getUserInfo(){
		// The current field values serve as defaults, so a key that is absent keeps whatever was
		// loaded before. On the first load that value is null.
		SharedPreferences preference = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		mUserName = preference.getString("name",
				mUserName);
		mUserId = preference.getString("userID", mUserId);
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.action_bar_title)).setText(getTitle());
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		LinearLayout mActionbarLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		mActionbarLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserPrizeListActivity.this.finish();
			}
		});

		mListView = getListView();
		
		// The adapter is attached to the list once here, and replies later reach it only through
		// setData.
		mAdapter = new PrizeAdapter(UserPrizeListActivity.this);
		mListView.setAdapter(mAdapter);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
	}
	
	private String buildPrizeHeader() {
		XmlHeader xmlHeader = new XmlHeader();

		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		// The time is in whole seconds. The same string goes into the header and into the signed
		// text, so both use one value.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timestamp);

		// The signed text joins a fixed key prefix, the message id, the partner code, the
		// timestamp, mPageNum and mUserName, in that order. mPageNum and mUserName must therefore
		// be set before the header is built.
		String signStr = "YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000"
				+ timestamp + String.valueOf(mPageNum) + mUserName;
		String sign = XmlRequestUtil.createSign(signStr);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		return header;
	}
	
	private String buildPrizeBody(){
		UserPrize userPrize = new UserPrize();
		userPrize.userId = this.mUserId;
		userPrize.userName = this.mUserName;
		userPrize.pageNo = this.mPageNum;
		return XmlRequestUtil.buildPrizeBody(userPrize);
	}
	
	private void getPrizeList(){

		String header = buildPrizeHeader();
		String body = buildPrizeBody();
		// The header and body are wrapped into one request envelope. The base activity sends it to
		// the given namespace, method and WSDL address and answers through onWebServiceCallback.
		String soapXml = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://service.example/api/","userPrizeList",
				"http://service.example/api/server.php?wsdl", soapXml, true,
				REQUEST_USER_PRIZE_LIST);
		
	}
	
	private class PrizeAdapter extends BaseListAdapter{
		
		public PrizeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Items are cast to PrizeInfo.Prize, which matches the prizes list passed to setData
			// from the reply.
			PrizeInfo.Prize taskInfo = (PrizeInfo.Prize) this.getItem(position);

			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Its three TextViews are
			// cached in a ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_prize_list_item, null);
				holder.mNameView = (TextView) convertView
						.findViewById(R.id.prizeTitle);
				holder.mTimeView = (TextView) convertView
						.findViewById(R.id.prizeGetTime);
				holder.mStatusView = (TextView) convertView
						.findViewById(R.id.prizeGetStatus);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mNameView.setText(taskInfo.prizeName);
			holder.mTimeView.setText(taskInfo.getTime);
			// isGrant chooses between the granted and not-granted string resources.
			if(taskInfo.isGrant){
				holder.mStatusView.setText(R.string.prize_granted);
			}else{
				holder.mStatusView.setText(R.string.prize_not_granted);
			}

			return convertView;
		}
	}
	
	
	private class ViewHolder {
		public TextView mNameView;
		public TextView mTimeView;
		public TextView mStatusView;
	}

}
