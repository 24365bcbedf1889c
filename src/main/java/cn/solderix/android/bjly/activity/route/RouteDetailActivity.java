/*
 * Shows a route product's detail screen from a ProductInfo passed in the launching Intent, and
 * runs the comment, favorite and shopping-cart requests for that product. onCreate starts the
 * comment-list HTTP request and, when the "account" preferences hold a name and user ID, the
 * favorite-list web-service request, then binds the views. Responses come back by request code:
 * comments through onCallbackFromThread, and favorites and cart through onWebServiceCallback. The
 * isFavorite flag and favoriteId, set from those responses, decide whether a tap on the favorite
 * icon adds or deletes. Adding to the cart goes through a date picker whose result arrives in
 * onActivityResult, and login state is read afresh from the preferences at each use.
 */
package cn.solderix.android.bjly.activity.route;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.model.xml.RemoteFavorite;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.protocol.xml.RemoteFavoriteXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * 线路介绍页面
 * 
 */
public class RouteDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Product being shown, read from the "ProductInfo" extra in onCreate; every view binding and
	 * every request reads its fields, so it must be set before initViews runs.
	 */
	private ProductInfo mProductInfo;
	private TextView mActionBarTitleView;
	private LinearLayout mActionbatLeftLayout, mActionbatRightLayout;

	public static final String TAG = "RouteDetailActivity";

	private ImageView shareView;
	private SlideView routeImageSlideView;
	private TextView routeTitleView, routeRetailPriceView, routeSalesPrice,inventoryView,buyRouteNowView;
	private ImageView addToCartView,routeFavoriteView,goToCartView;
	private TextView routeTimeView;
	private LinearLayout goToTravelPlanLayout,goToNoticeLayout,commentLayout;
	private TextView routeCostView,commentCountView;
	private RatingBar commentStarView;
	/**
	 * Filled only from a successful comment-list response and forwarded unchanged to
	 * CommentListActivity; until then they keep their null or zero defaults, and those defaults
	 * are what a tap on the comment row forwards.
	 */
	private ArrayList<Comment> comments;
	private int totalPageCount, totalCommentCount;
	private String newsId, infoTitle, infoUrl;

	/**
	 * Request codes passed with each network call and echoed back to the callbacks, where a switch
	 * routes each response to its handler.
	 */
	private static final int REQUEST_USER_FAVORITE_LIST = 0;
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DELETE_FAVORIT = 2;
	private static final int REQUEST_ADD_TO_CART = 3;
	private static final int REQUEST_GET_CART_LIST = 4;
	private static final int REQUEST_GET_COMMENT_LIST = 5;

	private static final int REQUEST_CODE_LOGIN = 100;
	/**
	 * Request code for the travel-date picker, matched in onActivityResult.
	 */
	private static final int PICK_DATE = 100;

	/**
	 * True when the server favorite list holds this product; it picks add or delete on a favorite
	 * tap. favoriteId keeps the server id of that entry for deleteFavorite.
	 */
	boolean isFavorite = false;
	/**
	 * Holds the last "isSuccess" field read from an add, delete or cart response; it is only ever
	 * compared with "true".
	 */
	String isSuccess = "true";
	int favoriteId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail_layout);

		// The caller must supply this extra, because the next line already dereferences it.
		mProductInfo = (ProductInfo) getIntent().getSerializableExtra(
				"ProductInfo");

		// The product serial doubles as the comment thread id; page 1 is the first page of
		// comments.
		getCommentList(mProductInfo.productSn, 1);//获取评价列表

		SharedPreferences preference = getSharedPreferences("account",
				MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0;
		// An empty or non-numeric userID throws here; the exception is only logged and id stays 0,
		// e.g. "" leaves id at 0.
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both name and ID must be non-empty to count as logged in; otherwise no favorite list is
		// fetched and the favorite icon stays unselected.
		if (name.length() > 0 && ID.length() > 0) {
			getUserFavoriteListFromServer(name, id, false);//获取用户的收藏列表
		}
		
		initViews();
	}

	/**
	 * 初始化View
	 *
	 */
	private void initViews() {
		mActionBarTitleView = (TextView) findViewById(R.id.action_bar_title);
		mActionBarTitleView.setText(mProductInfo.productName);
		mActionbatLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		mActionbatLeftLayout.setOnClickListener(this);
		View mActionbatRightImage = findViewById(R.id.action_bar_right_image);
		mActionbatRightImage.setVisibility(View.INVISIBLE);
		
		// The slide view is given all image URLs only when there is at least one.
		int length = mProductInfo.url.length;
		if (length > 0) {
			routeImageSlideView = (SlideView)findViewById(R.id.routeImageSlide);
			routeImageSlideView.setResources(mProductInfo.url.length, mProductInfo.url);
		}
		
		shareView = (ImageView)findViewById(R.id.shareImage);
		shareView.setOnClickListener(this);
		
		routeTitleView = (TextView)findViewById(R.id.routeTitleView);
		routeTitleView.setText(mProductInfo.productName);
		routeRetailPriceView = (TextView)findViewById(R.id.routeRetailPrice);
		
		routeRetailPriceView.setText("￥" + mProductInfo.retailPrice);
		routeSalesPrice = (TextView)findViewById(R.id.routeSalesPrice);
		routeSalesPrice.setText(String.valueOf("￥" + mProductInfo.salesPrice));
		// The strike-through flag is OR-ed onto the existing paint flags, so flags already set on
		// the view are kept.
		routeSalesPrice.getPaint().setFlags(routeSalesPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		inventoryView = (TextView)findViewById(R.id.inventoryView);
		// Stock count with the unit "张" appended, e.g. 25 shows "25张".
		inventoryView.setText(String.valueOf(mProductInfo.stockNumber) + "张");
		
		buyRouteNowView = (TextView)findViewById(R.id.buyRouteNowView);
		buyRouteNowView.setOnClickListener(this);
		
		addToCartView = (ImageView)findViewById(R.id.addToCartView);
		addToCartView.setOnClickListener(this);
		
		routeTimeView = (TextView)findViewById(R.id.routeTimeTextView);

		String ticketTimeInfo = "";
		
		// Type 4 splits ticketTime at its first "|": for "3|30", pos is 1, giving "需提前3天购买,
		// 30天内有效". Type 3 wraps the day count, types 1 and 2 show the raw text, and any other type
		// leaves the text empty.
		if (mProductInfo.ticketTimeType == 4) {
			// ticketTime 格式为 "提前天数|有效天数"
			int pos = mProductInfo.ticketTime.indexOf("|");
			ticketTimeInfo = "需提前"
					+ mProductInfo.ticketTime.substring(0, pos)
					+ "天购买, "
					+ mProductInfo.ticketTime.substring(pos + 1,
							mProductInfo.ticketTime.length()) + "天内有效";
		} else if (mProductInfo.ticketTimeType == 3) {
			ticketTimeInfo = "自购买之日起" + mProductInfo.ticketTime
					+ "天内有效";
		} else if (mProductInfo.ticketTimeType == 1) {
			ticketTimeInfo=mProductInfo.ticketTime;
		} else if (mProductInfo.ticketTimeType == 2) {
			ticketTimeInfo=mProductInfo.ticketTime;
		}
		
		// Passed through Html.fromHtml, so raw ticketTime text may carry markup.
		routeTimeView.setText(Html.fromHtml(ticketTimeInfo));
		
		
		goToTravelPlanLayout = (LinearLayout)findViewById(R.id.goToTravelPlanLayout);
		goToTravelPlanLayout.setOnClickListener(this);
		
		routeCostView = (TextView)findViewById(R.id.routeCostTextView);
		
		// An empty cost description shows "无"; otherwise it is rendered as HTML.
		if (mProductInfo.costIncludes.isEmpty()) {
			routeCostView.setText("无");
		} else {
			routeCostView.setText(Html.fromHtml(mProductInfo.costIncludes));
		}
		
		goToNoticeLayout = (LinearLayout)findViewById(R.id.goToNoticeLayout);
		goToNoticeLayout.setOnClickListener(this);
		
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		commentLayout.setOnClickListener(this);
		
		commentCountView = (TextView)findViewById(R.id.commentNumberView);
		commentStarView = (RatingBar)findViewById(R.id.commentStarView);
		
		routeFavoriteView = (ImageView)findViewById(R.id.routeFavorite);
		routeFavoriteView.setOnClickListener(this);
		
		goToCartView = (ImageView)findViewById(R.id.goToShoppingCart);
		goToCartView.setOnClickListener(this);
	}
	
	/**
	 * 获取评论列表
	 * 
	 * @param newsId
	 * @param pageNum
	 */
	private void getCommentList(String newsId,int pageNum){
		
		// Query parameters for the comment service. Type 6 is the same value passed as TYPE to
		// CommentListActivity.
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		
		parameter.add(new RequestParameter("requset", "comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		parameter.add(new RequestParameter("Type", String.valueOf(6)));
		
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		// Cache-busting timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
		parameter.add(new RequestParameter("t", String.valueOf(System.currentTimeMillis() / 1000 )));

		// The response arrives in onCallbackFromThread under REQUEST_GET_COMMENT_LIST.
		startHttpRequst("GET"
				, "http://comment.travel-guide.example/plugins/commentOpen.php", parameter, false, REQUEST_GET_COMMENT_LIST);
	}
	
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		// Only the comment-list code is handled; any other code falls through the switch without
		// effect.
		switch (requestCode) {
		case REQUEST_GET_COMMENT_LIST:
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(resultJson);
			
			String statusCode = mRP.getStatus();
			mRP.getMessage();
			// Status "0" is treated as success. Paging data and the thread fields are kept for
			// CommentListActivity, the count is shown with "条", and getTotal is parsed as a float
			// for the star rating.
			if (statusCode.equals("0")) {
				comments = mRP.getComments();
				totalPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				commentCountView.setText(totalCommentCount + "条");
				commentStarView.setRating(Float.valueOf(mRP.getTotal()));
				
			}else {
				// On any other status the count shows zero and the comment row stops responding to
				// clicks.
				commentCountView.setText("0条");
				commentLayout.setClickable(false);
			}
			break;
		}
	}

	// 返回结果的处理，判断是否已收藏
	public boolean checkIsFavorite(ArrayList<Object> objList) {
		// Linear scan where a match needs category 2, the same category addFavorite sends, and a
		// productId equal to productSn. The first match stores its favoriteId as a side effect; an
		// empty or non-matching list returns false and leaves favoriteId untouched.
		int objLength = objList.size();
		for (int m = 0; m < objLength; m++) {
			RemoteFavorite fav = (RemoteFavorite) objList.get(m);
			int tempcatId = fav.categoryId;
			if (tempcatId == 2
					&& fav.productId.equals(mProductInfo.productSn)) {
				favoriteId = fav.favoriteId;
				return true;

			}

		}
		return false;
	}

	// 获取用户的收藏列表
	public void getUserFavoriteListFromServer(String userName, int userId,
			boolean isCancalabe) {
		// All four web-service builders share this shape: a timestamp in seconds goes both into
		// the header and into the signature input, and createSign turns that input into the sign
		// embedded in the header. Header and body are then wrapped into one SOAP request.
		long time = System.currentTimeMillis() / 1000;
		String timeStamp = String.valueOf(time);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// The concatenation order defines the signature, e.g. timestamp "12345", userId 42 and
		// name "amy" append "1234542amy" after the prefix; reordering changes the sign.
		String signStr = "YOUR_SIGN_KEY"
				+ timeStamp + userId + userName;
		String sign = XmlRequestUtil.createSign(signStr);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil
				.buildRequetUserFavoriteListXml(userName, userId);
		String xmlString = XmlRequestUtil.buildRequestXml(header, body);
		String nameSpace = "http://e.travel-guide.example/api/";
		String methodName = "userFavoriteList";
		String url = "http://e.travel-guide.example/api/server.php?wsdl";
		// The response arrives in onWebServiceCallback under REQUEST_USER_FAVORITE_LIST.
		startWebServiceRequest(nameSpace, methodName, url, xmlString,
				isCancalabe, REQUEST_USER_FAVORITE_LIST);
	}

	// 添加产品收藏列表
	public void addFavorite(String userName, int userId, int categoryId,
			String productId, String productName, String productImg,
			boolean isCancalabe) {
		long time = System.currentTimeMillis() / 1000;
		String timeStamp = String.valueOf(time);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Signed over user id and name only; the product fields go only into the body.
		String signStr = "YOUR_SIGN_KEY"
				+ timeStamp + userId + userName;
		String sign = XmlRequestUtil.createSign(signStr);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetAddFavoriteXml(userName,
				userId, categoryId, productId, productName, productImg);
		String xmlString = XmlRequestUtil.buildRequestXml(header, body);
		String nameSpace = "http://e.travel-guide.example/api/";
		String methodName = "addFavorite";
		String url = "http://e.travel-guide.example/api/server.php?wsdl";
		startWebServiceRequest(nameSpace, methodName, url, xmlString,
				isCancalabe, REQUEST_ADD_FAVORITE);

	}

	// 删除收藏项
	public void deleteFavorite(String userName, int userId, int favoriteId,
			boolean isCancalabe) {
		long time = System.currentTimeMillis() / 1000;
		String timeStamp = String.valueOf(time);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// Unlike the other builders, this signature ends with favoriteId instead of userName, e.g.
		// userId 42 and favoriteId 7 append "427" after the timestamp.
		String signStr = "YOUR_SIGN_KEY"
				+ timeStamp + userId + favoriteId;
		String sign = XmlRequestUtil.createSign(signStr);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetDeleteResourceFavoriteXml(
				userName, userId, favoriteId);
		String xmlString = XmlRequestUtil.buildRequestXml(header, body);
		String nameSpace = "http://e.travel-guide.example/api/";
		String methodName = "deleteFavorite";
		String url = "http://e.travel-guide.example/api/server.php?wsdl";
		startWebServiceRequest(nameSpace, methodName, url, xmlString,
				isCancalabe, REQUEST_DELETE_FAVORIT);

	}

	// 加入购物车
	public void addToShoppingCart(String userName, int userId, int type,
			String productSn, int number, String travelDate, boolean isCancel) {
		long time = System.currentTimeMillis() / 1000;
		String timeStamp = String.valueOf(time);

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		String signStr = "YOUR_SIGN_KEY"
				+ timeStamp + userId + userName;
		String sign = XmlRequestUtil.createSign(signStr);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		// This body builder takes userId before userName, the reverse of the favorite builders.
		String body = XmlRequestUtil.buildRequetAddShoppingCartXml(userId,
				userName, type, productSn, number, travelDate);
		String xmlString = XmlRequestUtil.buildRequestXml(header, body);
		String nameSpace = "http://e.travel-guide.example/api/";
		String methodName = "addToCart";
		String url = "http://e.travel-guide.example/api/server.php?wsdl";
		startWebServiceRequest(nameSpace, methodName, url, xmlString, isCancel,
				REQUEST_ADD_TO_CART);

	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch (requestCode) {
		case REQUEST_USER_FAVORITE_LIST:
			XmlParser parser = new RemoteFavoriteXmlParser();
			parser.parse(resultXml);
			XmlResult result = parser.getResult();
			// A failed parse result leaves isFavorite and the icon as they were.
			if (result.isSuccess) {
				ArrayList<Object> objList = parser.getData();
				// An empty or missing list clears the selection and the flag, then leaves the
				// method directly.
				if (objList == null || objList.size() <= 0) {
					routeFavoriteView.setSelected(false);
					isFavorite = false;
					return;
				}
				boolean isFav = checkIsFavorite(objList);
				// A list without this product does not clear isFavorite; only a match sets it.
				if (true == isFav) {
					routeFavoriteView.setSelected(true);
					isFavorite = true;
				}
			}
			break;
		case REQUEST_ADD_FAVORITE:
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			// After a successful add, the favorite list is fetched again so that checkIsFavorite
			// can store the new entry's favoriteId. Without that refetch, a later delete would
			// send the previous favoriteId, which starts at 0.
			if (isSuccess.equals("true")) {
				routeFavoriteView.setSelected(true);
				isFavorite = true;
				// 刷新收藏列表
				SharedPreferences preference = getSharedPreferences("account",
						MODE_PRIVATE);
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

			} else
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.favorite_add_failed),
						Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_DELETE_FAVORIT:
			// A successful delete clears the flag; favoriteId keeps its old value until the next
			// match overwrites it.
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			if (isSuccess.equals("true")) {
				routeFavoriteView.setSelected(false);
				isFavorite = false;
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.favorite_delete_failed),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_ADD_TO_CART:
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			if (isSuccess.equals("true")) {
				Toast.makeText(getApplicationContext(), "加入购物车成功",
						Toast.LENGTH_SHORT).show();
			} else {
				String errorCode = XmlRequestUtil.getFieldValue(resultXml,
						"errorCode");
				// Error code "219" shows the insufficient-stock message; every other failure shows
				// the generic one.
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
	
	@Override
	public void onClick(View view) {

		// Login data is read once here for the cases that use name and id without reading them
		// again; the cart cases read it again themselves.
		SharedPreferences preference = getSharedPreferences("account",
				MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0;
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (view.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		// Forwards the cached comment data. CANCOMMENT is false, TYPE 6 matches getCommentList,
		// and GETLISTNEWSID passes the product serial.
		case R.id.commentLayout:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("CANCOMMENT", false);
			intent.putExtra("DATA", comments);
			intent.putExtra("TOTALCOUNT", totalCommentCount);
			intent.putExtra("TOTALPAGE", totalPageCount);
			intent.putExtra("NEWSID", newsId);
			intent.putExtra("TITLE", infoTitle);
			intent.putExtra("URL", infoUrl);
			intent.putExtra("GETLISTNEWSID", mProductInfo.productSn);
			intent.putExtra("TYPE", 6);
			
			startActivity(intent);
			break;
		case R.id.addToCartView:
			preference = getSharedPreferences("account",
					MODE_PRIVATE);
			name = preference.getString("name", "");
			ID = preference.getString("userID", "");
			id = 0;
			try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// When logged in, a travel date is picked first and the cart request is sent from
			// onActivityResult; otherwise the user is prompted and sent to the login screen.
			if (name.length() > 0 && ID.length() > 0) {
				Intent i = new Intent(this,CalendarActivity.class);
				startActivityForResult(i,PICK_DATE);
			}else {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
				Intent i = new Intent(this,StartAccountActivity.class);
				i.putExtra("FROM","RouteDetailActivity");
				startActivityForResult(i,REQUEST_CODE_LOGIN);
			}
			
			break;
		case R.id.goToShoppingCart:
			preference = getSharedPreferences("account",
					MODE_PRIVATE);
			name = preference.getString("name", "");
			ID = preference.getString("userID", "");
			id = 0;
			try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (name.length() > 0 && ID.length() > 0) {
				Intent i = new Intent(this,ShoppingCartActivity.class);
				startActivity(i);
			}else {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.shareImage:
			MyApplication app = (MyApplication)getApplication();

			String sdcardDir = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
			String internalDir = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);

			// Uses the SD-card cache directory when one is returned, else the internal one. The
			// file name is appended with no separator, so the directory path must already end with
			// one.
			String dir = sdcardDir != null ? sdcardDir : internalDir;

			String picName = dir+"home_view.png";

			Uri u = Uri.fromFile(new File(picName));   

	        Intent shareIntent = new Intent(Intent.ACTION_SEND);   

	        shareIntent.setType("image/png");
	        shareIntent.putExtra(Intent.EXTRA_STREAM, u);
	        String title = getResources().getText(R.string.app_name).toString();
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	        // Share text comes from the share_in_route string filled with the app name, the
	        // product name and the download URL constant.
	        String cntStr = getResources().getString(R.string.share_in_route,title,mProductInfo.productName,Constants.URL_SHARE_TO_DOWNLOAD);  
			shareIntent.putExtra(Intent.EXTRA_TEXT, cntStr); 
	        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.buyRouteNowView:
			// Buying requires login. Otherwise one ticket and the whole ProductInfo go to the
			// order screen.
			if (name.equals("") || ID.equals("")) {
				Intent i = new Intent(this,StartAccountActivity.class);
				i.putExtra("FROM","RouteDetailActivity");
				startActivityForResult(i,REQUEST_CODE_LOGIN);
				return;
			}
			
			Intent intent1 = new Intent(this, RouteOrderActivity.class);
			intent1.putExtra("ticketCount", 1);
			intent1.putExtra("ProductInfo", mProductInfo);
			startActivity(intent1);
			break;
		case R.id.goToTravelPlanLayout:
			Intent goToDescIntent = new Intent(this,RoutePlanActivity.class);
			goToDescIntent.putExtra("PLAN", mProductInfo.productDesc);
			startActivity(goToDescIntent);
			break;
		case R.id.goToNoticeLayout:
			Intent goToJoinInfoIntent = new Intent(this,RouteJoinInfoActivity.class);
			goToJoinInfoIntent.putExtra("JOININFO", mProductInfo.joinInfo);
			startActivity(goToJoinInfoIntent);
			break;
		case R.id.routeFavorite:
			if (name.length() > 0 && ID.length() > 0) {
				// When the product is not a favorite, it is added under category 2 with the first
				// image URL, and only when that URL is non-empty; otherwise the entry is deleted
				// by favoriteId. The icon changes only when the response arrives.
				if (!isFavorite) {
					if (mProductInfo.url[0].length() > 0) {
						addFavorite(name, id, 2, mProductInfo.productSn
								, mProductInfo.productName
								, mProductInfo.url[0]
								, false);// 添加收藏列表
					}
				} else {
					if (isFavorite) {
						deleteFavorite(name, id, favoriteId, false);// 删除收藏列表
					}
				}
			} else {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
				Intent i = new Intent(this,StartAccountActivity.class);
				i.putExtra("FROM","RouteDetailActivity");
				startActivityForResult(i,REQUEST_CODE_LOGIN);
			}

			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case PICK_DATE:
			if (resultCode == RESULT_OK) {
				// The picker returns a Bundle "DATEINFO" holding "DATE"; an empty date sends
				// nothing.
				String dateStr =  data.getBundleExtra("DATEINFO").getString("DATE");
				if (!StringUtil.isEmpty(dateStr)) {
					SharedPreferences preference = getSharedPreferences("account",
							MODE_PRIVATE);
					String name = preference.getString("name", "");
					String ID = preference.getString("userID", "");
					int id = 0;
					try {
						id = Integer.valueOf(ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (name.length() > 0 && ID.length() > 0) {
						// Adds one unit of type 2 for the chosen date, with the request marked
						// cancellable.
						addToShoppingCart(name, id, 2, mProductInfo.productSn, 1, dateStr, true);
					}else {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			
		}
		// super is called for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		String curTime = null;
		// Moves the calendar one day ahead of today. MONTH is zero-based, so it is shifted by one,
		// e.g. month 0 and day 5 give "-01-05" after the year.
		calendar.add(Calendar.DATE, 1);
		int year = calendar.get(Calendar.YEAR); 
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		curTime = year + "-" + format(month + 1) + "-" + format(day);
		return curTime;
		
	}
	
	private static String format(int x) 
	{ 
	    // Pads a single digit with a leading zero: 7 becomes "07", while 12 is returned as "12".
	    String s = "" + x;
	    if (s.length() == 1) 
	    	s = "0" + s; 
	    return s; 
	} 
}
