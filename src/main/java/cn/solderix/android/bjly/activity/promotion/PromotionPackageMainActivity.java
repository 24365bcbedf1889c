/*
 * Lists promotion packages in a pull-to-refresh list and opens a detail screen for the package the
 * user taps. The list and the detail are each fetched with a signed XML web service request,
 * assembled from a header string and a body string. Replies come back to onWebServiceCallback,
 * which tells them apart by request code, parses them, dismisses the loading dialog, and then
 * either fills the adapter or starts PromotionPackageActivity with the parsed package. The adapter
 * can also be seeded from a "DATA" extra, which needs initViews to have created the adapter first.
 */
package cn.solderix.android.bjly.activity.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.PromotionPackageInfoRequest;
import cn.solderix.android.bjly.model.PromotionPackageListRequest;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.PromotionPackageList;
import cn.solderix.android.bjly.protocol.xml.PromotionPackageListXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.protocol.xml.promotionPackageInfoXmlParser;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.PullToRefreshListView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页面 -> 活动主页面
 */
public class PromotionPackageMainActivity extends BaseListActivity{

	public static final String TAG = "PromotionPackageMainActivity";

	// **************************变量start**************************
	private PullToRefreshListView mListView;
	/**
	 * Holds PromotionBriefInfo items; created in initViews and filled from the intent or from list
	 * replies.
	 */
	private MyAdapter mAdapter;
	/**
	 * Shown in place of the list when a list request fails.
	 */
	private View mEmptyView;

	/**
	 * Request codes that let onWebServiceCallback tell list replies from detail replies.
	 */
	private static final int REQUEST_PROMOTION_PACKAGELIST = 101;
	private static final int REQUEST_PROMOTION_PACKAGEINFO = 102;
	private CustomLoadingDialog mLoadingDialog;

	// **************************变量end****************************

	// **************************Override method start******************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_main_layout);

		initViews();
		
		// getParent() returns the activity that embeds this one, and the dialog is attached to
		// that context; started on its own (no parent) the dialog uses this activity.
		mLoadingDialog = new CustomLoadingDialog(getParent() != null ? getParent() : this, "", false);
		// Must follow initViews, since it writes into mAdapter.
		getDataFromIntent();
		
		// 获取数据
		buildPromotionPackageList(1);
		
		// Shown while the first list request is running; the callback dismisses it.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	@Override
	public void onWebServiceCallback(String jsonString, int requestCode) {
		// Each handled code parses the reply and dismisses the loading dialog; other codes are
		// ignored.
		switch (requestCode) {
		case REQUEST_PROMOTION_PACKAGELIST:
		{
			XmlParser xmlParser = new PromotionPackageListXmlParser();
			xmlParser.parse(jsonString);
				
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			
			XmlResult result = xmlParser.getResult();
			// On success the list is shown, but an empty or missing package list leaves the
			// adapter's earlier items in place.
			if (result.isSuccess) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				ArrayList<Object> listData = xmlParser.getData();
				if (listData.size() > 0) {
					PromotionPackageList packages = (PromotionPackageList)listData.get(0);
					if(packages != null && packages.mPromotionBriefInfoList.size() > 0){
						mAdapter.setData(packages.mPromotionBriefInfoList);
					}
				}
				
				// The refresh is completed in both branches so the list can be pulled again.
				if(mListView.isRefreshing())
					mListView.onRefreshComplete();
			} else {
				// On failure the empty view replaces the list.
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				if(mListView.isRefreshing())
					mListView.onRefreshComplete();
			}
			break;
		}
		case REQUEST_PROMOTION_PACKAGEINFO:{
			XmlParser xmlParser = new promotionPackageInfoXmlParser();
			xmlParser.parse(jsonString);
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();

			XmlResult result = xmlParser.getResult();
			
			// Only the first parsed object is passed on, under the "DATA" key that
			// PromotionPackageActivity reads.
			if(result.isSuccess){
				if (mLoadingDialog != null && mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				
				ArrayList<Object> listData = xmlParser.getData();
				if (listData.size() > 0) {
					Intent intent = new Intent(PromotionPackageMainActivity.this, PromotionPackageActivity.class);
					intent.putExtra("DATA", (Serializable)listData.get(0));
					startActivity(intent);
				}
			}else{
				// On failure the user sees a toast; a success that parses no object does nothing
				// more.
				showToast(getString(R.string.event_get_detail_error));
			}
			break;
		}
		default:
			break;
		}
	}
	// **************************Override method end********************************

	// **************************公共方法start******************************
	
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if(intent != null){
			PromotionPackageList packages = (PromotionPackageList)intent.getSerializableExtra("DATA");
			// As in the callback, only a non-empty list replaces the adapter's data.
			if(packages != null && packages.mPromotionBriefInfoList.size() > 0){
				mAdapter.setData(packages.mPromotionBriefInfoList);
			}
		}
	}
	
	private void initViews() {
		mAdapter = new MyAdapter(this);
		mListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// A pull always reloads page 1.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						buildPromotionPackageList(1);
					}
				});
		// A tap only sends the detail request for the package's id; the detail screen opens when
		// the reply arrives in the callback.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PromotionPackageList.PromotionBriefInfo pacakage = (PromotionPackageList.PromotionBriefInfo) mAdapter.getItem(position);
				if(pacakage.status == 1){
				}
				getPromotionPackageInfo(pacakage.packageId);
				if(mLoadingDialog != null && !mLoadingDialog.isShowing())
					mLoadingDialog.show();
			}
		});
		mListView.setAdapter(mAdapter);

		mEmptyView = findViewById(R.id.empty_view);
	}
	
	/**
	 * 设置header xml数据
	 */
	private String buildPromotionPackageListHeader(int pageNo) {
		// The header carries a fixed partner code, proxy id and message id, plus the current time.
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		// The time in milliseconds is divided by 1000 and truncated to whole seconds.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);

		// The signature input joins the key, message id, partner code, timestamp and page number
		// with no separators, so page 1 adds "1" at the end. The header and the signature use the
		// same timestamp string.
		String mSignedData = "YOUR_ENCRYPT_KEY" + "updateproduct20120525165049665" + "9000" + timeStamp + pageNo;
		String signedData = XmlRequestUtil.createSign(mSignedData);

		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, signedData);
		return xmlHeaderStr;
	}

	private String buildPromotionPackageListBody(int pageNo) {
		PromotionPackageListRequest promotionPackageListRequest = new PromotionPackageListRequest();
		promotionPackageListRequest.setPageNo(pageNo);
		
		// The body carries only the page number.
		String xml = XmlRequestUtil.buildPromotionPackageList(promotionPackageListRequest);
		return xml;
	}

	private void buildPromotionPackageList(int pageNo) {
		String header = buildPromotionPackageListHeader(pageNo);
		String body = buildPromotionPackageListBody(pageNo);
		String params = XmlRequestUtil.buildRequestXml(header, body);

		// Sends the request to the "promotionPackageList" method, not as a POST; the reply returns
		// with REQUEST_PROMOTION_PACKAGELIST.
		startWebServiceRequest(
				"http://service.example/api/", // soap namespace
				"promotionPackageList", // method name
				"http://service.example/api/server.php?wsdl", // wsdl url
				params, false, // is not post method
				REQUEST_PROMOTION_PACKAGELIST); // request code
	}
	
	/**
	 * 设置活动headerxml数据
	 */
	private String buildPromotionPackageInfoHeader(String promotionPackageId) {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);

		// Built like the list header, except that the package id takes the place of the page
		// number at the end of the signed string.
		String mSignedData = "YOUR_ENCRYPT_KEY" + "updateproduct20120525165049665" + "9000" + timeStamp + promotionPackageId;
		String signedData = XmlRequestUtil.createSign(mSignedData);

		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, signedData);
		return xmlHeaderStr;
	}
	
	/**
	 * 设置活动bodyxml数据
	 */
	private String buildPromotionPackageInfoBody(String promotionPackegeId) {
		PromotionPackageInfoRequest promotionPackageInfoRequest = new PromotionPackageInfoRequest();
		// The package id goes into the request through setPageId.
		promotionPackageInfoRequest.setPageId(promotionPackegeId);
		String xml = XmlRequestUtil.buildPromotionPackageInfo(promotionPackageInfoRequest);
		return xml;
	}
	
	private void getPromotionPackageInfo(String promotationId) {
		String header = buildPromotionPackageInfoHeader(promotationId);
		
		String body = buildPromotionPackageInfoBody(promotationId);
		
		String params = XmlRequestUtil.buildRequestXml(header, body);
        
		// Sends the request to the "promotionPackageInfo" method; the reply returns with
		// REQUEST_PROMOTION_PACKAGEINFO.
		startWebServiceRequest(                        
				"http://service.example/api/",          	// soap namespace
				"promotionPackageInfo",	// method name
				"http://service.example/api/server.php?wsdl",          	// wsdl url
				params,                         // xml body
				false,                         // is not post method
				REQUEST_PROMOTION_PACKAGEINFO);         // request code
	}
	// **************************公共方法end********************************

	// ******************************内部类start******************************
	private class ViewHolder {
		public ImageView thumbView;
		public TextView titleView;
		public TextView priceView;
		public TextView timeView;
		public TextView statusView;
		/**
		 * URL of the item the row shows now; the layout listener reads it, so a row that is reused
		 * before its first layout loads the latest URL.
		 */
		public String thumbUrl;
	}

	/**
	 * Binds each PromotionBriefInfo to a recycled row: thumbnail, name, price, sale period and
	 * status text.
	 */
	private class MyAdapter extends BaseListAdapter {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the item through the outer mAdapter, which is this adapter.
			PromotionPackageList.PromotionBriefInfo promotion = (PromotionPackageList.PromotionBriefInfo) mAdapter.getItem(position);

			final String thumbUrl = promotion.imgUrl;

			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_list_item_layout, null);

				holder = new ViewHolder();

				convertView.setTag(holder);

				holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb); // 缩略图
				holder.titleView = (TextView) convertView.findViewById(R.id.title); // title
				holder.priceView = (TextView) convertView.findViewById(R.id.price); // 价格
				holder.timeView = (TextView) convertView.findViewById(R.id.time); // 时间
				holder.statusView = (TextView) convertView.findViewById(R.id.status); // 活动状态

				// The thumbnail's tag records whether its size is known yet; it is false until the
				// first layout.
				holder.thumbView.setTag(false);

				// view树变化监听
				ViewTreeObserver vto = holder.thumbView.getViewTreeObserver();
				// The image loader needs the view's width and height. The first layout sets the
				// tag to true, removes the listener so it runs only once, and loads the URL that
				// is current then.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 设置图片的宽高
						holder.thumbView.setTag(true);

						ViewTreeObserver vto = holder.thumbView.getViewTreeObserver();
						vto.removeGlobalOnLayoutListener(this);

						final int width = holder.thumbView.getWidth();
						final int height = holder.thumbView.getHeight();

						AsyncImageLoader.AsyncSetImage(holder.thumbView, holder.thumbUrl, width, height);
					}
				}
				);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is reset to the default image so the previous item's picture does
				// not show while the new one loads.
				holder.thumbView.setImageResource(R.drawable.default_image_min);
			}

			// Stored before any layout callback fires, so the listener loads this item's image.
			holder.thumbUrl = thumbUrl;
			// A row that has already been laid out loads at once; a new row waits for its layout
			// listener.
			boolean finishedLayout = (Boolean) holder.thumbView.getTag();
			if (finishedLayout == true) {
				final int width = holder.thumbView.getWidth();
				final int height = holder.thumbView.getHeight();

				AsyncImageLoader.AsyncSetImage(holder.thumbView, thumbUrl, width, height);
			}

			holder.titleView.setText(promotion.packageName);
			
			holder.priceView.setText(getString(R.string.unit_RMB) + String.valueOf(promotion.salesPrice));

			// Same "start|end" to "start 至 end" formatting as on the detail screen.
			String time = promotion.onSaleTime.replace("|", " 至 ");
			holder.timeView.setText(time);
		
			// Cleared first so a recycled row does not keep the previous item's status.
			holder.statusView.setText("");
			try {
				int status = promotion.status;
				// The status indexes Events.STATUS; for example, status 2 shows Events.STATUS[2],
				// and an out-of-range value leaves the text blank.
				if (status >= 0 && status < Events.STATUS.length) {
					holder.statusView.setText(Events.STATUS[status]);
				}
			} catch (Exception e) {
			}

			return convertView;
		}
	}

	// ******************************内部类end********************************
}
