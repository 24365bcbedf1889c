/*
 * Shows the detail screen for one scenic spot passed in through the intent, and loads the data
 * around it. On create it asks a comment service for the first comment page. If account details
 * are stored, it also asks a signed XML web service for the user's favorites, then builds the
 * views and asks a guide service for a navigation link. Responses come back through
 * onCallbackFromThread or onWebServiceCallback, keyed by request code, and they fill the comment
 * summary, the favorite toggle and the navigation button. Clicks start other screens or send
 * favorite and ticket requests. A location client records the device position while the screen is
 * resumed, for the map screen.
 */
package cn.solderix.android.bjly.activity.scenicspots;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.FavoriteAdapter;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.map.NavigationMapActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.database.FavoriteDatabase;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.Navigation;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.RemoteFavorite;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.URLImageGetter;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.NavigationInfoResponseMessage;
import cn.solderix.android.bjly.protocol.xml.RemoteFavoriteXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScenicSpotsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ScenicSpotsDetailActivity";

	/**
	 * The spot being shown, read from the "SIGHT_DETAIL" extra in onCreate; almost every view and
	 * request below reads from it, so it must be set before initViews runs.
	 */
	private SightDetail mSightDetail;

	private boolean enOrder = false;

	private Bitmap bitmap = null;

	private TextView commentCountView;

	private RatingBar ratingBar;

	/**
	 * Comment list and page and comment totals from the last successful comment response; they
	 * stay null or zero until that response arrives and are forwarded unchanged to
	 * CommentListActivity.
	 */
	private ArrayList<Comment> comments;

	private int totalPageCount;

	private int totalCommentCount;

	/**
	 * Set either from the comment response or, when its status is not "0", from the spot's own id
	 * and title, so the comment screen always receives an id and title once any response has come
	 * back.
	 */
	private String newsId;

	private String infoTitle;

	private String infoUrl;

	private RelativeLayout mLayoutComment;

	private FavoriteDatabase db;

	/**
	 * Codes for the two plain HTTP requests, routed back through onCallbackFromThread.
	 */
	private static final int REQUEST_GET_COMMENT_LIST = 5;
	private static final int REQUEST_NAVIGATION_INFO = 100;
	/**
	 * Empty until a navigation response yields a result; the navigation button stays hidden until
	 * then.
	 */
	private String navigationURL = "";

	/**
	 * Device position from the location listener; -1 until the first fix, and that value is what
	 * the map screen receives if no fix has arrived.
	 */
	private double longitude = -1;
	private double latitude = -1;

	public LocationClient mLocationClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_detail_layout);

		// A missing extra leaves mSightDetail null, and the next line would then fail on sId.
		mSightDetail = (SightDetail) getIntent().getSerializableExtra(
				"SIGHT_DETAIL");
		// Page 1 of the comments, keyed by the spot id as a string.
		getCommentList(String.valueOf(mSightDetail.sId), 1);

		// Login state is read from the private "account" preferences; both name and userID must be
		// non-empty to count as logged in.
		SharedPreferences preference = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0;
		// A userID that is not a number leaves id at 0 and only prints the stack trace.
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (name.length() > 0 && ID.length() > 0) {
			getUserFavoriteListFromServer(name, id, false);
		}

		initViews();

		// Built here but only started in onResume, so position updates arrive only while the
		// screen is in the foreground.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new location fix every 5000 ms, with GPS enabled and coordinates in the
		// bd09ll type.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stop in onPause, so the client does not keep locating after the screen
		// leaves the foreground.
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}

	/**
	 * Builds the query for one page of comments on a spot and sends it as a GET; the reply reaches
	 * onCallbackFromThread under REQUEST_GET_COMMENT_LIST.
	 */
	private void getCommentList(String newsId, int pageNum) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		parameter.add(new RequestParameter("Type", String.valueOf(1)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		// Current time in whole seconds, sent as the "t" parameter.
		parameter.add(new RequestParameter("t", String.valueOf(System
				.currentTimeMillis() / 1000)));
		startHttpRequst("GET",
				"http://comment.tourism-portal.example/plugins/open.php",
				parameter, false, REQUEST_GET_COMMENT_LIST);
	}

	/**
	 * Fills every view from mSightDetail, wires each clickable view to onClick and starts the
	 * navigation lookup; it needs mSightDetail to be set first.
	 */
	private void initViews() {
		// 0. 标题
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(mSightDetail.sTitle);

		// 1. add back button
		ImageView leftIcon = (ImageView) findViewById(R.id.title_left_button);
		leftIcon.setImageResource(R.drawable.ic_back);
		leftIcon.setOnClickListener(this);

		// 2. add map button
		ImageView rightIcon = (ImageView) findViewById(R.id.title_right_button);
		rightIcon.setImageResource(R.drawable.ic_map);
		rightIcon.setOnClickListener(this);

		// A latitude or longitude of exactly 0 counts as having no position, so the map button and
		// the street view button are hidden.
		if (mSightDetail.Latitude == 0 || mSightDetail.Longitude == 0) {
			rightIcon.setVisibility(View.INVISIBLE);
		}

		// 3. add street button
		street = (ImageView) findViewById(R.id.streetview);
		street.setOnClickListener(this);

		if (mSightDetail.Latitude == 0 || mSightDetail.Longitude == 0) {
			street.setVisibility(View.INVISIBLE);
		}

		// 4. pic
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.sight_detail_pic_layout);
		// The banner height is set to a 16:9 ratio of the screen width; for a 1080 px width, 1080
		// * 9 / 16 = 607 after integer division.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		banner.getLayoutParams().height = width * 9 / 16;
		banner.invalidate();

		String url = mSightDetail.sUrl;
		if (!TextUtils.isEmpty(url)) {
			// The image is loaded only after layout, because the banner's real width and height
			// are passed to the loader and are not known before the first layout pass.
			banner.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself first, so the image load runs once, not
							// on every later layout.
							banner.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int width = banner.getWidth();
							int height = banner.getHeight();
							// A non-null return is shown at once; otherwise the default image
							// stays until imageLoaded supplies the bitmap and replaces the
							// background.
							Bitmap bitmap = AsyncImageLoader.loadDrawable(url,
									width, height,
									new AsyncImageLoader.ImageCallback() {

										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											banner.setBackgroundDrawable(new BitmapDrawable(
													imageDrawable));
										}
									});
							if (bitmap != null) {
								banner.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							} else {
								banner.setBackgroundResource(R.drawable.default_image_min);
							}
						}
					});
		}

		// 5. add default content.
		TextView content = (TextView) findViewById(R.id.sight_detail_content);
		TextView phone = (TextView) findViewById(R.id.phone);
		content.setText(mSightDetail.sContent);
		phone.setText(mSightDetail.sPhone);

		TextView ticketInfo = (TextView) findViewById(R.id.scenic_detail_ticket);
		// Ticket, opening hours, visit length and best season are stored as HTML, so each is
		// rendered through Html.fromHtml.
		ticketInfo.setText(Html.fromHtml(mSightDetail.sTicket));

		TextView opentime = (TextView) findViewById(R.id.scenic_detail_opentime);
		opentime.setText(
				Html.fromHtml(mSightDetail.sOpenTime));
		TextView playtime = (TextView) findViewById(R.id.scenic_detail_playtime);
		playtime.setText(
				Html.fromHtml(mSightDetail.sPlayTime));
		TextView goodtime = (TextView) findViewById(R.id.scenic_detail_goodtime);
		goodtime.setText(
				Html.fromHtml(mSightDetail.sGoodTime));

		TextView tLabel1 = (TextView) findViewById(R.id.scenic_detail_unique_feature_title1);
		TextView tContent1 = (TextView) findViewById(R.id.scenic_detail_unique_feature_content1);
		TextView tLabel2 = (TextView) findViewById(R.id.scenic_detail_unique_feature_title2);
		TextView tContent2 = (TextView) findViewById(R.id.scenic_detail_unique_feature_content2);
		TextView tLabel3 = (TextView) findViewById(R.id.scenic_detail_unique_feature_title3);
		TextView tContent3 = (TextView) findViewById(R.id.scenic_detail_unique_feature_content3);

		// Each of the three feature blocks is filled only for the parts that are not null, so
		// absent parts keep whatever the layout shows.
		if (mSightDetail.sTs1Title != null) {
			tLabel1.setText(mSightDetail.sTs1Title);
		}
		if (mSightDetail.sTs1Cont != null) {
			// The image getter is built for the target TextView and is called for each img tag in
			// the feature HTML.
			URLImageGetter imageGetter1 = new URLImageGetter(this, tContent1);
			tContent1.setText(Html.fromHtml(
					mSightDetail.sTs1Cont, imageGetter1, null));
		}
		if (mSightDetail.sTs2Title != null) {
			tLabel2.setText(mSightDetail.sTs2Title);
		}
		if (mSightDetail.sTs2Cont != null) {
			URLImageGetter imageGetter2 = new URLImageGetter(this, tContent2);
			tContent2.setText(Html.fromHtml(
					mSightDetail.sTs2Cont, imageGetter2, null));
		}
		if (mSightDetail.sTs3Title != null) {
			tLabel3.setText(mSightDetail.sTs3Title);
		}
		if (mSightDetail.sTs3Cont != null) {
			URLImageGetter imageGetter3 = new URLImageGetter(this, tContent3);
			tContent3.setText(Html.fromHtml(
					mSightDetail.sTs3Cont, imageGetter3, null));
		}

		// Tapping the comment row opens the comment list with the fields filled by the comment
		// response.
		mLayoutComment = (RelativeLayout) findViewById(R.id.comment_layout);
		mLayoutComment.setOnClickListener(this);

		commentCountView = (TextView) findViewById(R.id.comment_count);
		ratingBar = (RatingBar) findViewById(R.id.rating);

		// 6. add favorite button
		favorite = (ImageView) findViewById(R.id.ticket_favorite);
		favorite.setOnClickListener(this);

		// 7. add share button
		ImageView btnShare = (ImageView) findViewById(R.id.ticket_share);
		btnShare.setOnClickListener(this);

		// 8. add order button, shown only when online ordering is available
		ImageView order = (ImageView) findViewById(R.id.ticket_order);
		order.setOnClickListener(this);
		// The order button is made visible only when the spot has a non-empty ticket price; Tprice
		// must not be null here.
		if (!mSightDetail.Tprice.isEmpty()) {
			order.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.navigation).setOnClickListener(this);
		// Looked up by spot title; the navigation button is shown only if this lookup returns a
		// result.
		getNavigationInfo(mSightDetail.sTitle);
	}

	/**
	 * Sends a GET with the spot name to the guide service; the reply reaches onCallbackFromThread
	 * under REQUEST_NAVIGATION_INFO.
	 */
	private void getNavigationInfo(String siteName) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("name", siteName));
		startHttpRequst("GET", "http://guide.vendor-service.example/getsite",
				parameter, true, REQUEST_NAVIGATION_INFO);
	}

	/**
	 * Codes for the XML web service requests, routed back through onWebServiceCallback.
	 */
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DELETE_FAVORIT = 2;
	private static final int REQUEST_USER_FAVORITE_LIST = 0;
	private static final int REQUEST_RESOURCE_DETAIL = 10;

	/**
	 * Favorite state for this spot: isFavorite decides whether a tap adds or deletes, and
	 * favoriteId holds the server id that a delete needs, kept at 0 until a favorites list
	 * response matches this spot.
	 */
	ImageView favorite;
	boolean isFavorite = false;
	String isSuccess = "true";
	int favoriteId = 0;

	/**
	 * Requests the user's favorites list; the reply is matched against this spot in
	 * onWebServiceCallback to set the favorite toggle and favoriteId.
	 */
	public void getUserFavoriteListFromServer(String userName, int userId,
			boolean isShowDialog) {
		// The timestamp is in seconds; the same value goes into the header and into the signed
		// string, so both must come from this one variable.
		String timeStamp = String
				.valueOf(System.currentTimeMillis() / (long) 1000);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// The signed string joins the fixed prefix and fixed text, then the timestamp, user id and
		// user name, with no separators; for user id 42 and name "guest", "42guest" is appended
		// after the timestamp.
		String paramString = "SIGN_KEY_PLACEHOLDER" + "updateproduct201205251650496659000"
				+ timeStamp + userId + userName;
		// The signature and header are wrapped around the request body to form the full XML sent
		// to the userFavoriteList operation.
		String sign = XmlRequestUtil.createSign(paramString);

		String xmlHeaderString = XmlRequestUtil
				.buildXmlHeader(xmlHeader, sign);
		String userFavoriteListString = XmlRequestUtil
				.buildRequetUserFavoriteListXml(userName, userId);
		String requeString = XmlRequestUtil.buildRequestXml(xmlHeaderString,
				userFavoriteListString);

		startWebServiceRequest("http://e.tourism-portal.example/api/",
				"userFavoriteList",
				"http://e.tourism-portal.example/api/server.php?wsdl", requeString,
				isShowDialog, REQUEST_USER_FAVORITE_LIST);
	}

	/**
	 * Asks the server to add a favorite; a success reply updates the toggle and local stores and
	 * then reloads the list so that favoriteId is learned.
	 */
	public void addFavorite(String userName, int userId, int categoryId,
			int productId, String productTitle, String productPicPath,
			boolean isShowDialog) {

		String timeStamp = String
				.valueOf(System.currentTimeMillis() / (long) 1000);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Signed over the same fields as the list request; the category, product and title are not
		// part of the signature.
		String paramString = "SIGN_KEY_PLACEHOLDER" + "updateproduct201205251650496659000"
				+ timeStamp + userId + userName;
		String sign = XmlRequestUtil.createSign(paramString);

		String xmlHeaderString = XmlRequestUtil
				.buildXmlHeader(xmlHeader, sign);
		String addFavoriteString = XmlRequestUtil
				.buildRequetAddFavoriteXml(userName, userId, categoryId,
						String.valueOf(productId), productTitle, productPicPath);

		String requeString = XmlRequestUtil.buildRequestXml(xmlHeaderString,
				addFavoriteString);

		startWebServiceRequest("http://e.tourism-portal.example/api/",
				"addFavorite", "http://e.tourism-portal.example/api/server.php?wsdl",
				requeString, isShowDialog,
				REQUEST_ADD_FAVORITE);
	}

	/**
	 * Asks the server to remove the favorite with the given id; a favoriteId of 0 means no list
	 * response has matched this spot yet.
	 */
	public void deleteFavorite(String userName, int userId, int favoriteId,
			boolean isShowDialog) {
		String timeStamp = String
				.valueOf(System.currentTimeMillis() / (long) 1000);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Unlike the other favorite requests, the favorite id, not the user name, follows the user
		// id in the signed string.
		String paramString = "SIGN_KEY_PLACEHOLDER" + "updateproduct201205251650496659000"
				+ timeStamp + userId + favoriteId;
		String sign = XmlRequestUtil.createSign(paramString);

		String xmlHeaderString = XmlRequestUtil
				.buildXmlHeader(xmlHeader, sign);
		String userFavoriteListString = XmlRequestUtil
				.buildRequetDeleteResourceFavoriteXml(userName, userId,
						favoriteId);
		String requeString = XmlRequestUtil.buildRequestXml(xmlHeaderString,
				userFavoriteListString);

		startWebServiceRequest("http://e.tourism-portal.example/api/",
				"deleteFavorite", "http://e.tourism-portal.example/api/server.php?wsdl",
				requeString, isShowDialog,
				REQUEST_DELETE_FAVORIT);
	}

	/**
	 * Handles the two plain HTTP replies, selected by request code; other codes are ignored.
	 */
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_COMMENT_LIST:
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(resultJson);
			String statusCode = mRP.getStatus();
			mRP.getMessage();
			// Status "0" is treated as success; any other status shows a zero count and falls back
			// to the spot's own id and title.
			if (statusCode.equals("0")) {
				comments = mRP.getComments();
				totalPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				// For 12 comments the label reads "（共 12 条）".
				commentCountView.setText("（共 " + totalCommentCount + " 条）");
				// The overall score from the response is parsed as a float for the rating bar; a
				// value that is not a number would throw here.
				ratingBar.setRating(Float.valueOf(mRP.getTotal()));
			} else {
				commentCountView.setText("（共 " + 0 + " 条）");
				newsId = String.valueOf(mSightDetail.sId);
				infoTitle = mSightDetail.sTitle;
				infoUrl = "";
			}
			break;
		
		// Navigation is shown only when a result is parsed; an empty or failed reply leaves the
		// button hidden and navigationURL empty.
		case REQUEST_NAVIGATION_INFO:
			Navigation navigation = parseNavigationDetail(resultJson);
			if (navigation != null) {
				navigationURL = navigation.getURL();
				findViewById(R.id.navigation).setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Returns the first navigation entry when the reply is non-empty, its message is empty and its
	 * list has entries; it returns null in every other case.
	 */
	private Navigation parseNavigationDetail(String resultJson) {
		Navigation navigation = null;
		if (!resultJson.isEmpty()) {
			NavigationInfoResponseMessage navResp = new NavigationInfoResponseMessage();
			navResp.parseResponse(resultJson);
			String errMessage = navResp.getMessage();
			if (errMessage.isEmpty()
					&& navResp.getNavigationList().size() > 0) {
				navigation = (Navigation) navResp.getNavigationList().get(0);
			}
		}
		return navigation;
	}

	/**
	 * Requests ticket resource details for a spot; the reply either opens the ticket screen or
	 * shows a toast in onWebServiceCallback.
	 */
	private void getResourceInfoFromServer(int scenicId, int resourceType,
			boolean isShowDialog) {
		String timeStamp = String
				.valueOf(System.currentTimeMillis() / (long) 1000);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Only the spot id follows the timestamp in the signed string; the resource type is not
		// signed.
		String paramString = "SIGN_KEY_PLACEHOLDER" + "updateproduct201205251650496659000"
				+ timeStamp + scenicId;
		String sign = XmlRequestUtil.createSign(paramString);

		String xmlHeaderString = XmlRequestUtil
				.buildXmlHeader(xmlHeader, sign);
		String userFavoriteListString = XmlRequestUtil
				.buildRequetResourceInfoXml(scenicId, resourceType);
		String requeString = XmlRequestUtil.buildRequestXml(xmlHeaderString,
				userFavoriteListString);

		startWebServiceRequest("http://e.tourism-portal.example/api/",
				"resourceInfo",
				"http://e.tourism-portal.example/api/server.php?wsdl", requeString,
				isShowDialog, REQUEST_RESOURCE_DETAIL);
	}

	/**
	 * Scans the favorites list for an entry with category 3 and a product id equal to this spot's
	 * id. The same category 3 is what addFavorite sends, so added spots are found again. On the
	 * first match it stores that entry's favoriteId and returns true; for example, an entry with
	 * category 3 and product id "17" matches spot 17.
	 */
	public boolean checkIsFavorite(ArrayList<Object> dataList) {
		int objCount = dataList.size();
		for (int i = 0; i < objCount; i++) {
			RemoteFavorite mRemoteFavorite = (RemoteFavorite) dataList.get(i);
			int categoryId = mRemoteFavorite.categoryId;
			// A product id that is not a number throws from Integer.valueOf here.
			if (categoryId == 3
					&& Integer.valueOf(mRemoteFavorite.productId) == mSightDetail.sId) {
				favoriteId = mRemoteFavorite.favoriteId;
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles all four web service replies, selected by request code.
	 */
	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {

		switch (requestCode) {
		case REQUEST_ADD_FAVORITE:
			// Only the exact text "true" in the isSuccess field counts as success; anything else
			// shows a failure toast.
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			if (isSuccess.equals("true")) {
				favorite.setSelected(true);
				isFavorite = true;
				// The spot is recorded in both local favorite stores so other screens see it
				// without another server call.
				db = FavoriteDatabase.getInstance(this);
				db.insertRecord(FavoriteDatabase.CATEGORY_SCENIC, mSightDetail.sTitle, mSightDetail.sUrl, mSightDetail.sId);
				FavoriteAdapter.getInstance(this).insertRecord(FavoriteAdapter.CATEGORY_SCENIC, mSightDetail.sId, mSightDetail.sTitle,
						mSightDetail.Tprice, mSightDetail.Tprice, mSightDetail.sUrl, null, System.currentTimeMillis());

				// reload the favorite list to get the new favorite id
				SharedPreferences preference = getSharedPreferences("account",
						Context.MODE_PRIVATE);
				// The add reply has no favorite id, so the list is fetched again; without this
				// reload a following delete would send the old favoriteId.
				String name = preference.getString("name", "");
				String ID = preference.getString("userID", "");
				int id = 0;
				try {
					id = Integer.valueOf(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (name.length() > 0 && ID.length() > 0) {
					getUserFavoriteListFromServer(name, id, false);
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.favorite_add_failed), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case REQUEST_DELETE_FAVORIT:
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			if (isSuccess.equals("true")) {
				favorite.setSelected(false);
				isFavorite = false;
				db = FavoriteDatabase.getInstance(this);
				// Both local stores drop the spot, keyed by the scenic category and the spot id.
				db.deleteRecord(FavoriteDatabase.CATEGORY_SCENIC, mSightDetail.sId);
				FavoriteAdapter.getInstance(this).deleteRecord(FavoriteAdapter.CATEGORY_SCENIC, mSightDetail.sId);
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.favorite_delete_failed), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Sets the toggle from the server's list, but only when the parse reports success.
		case REQUEST_USER_FAVORITE_LIST:
			XmlParser xmlParseUserFovorite = new RemoteFavoriteXmlParser();
			xmlParseUserFovorite.parse(resultXml);
			XmlResult mResultUserFovorite = xmlParseUserFovorite.getResult();
			if (mResultUserFovorite.isSuccess) {
				ArrayList<Object> dataList = xmlParseUserFovorite.getData();

				// A non-empty list with no matching entry leaves the toggle and isFavorite as they
				// were; only an empty or null list clears them.
				if (dataList != null && dataList.size() > 0) {
					// check whether this spot is a favorite
					if (true == checkIsFavorite(dataList)) {
						favorite.setSelected(true);
						isFavorite = true;
					}
				} else {
					// have no Favorite
					favorite.setSelected(false);
					isFavorite = false;
				}
			}
			break;
		// Reply to the order button request.
		case REQUEST_RESOURCE_DETAIL:
			XmlParser parser = new ResourceInfoXmlParser();
			parser.parse(resultXml);
			XmlResult result = parser.getResult();

			// A failed parse is reported as the spot having no tickets yet.
			if (!result.isSuccess) {
				showToast("亲！该景区暂时还没有门票~");
			} else {
				ArrayList<Object> data = parser.getData();
				if (null != data && data.size() > 0) {
					// Only the first resource is passed on, as the "ResourceInfo" extra of the
					// ticket screen.
					ResourceInfo mResourceInfo = (ResourceInfo) data.get(0);
					if (mResourceInfo != null) {
						Intent intent = new Intent(this,
								TicketDetailActivity.class);
						intent.putExtra("ResourceInfo", mResourceInfo);
						startActivity(intent);
					}
				}
			}
			break;
		}
	}

	private ImageView street;

	/**
	 * Routes each click by view id; each case either opens another screen or sends a request.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_layout:
			Intent commentIntent = new Intent(this, CommentListActivity.class);
			commentIntent.putExtra("CANCOMMENT", true);
			// These extras carry what the comment response delivered, or null and 0 if the comment
			// list has not come back yet.
			commentIntent.putExtra("DATA", comments);
			commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
			commentIntent.putExtra("TOTALPAGE", totalPageCount);
			commentIntent.putExtra("NEWSID", newsId);
			commentIntent.putExtra("TITLE", infoTitle);
			commentIntent.putExtra("URL", infoUrl);
			commentIntent.putExtra("GETLISTNEWSID",
					String.valueOf(mSightDetail.sId));
			commentIntent.putExtra("TYPE", 1);

			startActivity(commentIntent);
			break;
		case R.id.streetview:
			Intent viewIntent = new Intent(this, StreetViewActivity.class);
			// Street view gets the spot's coordinates as doubles, while the map screen below gets
			// them as strings.
			viewIntent.putExtra("LONGITUDE", mSightDetail.Longitude);
			viewIntent.putExtra("LATITUDE", mSightDetail.Latitude);
			startActivity(viewIntent);
			break;
		case R.id.navigation:
			// Opens the guide page in a web view; reachable only after the navigation button has
			// been made visible.
			Intent i = new Intent(this, LoadUrlActivity.class);
			i.putExtra("title", mSightDetail.sTitle);
			i.putExtra("url", navigationURL);
			startActivity(i);
			break;
		case R.id.title_left_button:
			finish();
			break;
		case R.id.title_right_button:
			Intent intent = new Intent(this, NavigationMapActivity.class);
			intent.putExtra("LATITUDE", String.valueOf(mSightDetail.Latitude));
			intent.putExtra("LONGTITUDE", String.valueOf(mSightDetail.Longitude));
			// The device position is sent along, or -1 for each value if no fix has arrived.
			intent.putExtra("CURRENT_LONGTITUDE", longitude);
			intent.putExtra("CURRENT_LATITUDE", latitude);

			startActivity(intent);
			break;
		case R.id.ticket_favorite:
			SharedPreferences preference = getSharedPreferences("account",
					Context.MODE_PRIVATE);
			String name = preference.getString("name", "");
			String ID = preference.getString("userID", "");
			int id = 0;
			try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without stored account details, a login prompt is shown and nothing is sent.
			if (name.length() > 0 && ID.length() > 0) {
				// Adds when not yet a favorite, otherwise deletes using the favoriteId found in
				// the last matching list response.
				if (!isFavorite) {
					// add favorite
					addFavorite(name, id, 3, mSightDetail.sId,
							mSightDetail.sTitle, mSightDetail.sUrl, false);
				} else {
					// delete favorite
					if (isFavorite) {
						deleteFavorite(name, id, favoriteId, false);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.login_please), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			break;
		case R.id.ticket_share:
			MyApplication application = (MyApplication) getApplication();
			String path = application
					.getCacheDirPath(MyApplication.CACHE_SDCARD);
			String internalPath = application
					.getCacheDirPath(MyApplication.CACHE_INTERNAL);
			// Prefers the SD card cache directory and falls back to the internal one when it is
			// null.
			if (null == path) {
				path = internalPath;
			}
			// The file name is appended straight to the cache path and shared as a PNG stream,
			// together with a text built from the app name, spot title and download link.
			String filePath = path + "home_view.png";
			Uri u = Uri.fromFile(new File(filePath));

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, u);
			String title = getResources().getText(R.string.app_name).toString();
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			String shareContentString = getResources().getString(
					R.string.share_in_scenic, title, mSightDetail.sTitle,
					Constants.URL_SHARE_TO_DOWNLOAD);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContentString);
			// The chooser is started with a new-task flag, and "分享" is the chooser title.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.ticket_order:
			// Resource type 2 for this spot, with the dialog shown while the request runs.
			getResourceInfoFromServer(mSightDetail.sId, 2, true);
			break;
		}
	}

	/**
	 * Records each fix in the longitude and latitude fields, replacing the earlier one; these are
	 * read only when the map button is tapped.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

}
