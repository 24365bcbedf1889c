/*
 * Shows a user's accommodation orders in two tabs, unpaid and all, each with its own accumulated
 * list, page counter and has-next flag, while one adapter and footer are shared. Selecting a tab
 * binds that tab's list to the adapter and fetches a page only when the list is empty.
 * getOrderFromServer builds a signed XML request from the account preferences and the selected
 * tab's page, tagging it with the order type. onWebServiceCallback routes the parsed response by
 * that tag, appends rows, advances the page and updates the footer. loadMoreDate asks for the next
 * page of whichever tab is selected.
 */
package cn.solderix.android.bjly.activity.remoteorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.TicketRouteOrderAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.RemoteOrder;
import cn.solderix.android.bjly.protocol.xml.AccommodationOrderXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.FooterView;

import java.util.ArrayList;

public class AccomodationOrderAcitivty extends BaseListActivity implements View.OnClickListener {
	private static final String TAG = "AccomodationOrderAcitivty";
	private View tabLeft;
	private View tabRight;
	private int currentUnpayPage = 1; // 待付款的当前页
	private int currentAllPage = 1; // 全部预订单的当前页
	/**
	 * Decides both which list the adapter shows and which order type and page getOrderFromServer
	 * requests; starts on the unpaid tab.
	 */
	private int mSelectedTab = TAB_LEFT;
	private static final int TAB_LEFT = 0, TAB_RIGHT = 1;
	private TicketRouteOrderAdapter mOrderAdapter;
	/**
	 * Holds every page fetched so far for the unpaid tab; it is cleared nowhere, so rows only grow
	 * while the activity lives.
	 */
	private ArrayList<RemoteOrder> mUnPayOrderList = new ArrayList<RemoteOrder>();
	private ArrayList<RemoteOrder> mAllOrderList = new ArrayList<RemoteOrder>();
	private ListView mListView;
	private LinearLayout mEmptyView;
	private FooterView mFooterView;
	private int pageSize = 30;
	private TextView clickLoadmore;
	private ProgressBar loadingProgressBar;
	/**
	 * Set from parser.getIsPage() after each non-empty successful page; true leads to
	 * showPrompt(0), false to showPrompt(2).
	 */
	private boolean isUnpayPage = false;// 判断接口是否还有下一页
	private boolean isAllPage = false;// 判断接口是否还有下一页
	private int mCurrentAllPageMax;
	private int mCurrentUnpayPageMax;

	/**
	 * Sent in the request body as the order type and reused as the request code, so the callback
	 * can tell which tab a response belongs to.
	 */
	private static final int ORDER_TYPE_UNPAY = 1;
	private static final int ORDER_TYPE_ALL = 2;

	private static final int REQUEST_QUERY_ORDER = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accommodation_order_list_view);
		initView();
	}

	private void initView() {
		ImageView leftIcon = (ImageView) findViewById(R.id.title_left_button);
		leftIcon.setImageResource(R.drawable.ic_back);
		leftIcon.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(R.string.account_accomodation_order);

		tabLeft = findViewById(R.id.tab_left);
		tabRight = findViewById(R.id.tab_right);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		mListView = getListView();
		// The footer starts hidden and is added before setAdapter, so the ListView includes it
		// when it wraps the adapter.
		mFooterView = (FooterView) getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		mOrderAdapter = new TicketRouteOrderAdapter(this, mListView);
		mListView.setAdapter(mOrderAdapter);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.line_seperator));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemoteOrder order = (RemoteOrder) mOrderAdapter.getItem(position);
				Intent i = new Intent(AccomodationOrderAcitivty.this, AccomodationOrderDetailActivity.class);
				i.putExtra("orderID", order.orderId);
				// userID is read from the "account" preferences at click time, falling back to an
				// empty string.
				String userID = getSharedPreferences("account", MODE_PRIVATE).getString("userID", "");
				i.putExtra("userID", userID);
				startActivity(i);
			}
		});

		mEmptyView = (LinearLayout) findViewById(R.id.empty_view);

		// 刷新数据
		selectTab(mSelectedTab);

	}

	/**
	 * Each switch hides the footer; a request with a dialog is made only if the tab's list is
	 * still empty, so a tab whose earlier pages returned no rows refetches on every selection.
	 */
	private void selectTab(int index) {
		mSelectedTab = index;

		if (index == TAB_LEFT) {
			tabRight.setSelected(false);
			tabLeft.setSelected(true);
			mFooterView.setVisibility(View.GONE);

			mOrderAdapter.setTicketList(mUnPayOrderList);
			if (mUnPayOrderList.size() == 0) {
				// 刷新数据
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

		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		String userID = preference.getString("userID", "");
		String userName = preference.getString("name", "");
		// id stays 0 when userID is missing or not numeric, since Integer.valueOf("") throws and
		// the exception is caught.
		int id = 0;
		try {
			id = Integer.valueOf(userID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 生成签名
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);

		String signOriStr = "SIGN_SECRET_PLACEHOLDER" + timestamp + id;
		String sign = XmlRequestUtil.createSign(signOriStr);

		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);

		// Uses the selected tab's page counter, which starts at 1 and advances only in the
		// callback.
		if (mSelectedTab == TAB_LEFT) {
			// 待付款
			String body = XmlRequestUtil.buildRequetUserOrderListXml(id, userName, ORDER_TYPE_UNPAY, currentUnpayPage);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			startWebServiceRequest("http://orders.example/api/", "hotelOrderList", "http://orders.example/api/visitbjServer.php?wsdl", requestXml, isShowDialog, ORDER_TYPE_UNPAY);
		} else {
			// 所有预订单
			String body = XmlRequestUtil.buildRequetUserOrderListXml(id, userName, ORDER_TYPE_ALL, currentAllPage);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			startWebServiceRequest("http://orders.example/api/", "hotelOrderList", "http://orders.example/api/visitbjServer.php?wsdl", requestXml, isShowDialog, ORDER_TYPE_ALL);
		}
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		AccommodationOrderXmlParser parser = new AccommodationOrderXmlParser();
		parser.parse(resultXml);
		XmlResult result = parser.getResult();
		// Switches on requestCode rather than mSelectedTab because the user may change tabs while
		// a request is in flight; rows for a hidden tab are stored and shown when selectTab
		// rebinds that list.
		switch (requestCode) {
			case ORDER_TYPE_UNPAY :
				if (!result.isSuccess) {
					// A failure on page 1 replaces the list with the empty view; on later pages
					// the loaded rows stay and only the footer prompt changes.
					if (currentUnpayPage == 1) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mFooterView.showPrompt(2);
					}
					break;
				}

				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ArrayList<RemoteOrder> orderList = parser.getRemoteOrderList();
				isUnpayPage = parser.getIsPage();
				// A successful but empty response leaves the page counter and footer untouched, so
				// the next load asks for the same page again.
				if (orderList != null && orderList.size() > 0) {
					mUnPayOrderList.addAll(orderList);

					if (mSelectedTab != TAB_LEFT) {
						// 当前显示其他标签页，数据在切换回来时显示
					} else if (currentUnpayPage == 1) {
						mOrderAdapter.notifyDataSetChanged();
						mOrderAdapter.setTicketList(mUnPayOrderList);
					} else {
						mOrderAdapter.addTicketList(orderList);
					}
					// Advanced only after rows arrive, so a failed or empty fetch retries the same
					// page.
					currentUnpayPage += 1;

					if (true == isUnpayPage) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}

				}
				break;
			case ORDER_TYPE_ALL :
				// Mirrors the unpaid branch using currentAllPage, isAllPage, mAllOrderList and
				// TAB_RIGHT.
				if (!result.isSuccess) {
					if (currentAllPage == 1) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mFooterView.showPrompt(2);
					}
					break;
				}

				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ArrayList<RemoteOrder> orderList1 = parser.getRemoteOrderList();
				isAllPage = parser.getIsPage();
				if (orderList1 != null && orderList1.size() > 0) {
					mAllOrderList.addAll(orderList1);

					if (mSelectedTab != TAB_RIGHT) {
						// 当前显示其他标签页，数据在切换回来时显示
					} else if (currentAllPage == 1) {
						mOrderAdapter.notifyDataSetChanged();
						mOrderAdapter.setTicketList(mAllOrderList);
					} else {
						mOrderAdapter.addTicketList(orderList1);
					}
					currentAllPage += 1;
					if (true == isAllPage) {
						mFooterView.showPrompt(0);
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

			case R.id.tab_left :
				selectTab(TAB_LEFT);
				break;
			case R.id.tab_right :
				selectTab(TAB_RIGHT);
				break;
			case R.id.title_left_button :
				finish();
				break;
		}

	}

	@Override
	protected void loadMoreDate() {
		getOrderFromServer(false);
	}

}
