/*
 * Shows the detail screen for one ticketed attraction, passed in as a ResourceInfo extra. onCreate
 * fires three remote requests (a navigation guide lookup, the first page of comments and, when an
 * account is stored, the user's favorites), builds the views, and sets up a location client that
 * runs only while the screen is resumed. Each reply comes back by request code: comment and
 * navigation replies through onCallbackFromThread, and favorite and cart replies through
 * onWebServiceCallback. The isFavorite and favoriteId fields carry the favorite state between the
 * list reply and the favorite toggle button.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.map.NavigationMapActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.database.LocalShoppingcartDatabase;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.Navigation;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.RemoteFavorite;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.NavigationInfoResponseMessage;
import cn.solderix.android.bjly.protocol.xml.RemoteFavoriteXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TicketDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read once in onCreate and never replaced; every view, request and intent on this screen is
	 * built from it.
	 */
	private ResourceInfo mResourceInfo;
	public LinearLayout mLayoutTicketInfoList;
	private TextView commentCountView;
	private TextView openTimeView;
	private TextView trafficInfoView;
	private RatingBar commentRatingBar;
	private ImageView favoriteTicketView;
	private ImageView goToCartView;
	private ImageView guideView;
	/**
	 * Stays null until a navigation reply supplies a URL, which is also when the guide button is
	 * made visible.
	 */
	private String navigationURL;
	private ImageView streetView;
	private LinearLayout mCommentLayout;
	private ImageView showAllTicketsIndicator;
	private RelativeLayout showAllTicketsLayout;
	private ImageView ticketImageView;
	private LinearLayout goToTicketIntroductionLayout;
	private LinearLayout actionBarLeftLayout;
	private LinearLayout actionBarRightLayout;
	private LocalShoppingcartDatabase shoppingcartDB;
	private ImageView shareTicket;
	// 用户当前位置
	private double latitude;
	private double longitude;
	/**
	 * Created in onCreate, then started in onResume and stopped in onPause, so position updates
	 * arrive only while the screen is in front.
	 */
	public LocationClient mLocationClient = null;

	public static final String TAG = "TicketDetailActivity";

	/**
	 * These codes share one namespace with REQUEST_GET_COMMENT_LIST and REQUEST_NAVIGATION_INFO;
	 * each value is distinct, so one switch per callback can tell the replies apart.
	 */
	private static final int REQUEST_USER_FAVORITE_LIST = 0;
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DELETE_FAVORIT = 2;
	private static final int REQUEST_ADD_TO_CART = 3;

	// 判断当前景点是否已经被收藏
	private boolean isFavorite = false;
	/**
	 * Holds the raw isSuccess field of the last favorite or cart reply; each handler overwrites it
	 * before testing it.
	 */
	private String isSuccess = "true";
	/**
	 * Filled by checkIsFavorite from the matching server record and sent by deleteFavorite; it
	 * keeps its old value if no record matches.
	 */
	private int favoriteId = 0;
	private static final int REQUEST_CODE_LOGIN = 100;

	/**
	 * Used by startHttpRequst for the comment page; its reply is handled in onCallbackFromThread,
	 * not onWebServiceCallback.
	 */
	private static final int REQUEST_GET_COMMENT_LIST = 5;
	// 获取当前资源的导航
	private static final int REQUEST_NAVIGATION_INFO = 1000;

	/**
	 * Set only when the comment reply has status "0", then handed as-is to CommentListActivity;
	 * they stay null until then.
	 */
	private ArrayList<Comment> comments;
	private String newsId;// 评论信息的id编号
	private String infoTitle;// 资源的名称
	private String infoUrl;// 资源的URL地址
	/**
	 * Both totals come from the comment reply and are forwarded to the comment list screen so it
	 * can page further.
	 */
	private int totalCommentPageCount;
	private int totalCommentCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_detail_layout);
		// The caller must supply this extra; a missing one gives a null that the next calls
		// dereference.
		mResourceInfo = (ResourceInfo) getIntent().getSerializableExtra(
				"ResourceInfo");

		// 获取导航信息
		getNavigationInfo(mResourceInfo.resourceName);
		// 获取评论信息
		getCommentList(String.valueOf(mResourceInfo.resourceId), 1);
		// 判断是否登录
		SharedPreferences preference = getSharedPreferences("account",
				MODE_PRIVATE);
		// A stored name and userID together mean logged in; both default to empty strings when
		// absent.
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int userId = 0;
		try {
			// An empty or non-numeric ID throws here and leaves userId at 0; the check below looks
			// only at the two strings.
			userId = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no stored account the favorite list is never fetched, so the heart starts
		// unselected and isFavorite stays false.
		if (name.length() > 0 && ID.length() > 0) {
			getUserFavoriteListFromServer(name, userId, false);
		}

		// Runs after the requests are queued; the callbacks write into views that initView
		// creates, so they rely on it having finished first.
		initView();
		// -----------location config ------------
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数

		LocationClientOption option = new LocationClientOption();
		// The coordinate type string is passed to the location library unchanged; the resulting
		// fixes are forwarded to the map screen.
		option.setCoorType("bd09ll");
		// Asks the location client for repeated fixes with a scan span of 5000 rather than a
		// single fix.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		// ---------------------------------------------
	}

	/***
	 * Start location service
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stop in onPause so location updates run only while the screen is visible.
		mLocationClient.start();
	}

	/***
	 * Stop location service
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(mResourceInfo.resourceName);
		actionBarLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarLeftLayout.setOnClickListener(this);
		actionBarRightLayout = (LinearLayout) findViewById(R.id.action_bar_right);
		actionBarRightLayout.setOnClickListener(this);
		// The map icon is swapped in only when both coordinates are positive; the button's click
		// handler itself does not check the coordinates.
		if (mResourceInfo.latitude > 0 && mResourceInfo.longitude > 0) {
			((ImageView) findViewById(R.id.action_bar_right_image))
					.setImageResource(R.drawable.actionbar_map_btn_selector);
		} 
		ticketImageView = (ImageView) findViewById(R.id.ticketImageView);
		final String url = mResourceInfo.url;
		if (StringUtil.isNotEmpty(url)) {
			// The tag is false until the first layout pass and true afterwards, so other code can
			// tell whether the image load has begun.
			ticketImageView.setTag(false);
			ticketImageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						public void onGlobalLayout() {
							// The listener removes itself, so the image is fetched once, at the
							// measured size; before layout the width and height would read 0.
							ticketImageView.setTag(true);
							ticketImageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// Example: a view laid out at 720 by 400 pixels asks AsyncImageLoader
							// for the picture at 720 by 400.
							int width = ticketImageView.getWidth();
							int height = ticketImageView.getHeight();
							AsyncImageLoader.AsyncSetImage(ticketImageView,
									url, width, height);
						}
					});
		} else {
			ticketImageView.setImageResource(R.drawable.attraction_detail_pic1);
		}
		shareTicket = (ImageView) findViewById(R.id.shareTicket);
		shareTicket.setOnClickListener(this);
		// 全部门票
		showAllTicketsLayout = (RelativeLayout) findViewById(R.id.showAllTicketsLayout);
		showAllTicketsLayout.setOnClickListener(this);
		showAllTicketsIndicator = (ImageView) findViewById(R.id.showAllTicketsIndicator);
		// 门票列表
		mLayoutTicketInfoList = (LinearLayout) findViewById(R.id.ticketDetailList);
		// With a null products list no rows are built and the show-all row keeps its layout
		// default.
		if (mResourceInfo.products != null) {
			int length = mResourceInfo.products.size();
			for (int i = 0; i < length; i++) {
				View view = createTicketDetailList(mResourceInfo.products.get(i));
				// Each row view is kept both in ticketInfoViewList and in the layout, so the
				// show-all handler can unhide rows by index later.
				ticketInfoViewList.add(i, view);
				mLayoutTicketInfoList.addView(view, -1);
			}
			// Only the first two rows stay visible. Example: five products hide rows 2, 3 and 4
			// and show the show-all row; two or fewer hide that row.
			if (ticketInfoViewList.size() > 2) {
				for (int i = 2; i < ticketInfoViewList.size(); i++) {
					View view = ticketInfoViewList.get(i);
					view.setVisibility(View.GONE);
				}
				showAllTicketsLayout.setVisibility(View.VISIBLE);
			} else {
				showAllTicketsLayout.setVisibility(View.GONE);
			}
		}
		// 产品介绍
		goToTicketIntroductionLayout = (LinearLayout) findViewById(R.id.goToTicketIntroductionLayout);
		goToTicketIntroductionLayout.setOnClickListener(this);
		// 营业时间
		openTimeView = (TextView) findViewById(R.id.openTimeView);
		// Empty or null text shows a fixed placeholder; otherwise the server text is rendered as
		// HTML.
		if (TextUtils.isEmpty(mResourceInfo.openTime)) {
			openTimeView.setText("无");
		} else {
			openTimeView.setText(Html.fromHtml(mResourceInfo.openTime));
		}
		// 交通指南
		trafficInfoView = (TextView) findViewById(R.id.trafficView);
		// 交通指南
		if (TextUtils.isEmpty(mResourceInfo.traffic)) {
			trafficInfoView.setText("无");
		} else {
			trafficInfoView.setText(Html.fromHtml(mResourceInfo.traffic));
		}
		// 评论
		mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		mCommentLayout.setOnClickListener(this);
		commentCountView = (TextView) findViewById(R.id.commentNumberView);
		commentRatingBar = (RatingBar) findViewById(R.id.commentStarView);

		favoriteTicketView = (ImageView) findViewById(R.id.ticketFavorite);
		favoriteTicketView.setOnClickListener(this);
		guideView = (ImageView) findViewById(R.id.ticketGuideView);
		guideView.setOnClickListener(this);
		streetView = (ImageView) findViewById(R.id.ticketStreetView);
		streetView.setOnClickListener(this);

		goToCartView = (ImageView) findViewById(R.id.goToShoppingCart);
		goToCartView.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description: 获取当前景点的导航
	 * @param @param destination
	 * @return void
	 */
	private void getNavigationInfo(String destination) {
		// Sends the attraction name as the only query parameter; onCallbackFromThread hands the
		// reply to parseNavigationDetail.
		String requestUrl = "http://guide.sitesinfo.example/getsite";
		List<RequestParameter> params = new ArrayList<RequestParameter>();
		params.add(new RequestParameter("name", destination));
		startHttpRequst("GET", requestUrl, params, false,
				REQUEST_NAVIGATION_INFO);

	}

	/**
	 * 
	 * @Description: 获取当前景点的评论信息
	 * @param @param NewsId,当前资源的ID编号
	 * @param @param pagenum,请求的页数
	 * @return void
	 */
	private void getCommentList(String newsId, int pagenum) {
		String requestUrl = "http://comment.tourportal.example/plugins/open.php";
		List<RequestParameter> params = new ArrayList<RequestParameter>();
		params.add(new RequestParameter("requset", "comment"));
		params.add(new RequestParameter("act", "listAction"));
		params.add(new RequestParameter("NewsId", newsId));
		// The Type value is sent unchanged; onClick passes the same value to CommentListActivity
		// as TYPE so later pages use it too.
		int TYPE = 6;
		params.add(new RequestParameter("Type", String.valueOf(TYPE)));
		params.add(new RequestParameter("Pagenum", String.valueOf(pagenum)));
		// Adds the current time in whole seconds as a query value, which changes from one call to
		// the next.
		params.add(new RequestParameter("t", String.valueOf((System
				.currentTimeMillis() / 1000L))));
		startHttpRequst("GET", requestUrl, params, false,
				REQUEST_GET_COMMENT_LIST);
	}

	/**
	 * Scans every favorite and returns on the first record whose category is 1 and whose
	 * productId, parsed as an integer, equals this resource's id, storing that record's favoriteId
	 * on the way.
	 */
	public boolean checkIsFavorite(ArrayList<Object> list) {
		int size = list.size();
		for (int index = 0; index < size; index++) {
			RemoteFavorite favorite = (RemoteFavorite) list.get(index);
			// Category 1 is the one this screen also sends when it adds a favorite, so it matches
			// its own entries.
			if (favorite.categoryId == 1
					&& Integer.valueOf(favorite.productId) == mResourceInfo.resourceId) {
				favoriteId = favorite.favoriteId;
				return true;
			}
		}
		return false;
	}

	/**
	 * @Description: 获取该用户的所有收藏
	 * @param name
	 * @param id
	 * @param progress
	 */
	public void getUserFavoriteListFromServer(String name, int id,
			boolean progress) {
		// One seconds-based timestamp goes into both the header and the signed content, so the two
		// always agree.
		String timeStamp = String
				.valueOf((System.currentTimeMillis() / 1000L));
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStamp);
		// The signed text is the key prefix, the timestamp, the numeric id and the name, joined
		// with no separators; for id 42 and name "user1" it ends in the timestamp digits followed
		// by "42user1".
		String content = "SIGN_KEY_PLACEHOLDER" + timeStamp + id + name;
		String md5String = XmlRequestUtil.createSign(content);

		String headerXml = XmlRequestUtil.buildXmlHeader(header, md5String);
		String bodyXml = XmlRequestUtil.buildRequetUserFavoriteListXml(name, id);
		String requestxml = XmlRequestUtil.buildRequestXml(headerXml, bodyXml);
		// The reply arrives in onWebServiceCallback under REQUEST_USER_FAVORITE_LIST; the progress
		// flag is passed through as-is.
		startWebServiceRequest("http://e.tourportal.example/api/",
				"userFavoriteList",
				"http://e.tourportal.example/api/server.php?wsdl", requestxml, progress,
				REQUEST_USER_FAVORITE_LIST);
	}

	public void addFavorite(String name, int id, int categroyId, int resourceId,
			String resourceName, String iconUrl, boolean progress) {
		String timeStamp = String
				.valueOf((System.currentTimeMillis() / 1000L));
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStamp);
		// Same signing scheme as the favorite list; the resource id and name are sent only in the
		// body and are not signed.
		String content = "SIGN_KEY_PLACEHOLDER" + timeStamp + id + name;
		String md5String = XmlRequestUtil.createSign(content);

		String headerXml = XmlRequestUtil.buildXmlHeader(header, md5String);
		String bodyXml = XmlRequestUtil.buildRequetAddFavoriteXml(name, id,
				categroyId, String.valueOf(resourceId), resourceName, iconUrl);
		String requestxml = XmlRequestUtil.buildRequestXml(headerXml, bodyXml);
		startWebServiceRequest("http://e.tourportal.example/api/",
				"addFavorite", "http://e.tourportal.example/api/server.php?wsdl",
				requestxml, progress, REQUEST_ADD_FAVORITE);
	}

	/**
	 * 
	 * @param name
	 * @param id
	 * @param favoriteId
	 * @param update
	 */
	public void deleteFavorite(String name, int id, int favoriteId, boolean update) {
		String timeStamp = String
				.valueOf((System.currentTimeMillis() / 1000L));
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStamp);
		// The delete signature uses favoriteId in place of the user name, unlike the other three
		// signed requests.
		String content = "SIGN_KEY_PLACEHOLDER" + timeStamp + id + favoriteId;
		String md5String = XmlRequestUtil.createSign(content);

		String headerXml = XmlRequestUtil.buildXmlHeader(header, md5String);
		String bodyXml = XmlRequestUtil.buildRequetDeleteResourceFavoriteXml(
				name, id, favoriteId);
		String requestxml = XmlRequestUtil.buildRequestXml(headerXml, bodyXml);
		startWebServiceRequest("http://e.tourportal.example/api/",
				"deleteFavorite", "http://e.tourportal.example/api/server.php?wsdl",
				requestxml, update, REQUEST_DELETE_FAVORIT);
	}

	public void addToShoppingCart(String username, int userId, int categoryId,
			String productSn, int quantity, String tktdate, boolean update) {
		String timeStamp = String
				.valueOf((System.currentTimeMillis() / 1000L));
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStamp);
		// Signs the user fields only; the product, quantity and date appear in the body but not in
		// the signature.
		String content = "SIGN_KEY_PLACEHOLDER" + timeStamp + userId + username;
		String md5String = XmlRequestUtil.createSign(content);

		String headerXml = XmlRequestUtil.buildXmlHeader(header, md5String);
		String bodyXml = XmlRequestUtil.buildRequetAddShoppingCartXml(userId,
				username, categoryId, productSn, quantity, tktdate);
		String requestxml = XmlRequestUtil.buildRequestXml(headerXml, bodyXml);
		startWebServiceRequest("http://e.tourportal.example/api/",
				"addToCart", "http://e.tourportal.example/api/server.php?wsdl",
				requestxml, update, REQUEST_ADD_TO_CART);
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		// Handles the four signed web-service replies; any other code falls through to default and
		// does nothing.
		switch (requestCode) {
		case REQUEST_USER_FAVORITE_LIST:
			XmlParser parser = new RemoteFavoriteXmlParser();
			parser.parse(result);
			XmlResult temp = parser.getResult();
			// A failed parse result leaves the heart and isFavorite as they were.
			if (temp.isSuccess) {
				ArrayList<Object> list = parser.getData();
				// A non-empty list with no matching entry leaves the state unchanged; only an
				// empty or null list clears it.
				if (list != null && list.size() > 0) {
					if (true == checkIsFavorite(list)) {
						favoriteTicketView.setSelected(true);
						isFavorite = true;
					}
				} else {
					favoriteTicketView.setSelected(false);
					isFavorite = false;
				}
			}
			break;
		case REQUEST_ADD_FAVORITE:
			// Success is the literal string "true"; any other value, including a differently cased
			// one, takes the failure branch.
			isSuccess = XmlRequestUtil.getFieldValue(result, "isSuccess");
			if (isSuccess.equals("true")) {
				favoriteTicketView.setSelected(true);
				isFavorite = true;
				//重新刷新用户的收藏景点列表
				SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
				// After an add succeeds, the favorite list is fetched again so checkIsFavorite can
				// record the new favoriteId needed for a later delete.
				String name = preference.getString("name", "");
				String ID = preference.getString("userID", "");
				int userId=0;
				try {
					userId = Integer.valueOf(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (name.length() > 0 && ID.length() > 0) {
				getUserFavoriteListFromServer(name, userId, false);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.favorite_add_failed),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_DELETE_FAVORIT:
			// Clears the heart only on confirmed success; on failure the old state and favoriteId
			// are kept, so the next tap tries the delete again.
			isSuccess = XmlRequestUtil.getFieldValue(result, "isSuccess");
			if (isSuccess.equals("true")) {
				favoriteTicketView.setSelected(false);
				isFavorite = false;
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.favorite_delete_failed),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_ADD_TO_CART:
			isSuccess = XmlRequestUtil.getFieldValue(result, "isSuccess");
			if (isSuccess.equals("true")) {
				Toast.makeText(getApplicationContext(), "加入购物车成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The errorCode field is read only on failure; code 219 gets its own out-of-stock
				// message and every other code gets a general one.
				String errorCode = XmlRequestUtil.getFieldValue(result,
						"errorCode");
				if (errorCode.equals("219")) {
					Toast.makeText(getApplicationContext(), "库存不足，加入购物车失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "加入购物车失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the views of one inflated ticket row, so the click listeners built in
	 * createTicketDetailList can reach their own row's views.
	 */
	final class ViewHolder {
		LinearLayout expandTicketDetailLayout;
		ImageView expandTicketDetailIndicator;
		TextView ticketNameView;
		TextView ticketLevelView;
		TextView ticketHotView;
		TextView ticketRetailPriceView;
		TextView ticketSalesPriceView;
		ImageView addToCartView;
		TextView buyTicketView;
		LinearLayout ticketInfoLayout;
		TextView ticketTimeView;
		TextView ticketCheckWindowView;
		TextView ticketCostView;
		TextView ticketPfnerInfoView;
		TextView ticketUseInfoView;
	}

	/**
	 * Filled by initView in product order; index 2 onward are the rows hidden until show-all is
	 * tapped.
	 */
	private ArrayList<View> ticketInfoViewList = new ArrayList<View>();

	/**
	 * Inflates one ticket row for the product, fills its texts, and wires the expand toggle,
	 * add-to-cart and buy-now actions; the holder is stored as the row's tag.
	 */
	private View createTicketDetailList(final ResourceInfo.Product mProduct) {
		final ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.ticket_detail_item_layout, null);
		holder.expandTicketDetailLayout = (LinearLayout) convertView
				.findViewById(R.id.expandTicketInfoLayout);
		holder.ticketNameView = (TextView) convertView
				.findViewById(R.id.ticketNameView);
		holder.expandTicketDetailIndicator = (ImageView) convertView
				.findViewById(R.id.expandTicketInfoIndicator);
		holder.ticketLevelView = (TextView) convertView
				.findViewById(R.id.ticketLevelView);
		holder.ticketHotView = (TextView) convertView
				.findViewById(R.id.ticketHotView);
		holder.ticketRetailPriceView = (TextView) convertView
				.findViewById(R.id.retailPriceView);
		holder.ticketSalesPriceView = (TextView) convertView
				.findViewById(R.id.salesPriceView);
		holder.addToCartView = (ImageView) convertView
				.findViewById(R.id.addToCartView);
		holder.buyTicketView = (TextView) convertView
				.findViewById(R.id.buyTicketNowView);
		holder.ticketInfoLayout = (LinearLayout) convertView
				.findViewById(R.id.ticketInfoLayout);
		holder.ticketTimeView = (TextView) convertView
				.findViewById(R.id.ticketTimeTextView);
		holder.ticketCheckWindowView = (TextView) convertView
				.findViewById(R.id.ticketCheckWindowTextView);
		holder.ticketCostView = (TextView) convertView
				.findViewById(R.id.ticketCostTextView);
		holder.ticketPfnerInfoView = (TextView) convertView
				.findViewById(R.id.ticketPfnerInfoTextView);
		holder.ticketUseInfoView = (TextView) convertView
				.findViewById(R.id.ticketUseInfoTextView);
		// Toggles only between VISIBLE and GONE; any other visibility value is left unchanged, and
		// the selected state follows the details panel.
		holder.expandTicketDetailLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (holder.ticketInfoLayout.getVisibility() == View.VISIBLE) {
							holder.ticketInfoLayout.setVisibility(View.GONE);
							holder.expandTicketDetailLayout.setSelected(false);
						} else if (holder.ticketInfoLayout.getVisibility() == View.GONE) {
							holder.ticketInfoLayout
									.setVisibility(View.VISIBLE);
							holder.expandTicketDetailLayout.setSelected(true);
						}
					}
				});
		holder.ticketNameView.setText(mProduct.productName);
		holder.ticketRetailPriceView.setText("￥"
				+ String.valueOf(mProduct.retailPrice));
		holder.ticketSalesPriceView.setText("￥"
				+ String.valueOf(mProduct.salesPrice));
		// ORs the strike-through flag into the sales-price paint's existing flags, so other paint
		// flags are kept.
		holder.ticketSalesPriceView.getPaint().setFlags(
				holder.ticketSalesPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Adds quantity 1 of this product with category 1 and an empty date; with no stored
		// account it asks the user to log in instead.
		holder.addToCartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
                String name = preference.getString("name", "");
                String ID = preference.getString("userID", "");
                int userId=0;
                try {
                    userId = Integer.valueOf(ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The login check uses only the strings; an ID that failed to parse still sends
                // the request with userId 0.
                if (name.length() > 0 && ID.length() > 0) {
                    addToShoppingCart(name, userId, 1, mProduct.productSn, 1, "", true);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.login_please),
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(TicketDetailActivity.this, StartAccountActivity.class);
                    i.putExtra("FROM", "TicketDetailActivity");
                    startActivityForResult(i, REQUEST_CODE_LOGIN);
                }
			}
		});

		holder.buyTicketView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
                String name = preference.getString("name", "");
                String ID = preference.getString("userID", "");
				// Unlike add-to-cart, buy-now shows no toast when logged out and goes straight to
				// the login screen.
				if(name.equals("")||ID.equals("")){
					Intent i = new Intent(TicketDetailActivity.this, StartAccountActivity.class);
					i.putExtra("FROM", "TicketDetailActivity");
					startActivityForResult(i, REQUEST_CODE_LOGIN);
				}else{
					// Opens the order screen with this row's product, a count of 1 and its isTrue
					// flag.
					Intent intent = new Intent(TicketDetailActivity.this, TicketOrderActivity.class);
					intent.putExtra("ticketDetail", mProduct);
					intent.putExtra("ticketCount", 1);
					intent.putExtra("isTrue", mProduct.isTrue);
					startActivity(intent);
				}
			}
		});
		holder.ticketInfoLayout = (LinearLayout) convertView
				.findViewById(R.id.ticketInfoLayout);
		// Time types other than 1 to 4 leave the text empty, so the validity line shows blank.
		String tktTimeInfo = "";
		// Type 3 wraps the value as a day count from the purchase day; types 1 and 2 show the
		// server text as-is.
		if (mProduct.ticketTimeType == 3) {
			tktTimeInfo = "自购买之日起" + mProduct.ticketTimeInfo + "天内有效";
		} else if (mProduct.ticketTimeType == 1) {
			tktTimeInfo = mProduct.ticketTimeInfo;
		} else if (mProduct.ticketTimeType == 2) {
			tktTimeInfo = mProduct.ticketTimeInfo;
		} else if (mProduct.ticketTimeType == 4) {
			// 格式为 "提前天数|有效天数"
			int pos = mProduct.ticketTimeInfo.indexOf("|");
			// Example: "3|30" becomes a notice that the ticket must be bought 3 days ahead and is
			// valid for 30 days. Text with no "|" gives pos -1, and substring then throws.
			tktTimeInfo = "需提前" + mProduct.ticketTimeInfo.substring(0, pos)
					+ "天购买, " + mProduct.ticketTimeInfo.substring(pos + 1,
							mProduct.ticketTimeInfo.length()) + "天内有效";
		}
		// Rendered as HTML so markup in the server text shows as formatted text.
		holder.ticketTimeView.setText(Html.fromHtml(tktTimeInfo));

		// The four detail fields follow the same rule: an empty value shows the placeholder, and
		// any other value is rendered as HTML.
		if (TextUtils.isEmpty(mProduct.checkGate)) {
			holder.ticketCheckWindowView.setText("无");
		} else {
			holder.ticketCheckWindowView
					.setText(Html.fromHtml(mProduct.checkGate));
		}

		if (TextUtils.isEmpty(mProduct.costInclude)) {
			holder.ticketCostView.setText("无");
		} else {
			holder.ticketCostView.setText(Html.fromHtml(mProduct.costInclude));
		}

		if (TextUtils.isEmpty(mProduct.pfnerInfo)) {
			holder.ticketPfnerInfoView.setText("无");
		} else {
			holder.ticketPfnerInfoView.setText(Html
					.fromHtml(mProduct.pfnerInfo));
		}

		if (TextUtils.isEmpty(mProduct.usedInfo)) {
			holder.ticketUseInfoView.setText("无");
		} else {
			holder.ticketUseInfoView.setText(Html.fromHtml(mProduct.usedInfo));
		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Keeps only the latest fix; until the first one arrives, latitude and longitude stay 0.0.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Overwrites both fields on every fix; onClick reads them when the map opens.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			// The target coordinates are sent as strings, while the device's own position is sent
			// as doubles under the CURRENT_ keys.
			Intent intent = new Intent(this, NavigationMapActivity.class);
			intent.putExtra("LATITUDE", String.valueOf(mResourceInfo.latitude));
			intent.putExtra("LONGTITUDE",
					String.valueOf(mResourceInfo.longitude));
			// 将当前定位的现实经纬度传入到地图界面。
			intent.putExtra("CURRENT_LONGTITUDE", longitude);
			// Sends whatever fix was last received, which may be 0.0 if location has not reported
			// yet.
			intent.putExtra("CURRENT_LATITUDE", latitude);
			startActivity(intent);
			break;
		case R.id.goToTicketIntroductionLayout:
			Intent introIntent = new Intent(this,
					ProductIntroductionActivity.class);
			introIntent.putExtra("DESCRIPTION", mResourceInfo.description);
			startActivity(introIntent);
			break;
		case R.id.commentLayout:
			// Forwards the first comment page and its paging data so the list screen can show it
			// without fetching again; these values are null or 0 if the comment reply failed.
			Intent commentIntent = new Intent(this, CommentListActivity.class);
			commentIntent.putExtra("CANCOMMENT", false);
			commentIntent.putExtra("DATA", comments);
			commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
			commentIntent.putExtra("TOTALPAGE", totalCommentPageCount);
			commentIntent.putExtra("NEWSID", newsId);
			commentIntent.putExtra("TITLE", infoTitle);
			commentIntent.putExtra("URL", infoUrl);
			commentIntent.putExtra("GETLISTNEWSID",
					String.valueOf(mResourceInfo.resourceId));
			int TYPE = 6;
			commentIntent.putExtra("TYPE", TYPE);
			startActivity(commentIntent);
			break;
		case R.id.shareTicket:
			MyApplication ticketmyapplication = ((MyApplication) getApplication());
			String ticketfilePath = ticketmyapplication
					.getCacheDirPath(MyApplication.CACHE_SDCARD);
			String ticketfilePath2 = ticketmyapplication
					.getCacheDirPath(MyApplication.CACHE_INTERNAL);

			String ticketstr = "";

			// Prefers the SD-card cache directory and falls back to the internal one when that
			// path is null; the image name is appended directly, so the path must end with a
			// separator.
			if (ticketfilePath != null) {
				ticketstr = ticketfilePath + "home_view.png";

			} else {
				ticketstr = ticketfilePath2 + "home_view.png";
			}
			// The chosen file is shared by URI whether or not it exists on disk.
			Uri u = Uri.fromFile(new File(ticketstr));
			Intent ticketintent = new Intent(Intent.ACTION_SEND);
			ticketintent.setType("image/png");
			ticketintent.putExtra(Intent.EXTRA_STREAM, u);
			String ticketappName = this.getResources().getText(R.string.app_name).toString();
		    ticketintent.putExtra(Intent.EXTRA_SUBJECT, ticketappName);
		    // The share text is built from a format resource filled with the app name, the
		    // attraction name and the download URL constant.
		    String ticketcntStr = this.getResources().getString(R.string.share_in_ticket,ticketappName,mResourceInfo.resourceName, Constants.URL_SHARE_TO_DOWNLOAD);
		    ticketintent.putExtra(Intent.EXTRA_TEXT, ticketcntStr);
			// FLAG_ACTIVITY_NEW_TASK is set on the inner intent; the chooser wraps it.
			ticketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(ticketintent, "分享"));
			break;
		case R.id.goToShoppingCart:
			//  判断有没有登陆成功
            SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
            String name = preference.getString("name", "");
            String ID = preference.getString("userID", "");
            // Opens the cart only for a stored account; otherwise it shows a toast and, unlike the
            // favorite button, does not open the login screen.
            if(name.length()>0 &&ID.length()>0){
            	Intent tempintent = new Intent(this,ShoppingCartActivity.class);
            	startActivity(tempintent);
            	
            }else{
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.showAllTicketsLayout:
			// Unhides every row from index 2 on; the show-all row stays visible afterwards, and
			// tapping it again does nothing new.
			for (int index = 2; index < ticketInfoViewList.size(); index++) {
				View ticketInfoview = ticketInfoViewList.get(index);
				ticketInfoview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ticketFavorite:
			SharedPreferences ticketpreference = getSharedPreferences("account", MODE_PRIVATE);
			String persionname = ticketpreference.getString("name", "");
			String personID = ticketpreference.getString("userID", "");
			int userId=0;
            try {
                userId = Integer.valueOf(personID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tap adds or deletes based on isFavorite as last set by a reply, so a second tap
            // before a reply arrives sends the same request again.
            if (persionname.length() > 0 && personID.length() > 0) {
				if (!isFavorite) {
					addFavorite(persionname, userId, 1, mResourceInfo.resourceId,
							mResourceInfo.resourceName, mResourceInfo.url, false);
				} else if (isFavorite) {
					deleteFavorite(persionname, userId, favoriteId, false);
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please),
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(TicketDetailActivity.this, StartAccountActivity.class);
				i.putExtra("FROM", "TicketDetailActivity");
                startActivityForResult(i, REQUEST_CODE_LOGIN);
			}
			break;
		case R.id.ticketGuideView:
			// navigationURL is set only by a navigation reply, and the guide button is shown only
			// then.
			Intent guideIntent = new Intent(this,LoadUrlActivity.class);
			guideIntent.putExtra("title", mResourceInfo.resourceName);
			guideIntent.putExtra("url", navigationURL);
			startActivity(guideIntent);
			break;
		case R.id.ticketStreetView:
			// Street view gets the attraction's coordinates as doubles, not the device's position.
			Intent streetIntent = new Intent(this, StreetViewActivity.class);
			streetIntent.putExtra("LONGITUDE", mResourceInfo.longitude);
			streetIntent.putExtra("LATITUDE", mResourceInfo.latitude);
			startActivity(streetIntent);
			break;
		}
	}

	@Override
	public void onCallbackFromThread(String result, int requestCode) {
		switch (requestCode) {
		// Handles the two plain HTTP replies; status "0" counts as success for comments.
		case REQUEST_GET_COMMENT_LIST:
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(result);
			String status = mRP.getStatus();
			mRP.getMessage();
			// getMessage is called but its result is not used; only the status decides which
			// branch runs.
			if (status.equals("0")) {
				comments = mRP.getComments();
				totalCommentPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				commentCountView.setText(totalCommentCount + "条");
				// The rating string from the reply is parsed with Float.valueOf, so a non-numeric
				// value throws here.
				commentRatingBar.setRating(Float.valueOf(mRP.getTotal()));
			} else {
				commentCountView.setText("0条");
				// On any non-zero status the count shows zero and the comment row stops responding
				// to taps, since comments would be null.
				mCommentLayout.setClickable(false);
			}
			break;
		case REQUEST_NAVIGATION_INFO:
			// parse navigation info
			Navigation navigation = parseNavigationDetail(result);
			// A null result leaves navigationURL unset and the guide button in its layout state.
			if (navigation != null) {
				navigationURL = navigation.getURL();
				findViewById(R.id.ticketGuideView).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the first entry of the parsed list only when the reply is non-empty, the parser
	 * reports an empty message and the list has at least one entry; otherwise it returns null.
	 */
	private Navigation parseNavigationDetail(String result) {
		Navigation navigation = null;
		if (!(result.isEmpty())) {
			NavigationInfoResponseMessage navResp = new NavigationInfoResponseMessage();
			navResp.parseResponse(result);
			String errMessage = navResp.getMessage();
			// An empty error message counts as success; extra entries after the first are ignored.
			if (errMessage.isEmpty() && navResp.getNavigationList().size() > 0)
				navigation = (Navigation) navResp.getNavigationList().get(0);
		}
		return navigation;
	}
}
