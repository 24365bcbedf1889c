/*
 * Fetches the logged-in user's records of obtained and consumed amounts from a web service and
 * lists them. onCreate binds the views, reads the user name and id from the "account" preferences,
 * then sends a signed XML request whose header and body are built from those values. The reply
 * arrives in onWebServiceCallback under REQUEST_GET_ASSETS_INFO, is parsed by GetAssetsXmlParser
 * and, for info type 2, is handed to MyAdapter. Depending on the result, either the list or the
 * empty view is shown.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

/**
 * 北京乐游-我的账户-领取和消费记录
 * @see BaseListActivity
 */
public class CarefreeCoin extends BaseListActivity {
	public static final String TAG = "CarefreeCoin";
	
	/**
	 * Request code passed to startWebServiceRequest and matched in onWebServiceCallback to route
	 * the reply; replies under any other code are ignored.
	 */
	private static final int REQUEST_GET_ASSETS_INFO = 100;

	private LinearLayout mActionbarLeftLayout;
	private ListView mListView;
	private View mEmptyView;
	private MyAdapter mAdapter;
	
	/**
	 * Loaded from preferences before any request is built; userName also enters the request
	 * signature.
	 */
	private String userName;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carefreecoin_list_layout);
		
		// initViews must run first because the callback writes to mListView, mEmptyView and
		// mAdapter. getLogedUserInfo must come before the request because the header and body read
		// userName and userId.
		initViews();
		getLogedUserInfo();
		
		// Type 2 is the only info type the callback renders; a reply with another type leaves the
		// views as they are.
		buildGetAssetsInfo(2);
	}
	
	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_ASSETS_INFO:
			XmlParser parser = new GetAssetsXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			
			// A failed parse result hides the list and shows the empty view.
			if (!result.isSuccess) {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				
				return;
			}
			
			// Only the first parsed element is used, cast to UserAssetsInfo. If the data list is
			// empty nothing changes, so the views keep their layout visibility.
			ArrayList<Object> data = parser.getData();
			if (data.size() > 0) {
				UserAssetsInfo assetsInfo = (UserAssetsInfo) data.get(0);
				UserAssetsInfo.BaseInfo assetsBaseInfo = assetsInfo.mBaseInfo;
				
				if (assetsInfo != null && assetsBaseInfo != null) {
					switch (assetsBaseInfo.infoType) {
					case 2:
						// The adapter data is replaced only when there are records; an empty
						// detail list shows the empty view instead.
						if (assetsInfo.mAssetsDetailList.size() > 0) {
							mAdapter.setData(assetsInfo.mAssetsDetailList);
							mEmptyView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							mEmptyView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						break;
		
					default:
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(getResources().getString(R.string.carefreecoin_activity_title));

		ImageView actionbarRightIcon = (ImageView) findViewById(R.id.action_bar_right_image);
		actionbarRightIcon.setVisibility(View.INVISIBLE);

		mActionbarLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		mActionbarLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarefreeCoin.this.finish();
			}
		});

		mListView = (ListView) findViewById(android.R.id.list);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);

		mEmptyView = findViewById(R.id.empty_view);
	}
	
	/**
	 * 获取存储在sharedperference中的已登录用户的信息
	 */
	private void getLogedUserInfo() {
		SharedPreferences preference = getSharedPreferences("account",Context.MODE_PRIVATE);

		// Both keys default to an empty string, so a user with no saved login still produces a
		// request, with an empty name and id.
		userName = preference.getString("name", "");
		userId = preference.getString("userID", "");
	}
	
	/**
	 * 组装带封装帧头的请求领取和消费记录的XML文档
	 * @return 封装帧头的请求领取和消费记录的XML文档
	 */
	private String buildGetAssetsInfoHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		// The same timestamp string goes into both the header and the signed data, so the two
		// match.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		xmlHeader.setTimeStamp(timeStamp);
		// The signed data is a fixed prefix, then the timestamp, then the user name; for timestamp
		// 1000 and user "a" it ends in "1000a".
		String signData = "<SIGN_KEY>updateproduct201205251650496659000" + timeStamp + userName;
		String sign = XmlRequestUtil.createSign(signData);
		
		String requestXmlHeader = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		return requestXmlHeader;
	}
	
	private String buildGetAssetsInfoBody(int type) {
		AssetsInfo assets = new AssetsInfo();
		assets.setUserName(userName);
		assets.setUserId(userId);
		// Always requests page 1; no other page is asked for here.
		assets.setPageNo(1);
		assets.setInfoType(type);
		return XmlRequestUtil.buildAssetsBody(assets);
	}
	
	public void buildGetAssetsInfo(int type) {
		Log.d(TAG, "[testGetAssetsInfo]");
		String header = buildGetAssetsInfoHeader();
		String body = buildGetAssetsInfoBody(type);
		
		// Wraps the header and body into one request document, which is sent as the parameter of
		// the getAssetsInfo call. The reply returns through onWebServiceCallback with
		// REQUEST_GET_ASSETS_INFO.
		String param = XmlRequestUtil.buildRequestXml(header, body);
		
		startWebServiceRequest("http://service.example/api/", "getAssetsInfo",
				"http://service.example/api/server.php?wsdl", param, true, REQUEST_GET_ASSETS_INFO);
	}

	/**
	 * Renders UserAssetsInfo.CYBDetail items as rows. getView reads items through the outer
	 * mAdapter field, which refers to this same adapter once initViews has run.
	 */
	private class MyAdapter extends BaseListAdapter {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object itemObj = mAdapter.getItem(position);

			if (itemObj instanceof UserAssetsInfo.CYBDetail) {
				UserAssetsInfo.CYBDetail data = (UserAssetsInfo.CYBDetail) itemObj;
				ViewHolder holder;
				
				// On first use, inflates the row and caches its four text views in a ViewHolder
				// set as the tag; recycled rows reuse that tag instead of looking the views up
				// again.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.carefreecoin_list_item_layout, null);
					holder = new ViewHolder();
					convertView.setTag(holder);
					
					holder.timeView = (TextView) convertView.findViewById(R.id.time);
					holder.operationLabelView = (TextView) convertView.findViewById(R.id.operation_label);
					holder.operationView = (TextView) convertView.findViewById(R.id.operation);
					holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.timeView.setText(data.chgDate);
				// A positive getCyb shows as obtained. Otherwise a negative useCyb shows as
				// consumed with its absolute value, so -30 shows 30. If neither holds, the label
				// and amount are cleared.
				if (data.getCyb > 0) {
					holder.operationLabelView.setText(R.string.carefreecoin_obtain_label);
					holder.operationView.setText(String.valueOf(data.getCyb));
				} else if (data.useCyb < 0) {
					holder.operationLabelView.setText(R.string.carefreecoin_consume_label);
					holder.operationView.setText(String.valueOf(Math.abs(data.useCyb)));
				} else {
					holder.operationLabelView.setText("");
					holder.operationView.setText("");
				}
				
				holder.descriptionView.setText(data.desc);
				
				return convertView;
			}

			// Items of any other type produce no row view.
			return null;
		}
	}

	private class ViewHolder {
		public TextView timeView;
		public TextView operationLabelView;
		public TextView operationView;
		public TextView descriptionView;
	}
}
