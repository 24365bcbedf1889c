/*
 * Lists activities fetched from a web service and leads the user from a list row to the order
 * screen. Every onResume and every pull-to-refresh calls submitEvent, and its reply reaches the
 * two-argument onWebServiceCallback, which fills EventAdapter or shows the empty view. In a row,
 * the button first expands the HTML description. Once expanded, for a logged-in user it calls
 * joinEvent, which requests the activity details and carries the tapped product along. The
 * three-argument callback gets that product back as callbackData. Coin-lottery products open
 * EventOrderActivity at once; others first fetch product info and open it from the
 * REQUEST_PRODUCT_INFO branch.
 */
package cn.solderix.android.bjly.activity.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.model.ActivityInfoRequest;
import cn.solderix.android.bjly.model.Event;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.net.URLImageGetter;
import cn.solderix.android.bjly.protocol.xml.ActivityDetailXmlParser;
import cn.solderix.android.bjly.protocol.xml.ActivitysXmlParser;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.PullToRefreshListView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 活动
 * 
 */
public class EventMainActivity extends BaseListActivity {
	public static final String TAG = "EventMainActivity";
	private TextView titleContentView;
	private PullToRefreshListView mListView;
	private EventAdapter mAdapter;
	private View mEmptyView;
	private LinearLayout titleLayout;

	private CustomLoadingDialog mLoadingDialog;

	/**
	 * Read from the ISSHOWTITLE extra. When false, the title bar is hidden and the loading dialog
	 * is built on getParent(), the activity hosting this one.
	 */
	private boolean isShowTitle = false;
	/**
	 * The OP_ and REQUEST_ codes pick the branch in onWebServiceCallback. REQUEST_CODE_LOGIN
	 * belongs to startActivityForResult, a separate code space.
	 */
	private static final int OP_GET_EVENTLIST = 100;
	private static final int OP_GET_EVENTDETAIL = 101;
	private static final int REQUEST_PRODUCT_INFO = 102;
	private static final int REQUEST_CODE_LOGIN = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_main_layout);
		initViews();

		// Must run after initViews, because titleLayout is needed below. It must also run before
		// the branch, because it sets isShowTitle.
		getIntentData();
		if (true == isShowTitle) {
			titleLayout.setVisibility(View.VISIBLE);
			mLoadingDialog = new CustomLoadingDialog(this, "", false);
		} else {
			titleLayout.setVisibility(View.GONE);
			mLoadingDialog = new CustomLoadingDialog(getParent(), "", false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every return to the screen. The dialog shown here is dismissed when
		// the OP_GET_EVENTLIST reply arrives.
		submitEvent();
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void getIntentData() {
		isShowTitle = getIntent().getBooleanExtra("ISSHOWTITLE", false);
	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		switch (requestCode) {
		case OP_GET_EVENTLIST:
			XmlParser parser = new ActivitysXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			// The dialog is dismissed whatever the outcome. A failed parse and an empty list both
			// lead to the same empty view.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (!result.isSuccess) {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				ArrayList<Object> data = parser.getData();
				if (data.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(data);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
			// Only pull-initiated loads leave the header in refreshing state, so loads from
			// onResume skip this step.
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode,
			Object callbackData) {
		// The cast runs for every request code. The callbackData is the Events.Product passed to
		// startWebServiceRequest by getActivityInfo or getProductInfoFromServer.
		final Events.Product callbackEvent = (Events.Product) callbackData;
		final String productSn = callbackEvent.productSn;
		switch (requestCode) {
		case OP_GET_EVENTDETAIL:
			XmlParser parser = new ActivityDetailXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			if (!result.isSuccess) {

				showToast(getString(R.string.event_get_detail_error));
				return;
			}
			ArrayList<Object> data = parser.getData();
			Events.Product product = null;
			// The detail reply can hold several products. The one whose productSn matches the
			// tapped item is kept; with no match the tap ends silently.
			for (int i = 0, size = data.size(); i < size; i++) {
				Events.Product item = (Events.Product) data.get(i);
				if (item.productSn.equals(productSn)) {
					product = item;
					break;
				}
			}
			if (null == product) {
				return;
			}
			// categoryId is a string, so the constant is turned into a string before comparing.
			// Coin-lottery items skip the product-info request and pass the freshly parsed product
			// directly.
			if (product.mActivity.categoryId.equals(String.valueOf(Events.CATEGORY_COIN))) {
				/* 积分抽奖类型 */
				Intent intent = new Intent(EventMainActivity.this, EventOrderActivity.class);
				intent.putExtra("Events", product);
				intent.putExtra("ticketCount", 1);
				intent.putExtra("FROM", "EventMainActivity");
				intent.putExtra("CATEGORY", product.mActivity.categoryId);
				startActivity(intent);
			} else {
				// The detail product is passed on and returns as callbackEvent in the
				// REQUEST_PRODUCT_INFO branch. That branch puts it into the intent together with
				// the ProductInfo.
				getProductInfoFromServer(product.productSn, false, product);
			}
			break;
		case REQUEST_PRODUCT_INFO:
			XmlParser parser1 = new ProductInfoXmlParser();
			parser1.parse(resultJson);
			XmlResult result1 = parser1.getResult();
			// Only the first parsed ProductInfo is used. A failed or empty reply leaves the user
			// on this screen without a message.
			if (result1.isSuccess && parser1.getData().size() > 0) {
				// 解析返回数据
				ProductInfo productInfo = (ProductInfo) parser1.getData().get(0);
				if (null != productInfo) {
					// 处理成功
					Intent intent = new Intent(EventMainActivity.this, EventOrderActivity.class);
					intent.putExtra("ProductInfo", productInfo);
					intent.putExtra("Events", callbackEvent);
					intent.putExtra("ticketCount", 1);
					intent.putExtra("FROM", "EventMainActivity");
					intent.putExtra("CATEGORY", callbackEvent.mActivity.categoryId);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.title_container);
		titleContentView = (TextView) findViewById(R.id.title_content);
		// The title text comes from the activity's own label.
		titleContentView.setText(getTitle());
		mAdapter = new EventAdapter(EventMainActivity.this);
		// 下拉刷新时重新请求活动列表
		mListView = (PullToRefreshListView) findViewById(android.R.id.list);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				submitEvent();
			}
		});
		mListView.setAdapter(mAdapter);
		mEmptyView = findViewById(R.id.empty_view);
	}

	/**
	 * 点击Join按钮，参加活动
	 */
	private void joinEvent(Events.Product product) {// 参加该活动
		// 如果已经开始，请求活动详情
		if (product.mActivity.status.equals(String.valueOf(2))) {
			getActivityInfo(product.mActivity.activityId, product);
		}
	}

	/**
	 * Binds Events.Product items to recycled rows through ViewHolder. Thumbnail loading waits
	 * until the ImageView has a measured size.
	 */
	private class EventAdapter extends BaseListAdapter {

		public EventAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final Events.Product product = (Events.Product) mAdapter.getItem(position);
			final Events.Activity activity = product.mActivity;
			final String thumbUrl = product.iconUrl;
			final String productDesc = product.productDescription;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.event_list_item_layout, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.descripView = (TextView) convertView.findViewById(R.id.description);
				holder.openTimeView = (TextView) convertView.findViewById(R.id.open_time);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.end_time);
				holder.statusView = (TextView) convertView.findViewById(R.id.status);
				holder.btnView = (Button) convertView.findViewById(R.id.btn_detail);
				holder.expandView = (TextView) convertView.findViewById(R.id.expand);
				// The tag records whether the thumbnail has been laid out. The listener flips it
				// to true, removes itself and loads with the real width and height. It reads
				// holder.thumbUrl at that moment, so a row recycled before layout still loads the
				// latest item's image.
				holder.thumbView.setTag(false);
				holder.thumbView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						holder.thumbView.setTag(true);
						holder.thumbView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int defW = holder.thumbView.getWidth();
						int defH = holder.thumbView.getHeight();
						AsyncImageLoader.AsyncSetImage(holder.thumbView, holder.thumbUrl, defW, defH);
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row first shows the placeholder, so the previous item's image does
				// not linger while the new one loads.
				holder.thumbView.setImageResource(R.drawable.default_image_min);
			}

			holder.thumbUrl = thumbUrl;
			// Rows already laid out load at once; new rows leave the load to the layout listener
			// above.
			boolean done = (Boolean) holder.thumbView.getTag();
			if (done) {
				AsyncImageLoader.AsyncSetImage(holder.thumbView, thumbUrl, holder.thumbView.getWidth(), holder.thumbView.getHeight());
			}

			holder.titleView.setText(product.productTitle);
			holder.descripView.setText(activity.activityName);
			if (!TextUtils.isEmpty(activity.beginTime)) {
				holder.openTimeView.setText("开始时间:" + activity.beginTime);
			} else {
				holder.openTimeView.setText("");
			}
			if (!TextUtils.isEmpty(activity.endTime)) {
				holder.endTimeView.setText("结束时间:" + activity.endTime);
			} else {
				holder.endTimeView.setText("");
			}
			holder.statusView.setText("");
			int status = -1;
			try {
				// A non-numeric status leaves status at -1 and the label blank. A number outside
				// STATUS also shows nothing; for example "2" shows STATUS[2].
				status = Integer.valueOf(activity.status.trim());
				if (0 <= status && status < Events.STATUS.length) {
					holder.statusView.setText(Events.STATUS[status]);
				}
			} catch (Exception e) {

			}
			final int eventStatus = status;
			// Recycled rows may still be expanded or disabled from an earlier item, so the button
			// and description are reset on every bind.
			holder.btnView.setEnabled(true);
			holder.expandView.setVisibility(View.GONE);
			holder.expandView.setText("");
			holder.btnView.setText(R.string.event_description);
			holder.btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button works in two steps. The first tap expands the description,
					// relabels the button as join and disables it unless the status is 2; the next
					// tap tries to join.
					if (holder.expandView.getVisibility() == View.GONE) {
						holder.expandView.setVisibility(View.VISIBLE);
						if (null != productDesc) {
							// The image getter loads pictures referenced in the HTML description
							// into expandView.
							URLImageGetter xxx = new URLImageGetter(EventMainActivity.this, holder.expandView);
							holder.expandView.setText(Html.fromHtml(productDesc, xxx, null));
						}
						holder.btnView.setText(R.string.event_join);
						if (eventStatus != 2) {
							holder.btnView.setEnabled(false);
						}
					} else {
						// A user counts as logged in only when both name and userID in the
						// "account" preferences are non-empty. Otherwise the login screen opens
						// for a result.
						SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
						String name = preference.getString("name", "");
						String ID = preference.getString("userID", "");
						if (!name.equals("") && !ID.equals("")) {
							joinEvent(product);
						} else {
							Intent i = new Intent(EventMainActivity.this, StartAccountActivity.class);
							i.putExtra("FROM", "EventOrderActivity");
							startActivityForResult(i, REQUEST_CODE_LOGIN);
						}
					}
				}
			});
			holder.expandView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the expanded description collapses it and puts the button back in
					// its first-step state.
					holder.expandView.setVisibility(View.GONE);
					holder.btnView.setEnabled(true);
					holder.btnView.setText(R.string.event_description);
				}
			});

			return convertView;
		}

	}

	private class ViewHolder {
		public Button btnView;
		public TextView descripView;
		public TextView openTimeView;
		public TextView endTimeView;
		public TextView statusView;
		public ImageView thumbView;
		public TextView expandView;
		public TextView titleView;
		public String thumbUrl;
	}

	/**
	 * 分享活动
	 */
	private void shareEvent() {
		// Prefers the SD-card cache directory and falls back to the internal one. The file name is
		// appended directly to the directory string.
		MyApplication application = (MyApplication) getApplication();
		String sdDir = application.getCacheDirPath(MyApplication.CACHE_SDCARD);
		String appDir = application.getCacheDirPath(MyApplication.CACHE_INTERNAL);
		String path = (sdDir != null ? sdDir : appDir) + "home_view.png";
		File picFile = new File(path);
		if (null != picFile) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri u = Uri.fromFile(picFile);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, u);
			String appName = getResources().getText(R.string.app_name).toString();
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			// The share text is formatted from share_in_event with the app name and the download
			// link constant.
			String cntStr = getResources().getString(R.string.share_in_event, appName, Constants.URL_SHARE_TO_DOWNLOAD);
			intent.putExtra(Intent.EXTRA_TEXT, cntStr);
			// Lets the chooser start as a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
		}
	}

	// 活动页面请求数据
	private String buildEventHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		// The timestamp is in seconds. The signed string is a fixed prefix, then the timestamp,
		// then "1".
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		// getActivityInfo and getProductInfoFromServer build the same header but sign with
		// activityId or productSn in place of the "1".
		String signStr = XmlRequestUtil.createSign("SIGN_SECRET_PLACEHOLDER" + timeStamp + "1");
		String xmlHeaderString = XmlRequestUtil.buildXmlHeader(xmlHeader, signStr);
		return xmlHeaderString;
	}

	private String buildEventBody() {
		Event event = new Event();
		event.isActivity = "1";
		return XmlRequestUtil.buildEventBody(event);
	}

	/**
	 * 发送活动请求
	 */
	private void submitEvent() {
		String xmlHeaderString = buildEventHeader();
		String xmlBodyString = buildEventBody();
		String submitXml = XmlRequestUtil.buildRequestXml(xmlHeaderString, xmlBodyString);
		// Uses the activityList method without the shared progress UI, since this activity shows
		// its own dialog. The reply comes back with OP_GET_EVENTLIST.
		startWebServiceRequest("http://tour-api.example/api/", "activityList", "http://tour-api.example/api/server.php?wsdl", submitXml, false, OP_GET_EVENTLIST);
	}

	private String buildActivityInfoRequestHeader(String activityId) {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		String signStr = XmlRequestUtil.createSign("SIGN_SECRET_PLACEHOLDER" + timeStamp + activityId);
		String xmlHeaderString = XmlRequestUtil.buildXmlHeader(xmlHeader, signStr);
		return xmlHeaderString;
	}

	private String buildActivityInfoRequestBody(String activityId) {
		ActivityInfoRequest activityReq = new ActivityInfoRequest();
		activityReq.activityId = activityId;
		return XmlRequestUtil.buildActivityInfoReqBody(activityReq);
	}

	/**
	 * 请求活动详情
	 */
	private void getActivityInfo(String activityId, Events.Product product) {
		String xmlHeaderString = buildActivityInfoRequestHeader(activityId);
		String xmlBodyString = buildActivityInfoRequestBody(activityId);
		String submitXml = XmlRequestUtil.buildRequestXml(xmlHeaderString, xmlBodyString);
		// Passing the product makes the callback arrive in the three-argument overload with the
		// product as callbackData.
		startWebServiceRequest("http://tour-api.example/api/", "activityInfo", "http://tour-api.example/api/server.php?wsdl", submitXml, false, OP_GET_EVENTDETAIL, product);
	}

	private void getProductInfoFromServer(String productSn, boolean isProgress, Events.Product product) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Same signing scheme as the other headers, with productSn as the last part of the signed
		// string.
		String signStr = XmlRequestUtil.createSign("SIGN_SECRET_PLACEHOLDER" + timeStamp + productSn);
		String xmlHeaderString = XmlRequestUtil.buildXmlHeader(xmlHeader, signStr);
		String xmlBodyString = XmlRequestUtil.buildRequetProductInfoXml(productSn);
		String submitXml = XmlRequestUtil.buildRequestXml(xmlHeaderString, xmlBodyString);
		// isProgress is forwarded, and the callers here pass false. The reply is routed to the
		// REQUEST_PRODUCT_INFO branch.
		startWebServiceRequest("http://tour-api.example/api/", "productInfo", "http://tour-api.example/api/server.php?wsdl", submitXml, isProgress, REQUEST_PRODUCT_INFO, product);
	}
}
