/*
 * Shows one ticket product passed in under the intent extra "ProductInfo", fills the detail screen
 * from its fields, and asks for the product's comment summary over HTTP as soon as the intent is
 * read. If the "account" preferences hold a name and user ID, onCreate also asks the web service
 * for that user's favorite list. Every network call goes through BaseActivity's
 * startWebServiceRequest or startHttpRequst with a request code, and the reply comes back in
 * onWebServiceCallback or onCallbackFromThread, which switch on that code. The comment reply fills
 * fields that a tap on the comment row later forwards to CommentListActivity. The add-to-cart, buy
 * and cart buttons read the account preferences again on each tap and treat an empty name or ID as
 * logged out.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 请求码:用户收藏列表
	 */
	private static final int REQUEST_USER_FAVORITE_LIST = 0;
	/**
	 * Request codes 0 to 5 travel with each network call and return with its reply, so each value
	 * must stay distinct for the callback switches to route replies correctly.
	 */
	private static final int REQUEST_ADD_FAVORITE = 1;
	/**
	 * 请求码:用户收藏删除
	 */
	private static final int REQUEST_DELETE_FAVORIT = 2;
	private static final int REQUEST_ADD_TO_CART = 3;
	private static final int REQUEST_GET_CART_LIST = 4;
	private static final int REQUEST_GET_COMMENT_LIST = 5;
	/**
	 * Code for the StartAccountActivity launch, kept apart from the 0 to 5 network codes.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;
	
	public static final String TAG = "ProductDetailActivity";
	
	/**
	 * Read from the intent in getIntentData; every view and request below dereferences it, so it
	 * must be set before initViews runs.
	 */
	private ProductInfo mProductInfo;
	/**
	 * Created empty in onCreate and filled only on a buy tap, then handed to TicketOrderActivity.
	 */
	private ResourceInfo.Product mProduct;
	
	private ImageView expandNoticeImageView;
	private LinearLayout expandNoticeLayout;
	private LinearLayout ticketInfoLayout;
	
	boolean isFavorite = false;
	/**
	 * Overwritten with the add-to-cart reply's "isSuccess" field each time that reply arrives.
	 */
	String isSuccess = "true";
	/**
	 * Set by checkIsFavorite to the id of the matching favorite entry; stays 0 when none matches.
	 */
	int favoriteId = 0;
	private RatingBar ratingBar;
	private TextView openTimeView;
	private LinearLayout mLayoutComment;
	private TextView commentCountView;
	/**
	 * Comment fields below are filled only by a successful comment reply; until then they are null
	 * or 0, and that is what a tap on the comment row forwards.
	 */
	private ArrayList<Comment> comments;
	private int totalPageCount;
	private int totalCommentCount;
	private String newsId;
	private String infoTitle;
	private String infoUrl;
	private ImageView btnCart;
	
	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_layout);
		
		// Built here, before any click, so the buy branch can fill it without a null check.
		mProduct = new ResourceInfo.Product();
		
		// Must precede initViews because the views read mProductInfo; it also starts the comment
		// request.
		getIntentData();
		
		SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
		// Empty-string defaults mean "not logged in" for the length checks below.
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0 ;
		// An empty or non-numeric ID leaves id at 0; the exception is only printed.
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The test is on string lengths, not on the parsed id, so a non-numeric stored ID still
		// sends the request with userId 0.
		if (name.length() > 0 && ID.length() > 0) {
			// 如果登陆,请求用户收藏列表,判断收藏此景点无
			getUserFavoriteListFromServer(name, id, false);
		}
		
		initViews();
	}
	/**
	 * 获取从上一个activity传递来的数据
	 */
	private void getIntentData() {
		// The caller must put a ProductInfo under this key; the next line uses it without a null
		// check.
		mProductInfo = (ProductInfo) getIntent().getSerializableExtra("ProductInfo");
		// Asks for page 1 of the comments, keyed by the product number.
		getCommentList(mProductInfo.productSn, 1);
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		TextView title = (TextView)findViewById(R.id.action_bar_title);
		title.setText(mProductInfo.productName);
		LinearLayout leftLayout = (LinearLayout)findViewById(R.id.action_bar_left);
		leftLayout.setOnClickListener(this);
		// INVISIBLE hides the right action-bar image but keeps its space in the layout.
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		
		
		// url is an array of image addresses; when it is empty the slide view is left unset.
		int length = mProductInfo.url.length;
		if (length > 0) {
			SlideView slideView = (SlideView)findViewById(R.id.slide);
			slideView.setResources(mProductInfo.url.length, mProductInfo.url);
		}
		
		TextView ticketName = (TextView)findViewById(R.id.ticketNameView);
		ticketName.setText(mProductInfo.productName);
		
		TextView shopPrice = (TextView)findViewById(R.id.ticket_retail_price);
		shopPrice.setText("￥" + mProductInfo.retailPrice);
		
		TextView discount = (TextView)findViewById(R.id.ticket_sales_price);
		discount.setText(String.valueOf("￥" + mProductInfo.salesPrice));
		// Strike-through is OR'd onto the existing paint flags so the other flags are kept.
		discount.getPaint().setFlags(discount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		expandNoticeImageView = (ImageView) findViewById(R.id.expandTicketInfoIndicator);
		expandNoticeImageView.setOnClickListener(this);
		expandNoticeLayout = (LinearLayout) findViewById(R.id.expandTicketInfoLayout);
		expandNoticeLayout.setOnClickListener(this);
		ticketInfoLayout = (LinearLayout) findViewById(R.id.ticketInfoLayout);
		ticketInfoLayout.setOnClickListener(this);
		findViewById(R.id.goToTicketIntroductionLayout).setOnClickListener(this);
		
		TextView ticketTime = (TextView)findViewById(R.id.ticketTimeTextView);
		String ticketTimeInfo = "";
		// Type 3 treats ticketTime as a day count, e.g. "7" gives "自购买之日起7天内有效"; types 1 and 2
		// show ticketTime as it is; any other type leaves the text empty.
		if (mProductInfo.ticketTimeType == 3) {
			ticketTimeInfo = "自购买之日起" + mProductInfo.ticketTime + "天内有效";
		}else if (mProductInfo.ticketTimeType == 1) {
			ticketTimeInfo = mProductInfo.ticketTime ;
		}else if (mProductInfo.ticketTimeType == 2) {
			ticketTimeInfo = mProductInfo.ticketTime;
		}else if (mProductInfo.ticketTimeType == 4) {
			// Type 4 expects "days-ahead|valid-days" split at the first "|", e.g. "3|30" gives
			// "需提前3天购买, 30天内有效".
			int pos = mProductInfo.ticketTime.indexOf("|");
			ticketTimeInfo = "需提前" + mProductInfo.ticketTime.substring(0, pos) + "天购买, " +
				mProductInfo.ticketTime.substring(pos+1, mProductInfo.ticketTime.length()) + "天内有效";
		}
		
		// Passed through Html.fromHtml, so ticketTime may carry HTML markup.
		ticketTime.setText(Html.fromHtml(ticketTimeInfo));
		
		TextView cost = (TextView)findViewById(R.id.ticketCostTextView);
		// TextUtils.isEmpty is true for both null and "", so each optional section below is hidden
		// in either case.
		if (TextUtils.isEmpty(mProductInfo.costIncludes)) {
			cost.setVisibility(View.GONE);
		}else {
			cost.setText(Html.fromHtml(mProductInfo.costIncludes));
		}
		
		TextView pfnerInfoView = (TextView)findViewById(R.id.ticketPfnerInfoTextView);
		if (TextUtils.isEmpty(mProductInfo.pfnerInfo)) {
			pfnerInfoView.setVisibility(View.GONE);
		}else {
			pfnerInfoView.setText(Html.fromHtml(mProductInfo.pfnerInfo));
		}
		
		TextView usedInfoView = (TextView)findViewById(R.id.ticketUseInfoTextView);
		if (TextUtils.isEmpty(mProductInfo.usedInfo)) {
			usedInfoView.setVisibility(View.GONE);
		}else {
			usedInfoView.setText(Html.fromHtml(mProductInfo.usedInfo));
		}
		
		TextView checkInfoView = (TextView)findViewById(R.id.ticketCheckWindowTextView);
		if (TextUtils.isEmpty(mProductInfo.confirmInfo)) {
			checkInfoView.setVisibility(View.GONE);
		}else {
			checkInfoView.setText(Html.fromHtml(mProductInfo.confirmInfo));
		}
		
		openTimeView = (TextView)findViewById(R.id.openTimeView);
		if (TextUtils.isEmpty(mProductInfo.openTime)) {
			openTimeView.setVisibility(View.GONE);
		}else {
			openTimeView.setText(Html.fromHtml(mProductInfo.openTime));
		}
		
		// The row stays clickable unless the comment reply reports a non-zero status.
		mLayoutComment = (LinearLayout) findViewById(R.id.commentLayout);
		mLayoutComment.setOnClickListener(this);
		commentCountView = (TextView) findViewById(R.id.commentNumberView);
		ratingBar = (RatingBar) findViewById(R.id.commentStarView);
		
		ImageView btnShare = (ImageView) findViewById(R.id.shareTicket);
		btnShare.setOnClickListener(this);
		btnCart = (ImageView) findViewById(R.id.goToShoppingCart);
		btnCart.setOnClickListener(this);
		TextView buyTicket = (TextView)findViewById(R.id.buyTicketNowView);
		buyTicket.setOnClickListener(this);
		
		ImageView addToCart = (ImageView)findViewById(R.id.addToCartView);
		addToCart.setOnClickListener(this);
		
	}
	
	/**
	 * 从服务端获取收藏列表
	 */
	public void getUserFavoriteListFromServer(String userName, int userId, boolean isShowDialog) {
        // Seconds since the epoch; the same value goes into the header and the signature factor,
        // so both must come from this one variable.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        //封装头部参数
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);
        //签名
        String factor = "YOUR_SIGN_KEY" + "updateproduct" + "20120525" + "165049" + "665" + "9000" + timestamp + userId + userName;
        String signed = XmlRequestUtil.createSign(factor);

       //构建头部xml
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);

        //构建请求体xml
        String body = XmlRequestUtil.buildRequetUserFavoriteListXml(userName, userId);
        //封装请求xml
        String requestXml = XmlRequestUtil.buildRequestXml(header, body);
        
        // isShowDialog is passed straight to BaseActivity; the request code routes the reply to
        // onWebServiceCallback.
        startWebServiceRequest("http://api.travel.example/api/", "userFavoriteList", "http://api.travel.example/api/server.php?wsdl", requestXml, isShowDialog, REQUEST_USER_FAVORITE_LIST);
    }
	/**
	 * 添加收藏
	 */
	public void addFavorite(String userName, int userId, int categoryId, String productSn, String title, String iconUrl, boolean isShowDialog) {
		// Same header and signature scheme as the favorite list; the product fields go only into
		// the body, not into the signature.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        //封装头部参数
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);
        //签名
        String factor = "YOUR_SIGN_KEY" + "updateproduct" + "20120525" + "165049" + "665" + "9000" + timestamp + userId + userName;
        String signed = XmlRequestUtil.createSign(factor);
        //构建头部xml
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
        //构建请求体xml
        String body = XmlRequestUtil.buildRequetAddFavoriteXml(userName, userId, categoryId, productSn, title, iconUrl);
        //封装请求xml
        String requestXml = XmlRequestUtil.buildRequestXml(header, body);
        
        startWebServiceRequest("http://api.travel.example/api/", "addFavorite", "http://api.travel.example/api/server.php?wsdl", requestXml, isShowDialog, REQUEST_ADD_FAVORITE);
	}
	/**
	 * 取消收藏
	 */
	public void deleteFavorite(String userName, int userId, int favoriteId, boolean isShowDialog) {
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        //封装头部参数
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);
        //签名
        String factor = "YOUR_SIGN_KEY" + "updateproduct" + "20120525" + "165049" + "665" + "9000" + timestamp + userId + favoriteId;
        String signed = XmlRequestUtil.createSign(factor);
        //构建头部xml
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
        //构建请求体xml
        String body = XmlRequestUtil.buildRequetDeleteResourceFavoriteXml(userName, userId, favoriteId);
        //封装请求xml
        String requestXml = XmlRequestUtil.buildRequestXml(header, body);
        
        startWebServiceRequest("http://api.travel.example/api/", "deleteFavorite", "http://api.travel.example/api/server.php?wsdl", requestXml, isShowDialog, REQUEST_DELETE_FAVORIT);
	}
	
	/**
	 * 添加到购物车
	 */
	public void addToShoppingCart(String userName, int userId, int categoryId, String productSn, int number, String goTime, boolean isShowDialog) {
		// Same header and signature scheme; the reply is handled by the REQUEST_ADD_TO_CART case
		// in onWebServiceCallback.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        //封装头部参数
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);
        //签名
        String factor = "YOUR_SIGN_KEY" + "updateproduct" + "20120525" + "165049" + "665" + "9000" + timestamp + userId + userName;
        String signed = XmlRequestUtil.createSign(factor);
        //构建头部xml
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
        //构建请求体xml
        String body = XmlRequestUtil.buildRequetAddShoppingCartXml(userId, userName, categoryId, productSn, number, goTime);
        //封装请求xml
        String requestXml = XmlRequestUtil.buildRequestXml(header, body);
        
        startWebServiceRequest("http://api.travel.example/api/", "addToCart", "http://api.travel.example/api/server.php?wsdl", requestXml, isShowDialog, REQUEST_ADD_TO_CART);
	}
	/**
	 * 获取购物车列表
	 */
	public void getShoppingCartList(String userName, int userId, boolean isShowDialog) {
		// Same header and signature scheme as the favorite list, sent as "userCartList".
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        //封装头部参数
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);
        //签名
        String factor = "YOUR_SIGN_KEY" + "updateproduct" + "20120525" + "165049" + "665" + "9000" + timestamp + userId + userName;
        String signed = XmlRequestUtil.createSign(factor);
        //构建头部xml
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
        //构建请求体xml
        String body = XmlRequestUtil.buildRequetGetShoppingCartListXml(userId, userName);
        //封装请求xml
        String requestXml = XmlRequestUtil.buildRequestXml(header, body);
        
        startWebServiceRequest("http://api.travel.example/api/", "userCartList", "http://api.travel.example/api/server.php?wsdl", requestXml, isShowDialog, REQUEST_GET_CART_LIST);
	}
	/**
	 * 获取评价列表
	 */
	private void getCommentList(String newsId, int pageNum) {
		// Comments use a plain HTTP GET with name/value parameters instead of the signed XML
		// envelope.
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		// Type 6 matches the TYPE extra later sent to CommentListActivity.
		parameter.add(new RequestParameter("Type", String.valueOf(6)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		// Timestamp in seconds, as in the signed requests.
		parameter.add(new RequestParameter("t", String.valueOf(System.currentTimeMillis() / 1000)));
		
		startHttpRequst("GET", "http://comment.travel.example/plugins/open.php", parameter, false, REQUEST_GET_COMMENT_LIST);
	}
	
	/**
	 * 检测是否收藏此景点
	 */
	public boolean checkIsFavorite(ArrayList<Object> objList) {
		// Each element is cast to RemoteFavorite; the first entry with categoryId 1 and a
		// productId equal to this product's number stores its favoriteId and returns true, and an
		// empty list returns false with favoriteId unchanged.
		for (int i=0,length = objList.size();i<length;i++) {
			RemoteFavorite favorite = (RemoteFavorite)objList.get(i);
			if (favorite.categoryId == 1 && favorite.productId.equals(mProductInfo.productSn)) {
				favoriteId = favorite.favoriteId;
				return true;
			}
		}
		return false;
	}
	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch (requestCode) {
		case REQUEST_ADD_TO_CART:
			// Any value other than "true" counts as failure; error code "219" gets its own
			// stock-shortage message and every other code gets the generic one.
			isSuccess = XmlRequestUtil.getFieldValue(resultXml, "isSuccess");
			if (isSuccess.equals("true")) {
				Toast.makeText(getApplicationContext(), "加入购物车成功", Toast.LENGTH_SHORT).show();
			}else {
				String code = XmlRequestUtil.getFieldValue(resultXml, "errorCode");
				if(code.equals("219")){
	            	Toast.makeText(getApplicationContext(), "库存不足，加入购物车失败", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "加入购物车失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_COMMENT_LIST:
			// Status "0" means success; on success the reply's paging, id, title and URL are kept
			// for the comment-list screen.
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(resultJson);
			String statusCode = mRP.getStatus();
			mRP.getMessage();
			if (statusCode.equals("0")) {
				comments = mRP.getComments();
				totalPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				commentCountView.setText("（共 " + totalCommentCount +" 条）");
				// The reply's total is parsed as a float and shown as the star rating.
				ratingBar.setRating(Float.valueOf(mRP.getTotal()));
			}else {
				// On a non-zero status the count shows 0 and the row no longer opens the comment
				// list.
				commentCountView.setText("（共 " + 0 +" 条）");
				mLayoutComment.setClickable(false);
			}
			break;
		
		}
	}
	
	@Override
	public void onClick(View view) {
		SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		try {
			Integer.valueOf(ID).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		switch (view.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.goToTicketIntroductionLayout:
			// The raw description goes over; ProductIntroductionActivity strips and reformats it
			// before display.
			Intent intent = new Intent(this, ProductIntroductionActivity.class);
			intent.putExtra("DESCRIPTION", mProductInfo.productDesc);
			startActivity(intent);
			break;
		case R.id.commentLayout:
			Intent commentIntent = new Intent(this, CommentListActivity.class);
			commentIntent.putExtra("CANCOMMENT", false);
			// Values from the last successful comment reply; before one arrives these are null and
			// 0.
			commentIntent.putExtra("DATA", comments);
			commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
			commentIntent.putExtra("TOTALPAGE", totalPageCount);
			commentIntent.putExtra("NEWSID", newsId);
			commentIntent.putExtra("TITLE", infoTitle);
			commentIntent.putExtra("URL", infoUrl);
			// The product number used for the first comment request, sent alongside the reply's
			// own NEWSID.
			commentIntent.putExtra("GETLISTNEWSID", mProductInfo.productSn);
			commentIntent.putExtra("TYPE", 6);
			startActivity(commentIntent);
			break;
		case R.id.shareTicket:
			MyApplication app = (MyApplication)getApplication();
			// The external cache path is used when it is not null; otherwise the internal cache
			// path is used, and "home_view.png" is appended to either.
			String cacheDir = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
			String cacheInternal = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);
			
			String picName = "";
			if (cacheDir == null) {
				picName = cacheInternal + "home_view.png";
			}else {
				picName = cacheDir + "home_view.png";
			}
			
			Uri u = Uri.fromFile(new File(picName));
			Intent inte = new Intent(Intent.ACTION_SEND);
			inte.setType("image/png");
			inte.putExtra(Intent.EXTRA_STREAM, u);
			String appName = getResources().getText(R.string.app_name).toString();
			inte.putExtra(Intent.EXTRA_SUBJECT, appName);
			// The share text is built from the app name, the product name and the download URL
			// constant.
			String cntStr = getResources().getString(R.string.share_in_ticket, appName, mProductInfo.productName, Constants.URL_SHARE_TO_DOWNLOAD);
			inte.putExtra(Intent.EXTRA_TEXT, cntStr);
			// NEW_TASK lets the chosen share target start in its own task.
			inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(inte, "分享"));
			break;
		case R.id.expandTicketInfoLayout:
			// Toggles only between VISIBLE and GONE; if the layout were INVISIBLE neither branch
			// runs. The selected state mirrors whether the info is shown.
			if (ticketInfoLayout.getVisibility() == View.VISIBLE) {
				ticketInfoLayout.setVisibility(View.GONE);
				expandNoticeLayout.setSelected(false);
			}else if (ticketInfoLayout.getVisibility() == View.GONE){
				ticketInfoLayout.setVisibility(View.VISIBLE);
				expandNoticeLayout.setSelected(true);
			}
			break;
		case R.id.addToCartView: {
			// The preferences are read again here so a login finished since the tap handler
			// started is seen.
			preference = getSharedPreferences("account", Context.MODE_PRIVATE);
			name = preference.getString("name", "");
			ID = preference.getString("userID", "");
			int id = 0 ;
			try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (name.length() > 0 && ID.length() > 0) {
				// Adds one unit of category 1 with an empty go-time and shows the request dialog.
				addToShoppingCart(name, id, 1, mProductInfo.productSn, 1, "", true);
			}else {
				Toast.makeText(getApplicationContext(),  getResources().getString(R.string.login_please), Toast.LENGTH_SHORT).show();
				// Logged-out users see a toast and go to StartAccountActivity, tagged with this
				// screen's name and REQUEST_CODE_LOGIN.
				Intent i = new Intent (this, StartAccountActivity.class);
		        i.putExtra("FROM", "ProductDetailActivity");
		        startActivityForResult(i, REQUEST_CODE_LOGIN);
			}
			
			break;
		}
		case R.id.buyTicketNowView: {
			preference = getSharedPreferences("account", Context.MODE_PRIVATE);
			name = preference.getString("name", "");
			ID = preference.getString("userID", "");
			try {
				Integer.valueOf(ID).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (name.length() > 0 && ID.length() > 0) {
				Intent intent1 = new Intent(this, TicketOrderActivity.class);
				// Only these four fields are copied into mProduct; the order screen starts with a
				// count of 1.
				mProduct.productSn = mProductInfo.productSn;
				mProduct.productName = mProductInfo.productName;
				mProduct.retailPrice = mProductInfo.retailPrice;
				mProduct.ticketTimeInfo = mProductInfo.ticketTime;
				
				intent1.putExtra("ticketCount", 1);
				intent1.putExtra("ticketDetail", mProduct);
				intent1.putExtra("isTrue", 0);
				startActivity(intent1);
			}else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please), Toast.LENGTH_SHORT).show();
				Intent i = new Intent (this, StartAccountActivity.class);
		        i.putExtra("FROM", "ProductDetailActivity");
		        startActivityForResult(i, REQUEST_CODE_LOGIN);
			}
			break;
		}
		case R.id.goToShoppingCart: {
			preference = getSharedPreferences("account", Context.MODE_PRIVATE);
			name = preference.getString("name", "");
			ID = preference.getString("userID", "");
			try {
				Integer.valueOf(ID).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The cart requires the same login check, but when logged out it only shows a toast
			// and opens no login screen.
			if (name.length() > 0 && ID.length() > 0) {
				Intent intent1 = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent1);
			}else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		}
		
	}
	
	
	
}
