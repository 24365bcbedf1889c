/*
 * Shows the signed-in user's remote orders in one list with two tabs: the left tab asks the server
 * for order type 1 (unpaid) and the right tab for type 2 (all). Each tab keeps its own cached list
 * and page counter, and both share one adapter that selectTab rebinds to the chosen tab's list.
 * getOrderFromServer builds a signed XML request from the stored account and passes the order type
 * as the request code. onWebServiceCallback uses that code to route the parsed orders to the right
 * list, advance that tab's page and update the footer or empty view. loadMoreDate requests the
 * current tab's next page.
 */
package cn.solderix.android.bjly.activity.remoteorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.TicketRouteOrderAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.RemoteOrder;
import cn.solderix.android.bjly.protocol.xml.OrderXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.FooterView;

import java.util.ArrayList;

/**
 * 景点门票行程预定订单列表
 */
public class RemoteTicketAndRouteOrderAcitivty extends BaseListActivity implements View.OnClickListener {

	private static final String TAG = "RemoteTicketAndRouteOrderAcitivty";

	/**
	 * 未付款
	 */
	private static final int ORDER_TYPE_UNPAY = 1;

	/**
	 * 全部
	 */
	private static final int ORDER_TYPE_ALL = 2;

	private View tabLeft, tabRight;
	private static final int TAB_LEFT = 0;
	private static final int TAB_RIGHT = 1;
	private ProgressBar loadingProgressBar;
	private TextView clickLoadmore;
	private ListView mListView;
	private FooterView mFooterView;
	private TicketRouteOrderAdapter mOrderAdapter;
	private LinearLayout mEmptyView;

	private int mCurrentUnpayPageMax;
	private int mCurrentAllPageMax;
	/**
	 * Page counters start at 1 and only advance after a successful, non-empty response, so a
	 * failed or empty reply leaves the next request asking for the same page.
	 */
	private int currentUnpayPage = 1;
	private int currentAllPage = 1;

	/**
	 * Decides which list the adapter shows and which order type getOrderFromServer requests.
	 */
	private int mSelectedTab = TAB_LEFT;
	/**
	 * Per-tab caches survive tab switches; each response is appended and nothing here clears them.
	 */
	private ArrayList<RemoteOrder> mUnPayOrderList = new ArrayList<RemoteOrder>();
	private ArrayList<RemoteOrder> mAllOrderList = new ArrayList<RemoteOrder>();

	private static final int REQUEST_QUERY_ORDER = 3;

	private int pageSize = 30;
	private boolean isUnpayPage = false;
	private boolean isAllPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_ticket_route_order_list_view);
		initView();
	}

	private void initView() {

		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		leftLayout.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.account_mall_order);

		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);

		tabLeft = findViewById(R.id.tab_left);
		tabRight = findViewById(R.id.tab_right);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		mListView = getListView();

		// The footer starts hidden and selectTab hides it again on every switch; only the
		// callback's showPrompt calls change it afterwards.
		mFooterView = (FooterView)getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);

		mOrderAdapter = new TicketRouteOrderAdapter(this, mListView);
		mListView.setAdapter(mOrderAdapter);
	
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added, so positions at or past the adapter count can only be the
				// footer row, which has no order behind it.
				if (position >= mOrderAdapter.getCount()) {
					return;
				}

				RemoteOrder order = (RemoteOrder) mOrderAdapter.getItem(position);

				Intent i = new Intent(RemoteTicketAndRouteOrderAcitivty.this, RemoteTicketAndRouteOrderDetailActivity.class);

				i.putExtra("orderID", order.orderId);
				// The user id is read again from the account preferences at click time, falling
				// back to an empty string.
				SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
				String userID = preference.getString("userID", "");
				i.putExtra("userID", userID);

				startActivity(i);
			}
		});

		mEmptyView = (LinearLayout)findViewById(R.id.empty_view);
		// The left tab is selected first, so the first request is for unpaid orders.
		selectTab(mSelectedTab);
	}

	private void selectTab(int index) {

		this.mSelectedTab = index;
		if (index == TAB_LEFT) {

			tabRight.setSelected(false);
			tabLeft.setSelected(true);
			mFooterView.setVisibility(View.GONE);

			mOrderAdapter.setTicketList(mUnPayOrderList);
			// An empty list counts as not yet loaded, so a tab whose server reply had no orders
			// fetches again each time it is selected.
			if (mUnPayOrderList.size() == 0) {
				getOrderFromServer(true);
			}

		} else if (index == TAB_RIGHT) {
			tabRight.setSelected(true);
			tabLeft.setSelected(false);
			mFooterView.setVisibility(View.GONE);

			mOrderAdapter.setTicketList(mAllOrderList);
			if (mAllOrderList.size() == 0) {
				getOrderFromServer(true);
			}
		}
	}

	private void getOrderFromServer(boolean isShowDialog) {

		SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
		String userID = preference.getString("userID", "");
		String userName = preference.getString("name", "");

		// Stays 0 when the stored id is empty or not numeric, because Integer.valueOf throws and
		// the exception is swallowed.
		int id = 0;
		try {
			id = Integer.valueOf(userID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Seconds since the epoch; the same string goes into the header and into the sign input,
		// so both refer to the same moment.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);

		// The sign input is the constant prefix followed by the timestamp and then the numeric id,
		// so a missing account signs with id 0.
		String signed = XmlRequestUtil.createSign("SIGN_SECRET_PLACEHOLDER" + timestamp + id);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);

		// The request code equals the order type, which is how onWebServiceCallback knows which
		// tab's list a reply belongs to.
		if (mSelectedTab == TAB_LEFT) {
			String body = XmlRequestUtil.buildRequetUserOrderListXml(id, userName, ORDER_TYPE_UNPAY, currentUnpayPage);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			startWebServiceRequest("http://orders.example/api/", "userOrderList2", "http://orders.example/api/server.php?wsdl", requestXml, isShowDialog, ORDER_TYPE_UNPAY);
		} else {
			String body = XmlRequestUtil.buildRequetUserOrderListXml(id, userName, ORDER_TYPE_ALL, currentAllPage);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			startWebServiceRequest("http://orders.example/api/", "userOrderList2", "http://orders.example/api/server.php?wsdl", requestXml, isShowDialog, ORDER_TYPE_ALL);
		}

	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		OrderXmlParser parser = new OrderXmlParser();
		parser.parse(resultXml);
		XmlResult result = parser.getResult();

		switch (requestCode) {
		case ORDER_TYPE_UNPAY:
			if (result.isSuccess) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ArrayList<RemoteOrder> orderList = parser.getRemoteOrderList();
				// The page flag is stored before the list is checked, so an empty reply still
				// updates it.
				this.isUnpayPage = parser.getIsPage();	
				if (orderList != null && orderList.size() > 0) {	
					mUnPayOrderList.addAll(orderList);
					// A reply that arrives after the user switched tabs is only cached. Page 1
					// rebinds the whole list, and later pages append just the new batch to the
					// adapter.
					if (mSelectedTab != TAB_LEFT) {
						// 当前显示其他标签页，数据在切换回来时显示
					} else if (currentUnpayPage == 1) {
						mOrderAdapter.notifyDataSetChanged();
						mOrderAdapter.setTicketList(mUnPayOrderList);
					} else {
						mOrderAdapter.addTicketList(orderList);
					}
					
					// For example, after page 1 succeeds the counter becomes 2, so the next
					// loadMoreDate asks for page 2.
					this.currentUnpayPage++;
					
					// Shows prompt 0 when the parser's page flag is set, otherwise prompt 2.
					if (true == isUnpayPage) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
					
				} 
			} else {
				// A failure on the first page replaces the list with the empty view. A failure on
				// a later page keeps the loaded rows and only shows prompt 2.
				if (currentUnpayPage == 1) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mFooterView.showPrompt(2);
				}
			}
			break;

		case ORDER_TYPE_ALL:
			// Same flow as the unpaid case, using the all-orders list, counter and page flag.
			if (result.isSuccess) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ArrayList<RemoteOrder> orderList = parser.getRemoteOrderList();
				this.isAllPage = parser.getIsPage();
				if (orderList != null && orderList.size() > 0) {
					mAllOrderList.addAll(orderList);
					if (mSelectedTab != TAB_RIGHT) {
						// 当前显示其他标签页，数据在切换回来时显示
					} else if (currentAllPage == 1) {
						mOrderAdapter.notifyDataSetChanged();
						mOrderAdapter.setTicketList(mAllOrderList);
					} else {
						mOrderAdapter.addTicketList(orderList);
					}
					
					this.currentAllPage++;
					
					if (true == isAllPage) {
						mFooterView.showPrompt(0);
					} else {	
						mFooterView.showPrompt(2);
					}
	
				}
			} else {
				if (currentAllPage == 1) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mFooterView.showPrompt(2);
				}	
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab_left:
			selectTab(TAB_LEFT);
			break;

		case R.id.tab_right:
			selectTab(TAB_RIGHT);
			break;
		case R.id.action_bar_left:
			finish();
			break;
		}
	}

	@Override
	protected void loadMoreDate() {
		getOrderFromServer(false);	
	}
}
