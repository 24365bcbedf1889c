/*
 * Shows one scenic spot's detail screen: the spot's web page in a WebView, a comment summary
 * panel, and buttons for favorites, the guide, street view, the map and ticket purchase. onCreate
 * reads a SightDetail from the launching Intent and then sends three requests: HTTP requests for
 * guide info and for page 1 of the comments, and, when the "account" preferences hold a name and
 * user ID, a signed XML web-service request for the user's favorite list. HTTP replies come back
 * through onCallbackFromThread and web-service replies through onWebServiceCallback, both routed
 * by request code. These callbacks fill fields that onClick later passes to other screens. A Baidu
 * LocationClient runs between onResume and onPause and keeps the device coordinates current for
 * the map screen.
 */
package cn.solderix.android.bjly.activity.scenicspots;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.activity.map.NavigationMapActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.Navigation;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.RemoteFavorite;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.NavigationInfoResponseMessage;
import cn.solderix.android.bjly.protocol.xml.RemoteFavoriteXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/*景区详情页*/
public class ScenicSpotsDetailWebViewActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * TAG
	 */
	public static final String TAG = "ScenicSpotsDetailWebViewActivity";
	/**
	 * 网页设置对象
	 */
	private WebSettings webSettings = null;
	/** 
	 * 网页浏览对象
	 */
	private WebView mWebView = null;
	/**
	 * 视图布局对象
	 */
	private LinearLayout mLinear = null;
	/**
	 * 浏览网址
	 */
	private String appWebViewTempUrl = null;
	/*
	 * 导航
	 */
	private String navigationURL = "";
	
	/**
	 * Device position written by MyLocationListener. It stays -1 until the first fix arrives and
	 * is passed unchanged to the map screen if no fix has come yet.
	 */
	private double longitude = -1;
	private double latitude = -1;
	/**
	 * Spot passed by the caller under "SIGHT_DETAIL". onCreate dereferences it immediately, so the
	 * launching Intent must carry it.
	 */
	private SightDetail mSightDetail;
	/*评论布局*/
	private LinearLayout mCommentLayout;
	/*评论数量*/
	private TextView commentCountView;
	/*评论星页面*/
	private RatingBar commentRatingBar;
	/*标题栏右图标*/
	private ImageView mRightIconView;
	
	
	/*评论相关数据集*/
	private int totalCommentCount,totalPageCount;
	/**
	 * Filled only by a successful comment-list response and forwarded as-is to
	 * CommentListActivity. It is still null if the panel is tapped before that response arrives.
	 */
	private ArrayList<Comment> comments;
	/**
	 * After a nonzero comment status these fall back to the spot's own ID and title, with an empty
	 * URL.
	 */
	private String newsId,infoTitle,infoUrl;
	
	/*请求码*/
	private static final int REQUEST_USER_FAVORITE_LIST = 0;
	/**
	 * Request codes are handed to the request helpers and come back as callbackTag, which selects
	 * the switch branch that parses the reply.
	 */
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DELETE_FAVORIT = 2;
	private static final int REQUEST_CODE_LOGIN = 100;
	private static final int REQUEST_GET_COMMENT_LIST = 5;
	private static final int REQUEST_NAVIGATION_INFO = 100;
	private static final int REQUEST_RESOURCE_DETAIL = 10;
	
	/*收藏相关 */
	ImageView favorite;
	/**
	 * Whether this spot is among the user's favorites. The favorite button reads it to choose
	 * between adding and deleting.
	 */
	boolean isFavorite = false;
	/**
	 * Holds the last "isSuccess" field read from an add or delete reply. Only the exact string
	 * "true" counts as success.
	 */
	String isSuccess = "true";
	/**
	 * Server-side ID of this spot's favorite entry, set by checkIsFavorite. deleteFavorite needs
	 * this ID, not the spot ID.
	 */
	int favoriteId = 0;
	private ImageView favoriteTicketView, guideView, streetView, goToCartView;
	
	private LinearLayout rightLayout;
	
	/*百度地图定位*/
	public LocationClient mLocationClient = null;
	/**
	 * Created at field initialisation so it already exists when onCreate registers it with the
	 * LocationClient.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_spot_detail_layout);
		mSightDetail = (SightDetail) getIntent().getSerializableExtra("SIGHT_DETAIL");
		// Looks up guide info by spot title. A usable reply stores the guide URL and reveals the
		// guide button.
		getNavigationInfo(mSightDetail.sTitle);
		initView();
		// Always asks for page 1 of the comments. The spot ID is sent as NewsId.
		getCommentList(String.valueOf(mSightDetail.sId),1);
		
		//已登录则获取用户收藏列表
		SharedPreferences settings = getSharedPreferences("account",Context.MODE_PRIVATE);
		String name = settings.getString("name", "");
		String ID = settings.getString("userID", "");
		
		// A userID that is empty or not numeric throws inside the try and leaves id at 0. The
		// request below is sent only when both stored strings are non-empty.
		int id=0;
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(name.length()>0&&ID.length()>0)
			getUserFavoriteListFromServer( name, id, false);
		
		//百度定位
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		
        // GPS is enabled and coordinates are requested in Baidu's bd09ll system. The 5000 ms scan
        // span makes a fix repeat every 5 seconds while the client is started.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        
	}
	
	
	/**
	 * Overwrites the activity's longitude and latitude with each fix, so the map button always
	 * sends the most recent one.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			longitude = location.getLongitude();
    		latitude = location.getLatitude();
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//启动百度定位
		mLocationClient.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//停止百度定位
		mLocationClient.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁网页
		mWebView.setVisibility(View.GONE);
		mWebView.destroy();
	}
	
	private ImageView street;
	private TextView titleView;
	private LinearLayout backLayout;
	/**
	 * 初始化组件
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.scenic_introduce_webView);
		setWebViewAttribute();
		// The page path is built from the spot ID. For example, sId 42 requests the page
		// j-42_wx.shtml.
		mWebView.loadUrl("http://pages.example/html/j-"
				+ mSightDetail.sId + "_wx.shtml");
		mLinear = (LinearLayout) findViewById(R.id.scenic_introduce_linear);

		/*初始化构件*/
		titleView = (TextView) findViewById(R.id.action_bar_title);
		/*显示当前景点名字*/
		titleView.setText(mSightDetail.sTitle);
		/*返回键*/
		backLayout = (LinearLayout)findViewById(R.id.action_bar_left);
		backLayout.setOnClickListener(this);
		/*地图按键点击*/
		rightLayout = (LinearLayout)findViewById(R.id.action_bar_right);
		rightLayout.setOnClickListener(this);
		/*如果当前坐标经纬度为0 则不显示地图按钮*/
		if(mSightDetail.Latitude == 0 || mSightDetail.Longitude == 0){
			rightLayout.setVisibility(View.INVISIBLE);
		}
		/*地图按钮图标*/
		mRightIconView = (ImageView) findViewById(R.id.action_bar_right_image);
		mRightIconView.setImageResource(R.drawable.actionbar_map_btn_selector);
		
		/*评论面板*/
		mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		mCommentLayout.setOnClickListener(this);
		commentCountView = (TextView)findViewById(R.id.commentNumberView);
		commentRatingBar = (RatingBar)findViewById(R.id.commentStarView);
		
		favoriteTicketView = (ImageView) findViewById(R.id.scenicFavorite);
		favoriteTicketView.setOnClickListener(this);//收藏
		guideView = (ImageView) findViewById(R.id.scenicGuideView);
		guideView.setOnClickListener(this);
		
		streetView = (ImageView) findViewById(R.id.scenicStreetView);
		streetView.setOnClickListener(this);
		
		goToCartView = (ImageView) findViewById(R.id.goToBuyTicket);
		goToCartView.setOnClickListener(this);
		// The buy-ticket button is shown only when the spot has a non-empty Tprice. Tprice must
		// not be null here.
		if(!mSightDetail.Tprice.isEmpty()){
			goToCartView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * 设置网页属性
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void setWebViewAttribute() {
		// Configures the WebView before initView calls loadUrl, so the zoom, JavaScript and client
		// settings apply to the first page load.
		webSettings = mWebView.getSettings();

		/** 支持缩放 */
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		/** 设置脚本与插件 */
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		/** js 交互接口 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// On API 17 and above, page scripts can reach this activity under the name "bjly".
			mWebView.addJavascriptInterface(this, "bjly");
		}
		/** 设置网页布局 */
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		// Both clients are set here: one keeps link navigation inside this view, the other
		// forwards console output to the log.
		mWebView.setWebViewClient(loadUrlWebViewClient);
		mWebView.setWebChromeClient(loadUrlWebViewChromeClient);
	}
	
	/**
	 * 请求该景点下的评论
	 * type 类型为1 代表是景点
	 */
	private void getCommentList(String newsId,int pageNum){
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset",
				"comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		// Type 1 marks the commented item as a scenic spot. CommentListActivity receives the same
		// TYPE value.
		parameter.add(new RequestParameter("Type", String.valueOf(1)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		// The "t" parameter is the current Unix time in seconds. For example, 1700000000123 ms
		// becomes "1700000000".
		parameter.add(new RequestParameter("t", String.valueOf(System
				.currentTimeMillis() / 1000)));
		
		startHttpRequst("GET", "http://comment.example/plugins/open.php", parameter, false,
				REQUEST_GET_COMMENT_LIST);
	}
	
	private void getNavigationInfo(String name){
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("name", name));
		startHttpRequst("GET", "http://guide.example/getsite", parameter, true,
				REQUEST_NAVIGATION_INFO);
	}
	
	//获取用户收藏
	public void getUserFavoriteListFromServer(String userName,int userId,boolean isShowDialog){
		// The signature input is the key, the seconds timestamp, the user ID and the user name
		// concatenated and passed to createSign. The same timestamp goes into the header alongside
		// the signature.
		String timest = String.valueOf(System.currentTimeMillis() / 1000);
		String tempKey = "YOUR_SIGN_KEY" + timest + userId + userName;
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timest);
		String sign =  XmlRequestUtil.createSign(tempKey);
		String xmlHeaderReq = XmlRequestUtil.buildXmlHeader(xmlHeader,sign);
		String content = XmlRequestUtil.buildRequetUserFavoriteListXml(userName,userId);
		String requstXML = XmlRequestUtil.buildRequestXml(xmlHeaderReq, content);
		startWebServiceRequest("http://api.example/api/",
				"userFavoriteList",
				"http://api.example/api/server.php?wsdl", requstXML, isShowDialog,
				REQUEST_USER_FAVORITE_LIST);
	}
	
	//添加收藏
	public void addFavorite(String userName,int userId,int categoryId,int resourceId,String name,String image,boolean isShowDialog){
		String timest = String.valueOf(System.currentTimeMillis() / 1000);
		String tempKey = "YOUR_SIGN_KEY" + timest + userId + userName;
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timest);
		String sign =  XmlRequestUtil.createSign(tempKey);
		String xmlHeaderReq = XmlRequestUtil.buildXmlHeader(xmlHeader,sign);
		// The resource ID is sent as a string.
		String content = XmlRequestUtil.buildRequetAddFavoriteXml(userName, userId, categoryId, String.valueOf(resourceId), name, image);
		String requstXML = XmlRequestUtil.buildRequestXml(xmlHeaderReq, content);
		startWebServiceRequest("http://api.example/api/",
				"addFavorite",
				"http://api.example/api/server.php?wsdl", requstXML, isShowDialog,
				REQUEST_ADD_FAVORITE);
	}
	
	//删除已收藏
	public void deleteFavorite(String userName,int userId,int favoriteId,boolean isShowDialog){
		
		String timest = String.valueOf(System.currentTimeMillis() / 1000);
		// Unlike the list and add requests, this signature uses the favorite ID in place of the
		// user name.
		String tempKey = "YOUR_SIGN_KEY" + timest + userId + favoriteId;
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timest);
		String sign =  XmlRequestUtil.createSign(tempKey);
		String xmlHeaderReq = XmlRequestUtil.buildXmlHeader(xmlHeader,sign);
		String content = XmlRequestUtil.buildRequetDeleteResourceFavoriteXml(userName, userId, favoriteId);
		String requstXML = XmlRequestUtil.buildRequestXml(xmlHeaderReq, content);
		startWebServiceRequest("http://api.example/api/",
				"deleteFavorite",
				"http://api.example/api/server.php?wsdl", requstXML, isShowDialog,
				REQUEST_DELETE_FAVORIT);
	}
	
	/**
	 * 接口回调函数
	 */
	@Override
	public void onCallbackFromThread(String resultJson, int callbackTag) {
		// Only the comment and guide-info codes are handled. Any other tag is ignored.
		switch (callbackTag) {
		case REQUEST_GET_COMMENT_LIST:
			/*判断是否返回合法数据*/
				CommentResponseMessage mRP = new CommentResponseMessage();
				mRP.parseResponse(resultJson);
				String statusCode = mRP.getStatus();
				mRP.getMessage();
				// Status "0" means the comment data is valid. Any other status takes the fallback
				// branch.
				if(statusCode.equals("0")){//无错误
					
					/*解析评论信息内容*/
					comments = mRP.getComments();
					/*分页信息*/
					totalPageCount = mRP.getTotalCommentPageCount();
					totalCommentCount = mRP.getTotalCommentCount();
					newsId = mRP.getNewsId();
					infoTitle = mRP.getInfoTitle();
					infoUrl = mRP.getInfoUrl();
					
					/*设置评论数 以及星级数*/
					commentCountView.setText("（共 "+totalCommentCount+" 条）");
					// The overall rating string is parsed as a float. A value that is not numeric
					// throws NumberFormatException.
					commentRatingBar.setRating(Float.valueOf(mRP.getTotal()));
					
				}else{//错误，默认设置景点条目信息
					// On error the count shows 0 and the rating bar keeps its previous value.
					commentCountView.setText("（共 "+0+" 条）");
					newsId = String.valueOf(mSightDetail.sId);
					infoTitle = mSightDetail.sTitle;
					infoUrl = "";
				}
			break;
			
		case REQUEST_NAVIGATION_INFO:
			Navigation navigation = parseNavigationDetail(resultJson);
			//保存地址
			if (navigation != null) {
				navigationURL = navigation.getURL();
				guideView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * 解析导航信息
	 * @param resultJson
	 * @return
	 */
	private Navigation parseNavigationDetail(String resultJson) {
		// Returns the first navigation entry only when the input is non-empty, the parsed message
		// is empty and the list has entries. Otherwise it returns null.
		Navigation navigation = null;
		if (!resultJson.isEmpty()) {
			NavigationInfoResponseMessage navResp = new NavigationInfoResponseMessage();
			navResp.parseResponse(resultJson);
			String errMessage = navResp.getMessage();
			if (errMessage.isEmpty() && navResp.getNavigationList().size() > 0) {
				navigation = (Navigation) navResp.getNavigationList().get(0);
			}
		}
		return navigation;
	}
	
	
	private void getResourceInfoFromServer(int resourceID, int resourceType, boolean isShowDialog){
		String timest = String.valueOf(System.currentTimeMillis() / 1000);
		// The ticket-resource signature covers only the timestamp and the resource ID.
		String tempKey = "YOUR_SIGN_KEY" + timest + resourceID;
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("YOUR_PARTNER_CODE");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timest);
		String sign =  XmlRequestUtil.createSign(tempKey);
		String xmlHeaderReq = XmlRequestUtil.buildXmlHeader(xmlHeader,sign);
		String content = XmlRequestUtil.buildRequetResourceInfoXml(resourceID,resourceType);
		String requstXML = XmlRequestUtil.buildRequestXml(xmlHeaderReq, content);
		startWebServiceRequest("http://api.example/api/",
				"resourceInfo",
				"http://api.example/api/server.php?wsdl", requstXML, isShowDialog,
				REQUEST_RESOURCE_DETAIL);
	}
	/**
	 * 检测是否被收藏
	 * @param objList
	 * @return
	 */
	public boolean checkIsFavorite(ArrayList<Object> objList){
		// Scans the favorites for a category-3 entry whose numeric productId equals sId. It stops
		// at the first match and records that entry's favoriteId. For example, entries (category
		// 3, product "42", favoriteId 7) and sId 42 give favoriteId 7 and return true. A productId
		// that is not numeric throws.
		int len = objList.size();
		boolean isFavorite = false;
		for (int i = 0; i < len; i++) {
			RemoteFavorite favorite = (RemoteFavorite) objList.get(i);
			if(favorite.categoryId == 3){
				if(Integer.valueOf(favorite.productId) == mSightDetail.sId){
					favoriteId = favorite.favoriteId;
					isFavorite = true;
					break;
				}
			}
		}
		return isFavorite;
	}
	
	/**
	 * webService接口回调函数
	 */
	@Override
	public void onWebServiceCallback(String serviceResultXml, int callbackTag) {
		switch (callbackTag) {
			case REQUEST_USER_FAVORITE_LIST:{
				XmlParser xmlParser = new RemoteFavoriteXmlParser();
				xmlParser.parse(serviceResultXml);
				XmlResult xmlResult = xmlParser.getResult();
				// A failed parse changes nothing. A non-empty list without a match also leaves the
				// current state, while an empty list clears the favorite flag.
				if (xmlResult.isSuccess) {
					ArrayList<Object> objList = xmlParser.getData();
					if (objList != null && objList.size() > 0) {
						boolean isFavorite = checkIsFavorite(objList);
						if(true == isFavorite){
							favoriteTicketView.setSelected(true);
							this.isFavorite = true;
						}
						
					}else{
						favoriteTicketView.setSelected(false);
						this.isFavorite = false;
					}
					
				}
			}
			break;
			case REQUEST_ADD_FAVORITE:{
				
				// After a successful add, the favorite list is fetched again. This lets
				// checkIsFavorite pick up the new entry's favoriteId, which a later delete depends
				// on.
				isSuccess = XmlRequestUtil.getFieldValue(serviceResultXml, "isSuccess");
				if(isSuccess.equals("true")){
					favoriteTicketView.setSelected(true);
					isFavorite = true;
					SharedPreferences settings = getSharedPreferences("account",Context.MODE_PRIVATE);
					String name = settings.getString("name", "");
					String ID = settings.getString("userID", "");
					
					int id=0;
					try {
						id = Integer.valueOf(ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(name.length()>0&&ID.length()>0)
						getUserFavoriteListFromServer( name, id, false);
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorite_add_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case REQUEST_DELETE_FAVORIT:
				
				isSuccess = XmlRequestUtil.getFieldValue(serviceResultXml, "isSuccess");
				// A successful delete only clears the flag and the selected state. favoriteId
				// keeps its old value until the next list fetch.
				if(isSuccess.equals("true")){
					favoriteTicketView.setSelected(false);
					isFavorite = false;
					
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorite_delete_failed), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case REQUEST_RESOURCE_DETAIL:
				XmlParser xmlParser = new ResourceInfoXmlParser();
				xmlParser.parse(serviceResultXml);
				XmlResult xmlResult = xmlParser.getResult();
				// A failed reply shows a toast saying the spot has no tickets yet.
				if (!xmlResult.isSuccess) 
				{
					showToast("亲！该景区暂时还没有门票~");
				}else{
					ArrayList<Object> objList = xmlParser.getData();
					if (objList != null && objList.size() > 0) {
						// Only the first parsed resource is used. It is passed to
						// TicketDetailActivity under "ResourceInfo".
						ResourceInfo mResourceInfo = (ResourceInfo)objList.get(0);
						if(mResourceInfo != null){
							Intent intent = new Intent(this,TicketDetailActivity.class);
							intent.putExtra("ResourceInfo", mResourceInfo);
							startActivity(intent);
						}
					}
				}
				break;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			/* 启动地图，并设置终点 坐标 */
			Intent intent = new Intent(this, NavigationMapActivity.class);
			// The destination coordinates are sent as strings and the device coordinates as
			// doubles, each under its own key.
			intent.putExtra("LATITUDE", String.valueOf(mSightDetail.Latitude));
			intent.putExtra("LONGTITUDE", String.valueOf(mSightDetail.Longitude));
			intent.putExtra("CURRENT_LONGTITUDE", longitude);
			intent.putExtra("CURRENT_LATITUDE", latitude);
			startActivity(intent);
			break;
		case R.id.commentLayout:
			/*如果点击评论面板，则进入显示评论页面*/
			Intent commentIntent = new Intent(this,CommentListActivity.class);
			/*设置评论数据*/
			/*可评论*/
			commentIntent.putExtra("CANCOMMENT", true);
			/*评论集合*/
			commentIntent.putExtra("DATA", comments);
			/*评论数*/
			commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
			/*评论页数*/
			commentIntent.putExtra("TOTALPAGE", totalPageCount);
			// newsId, infoTitle and infoUrl hold either the comment response's values or the spot
			// fallbacks, depending on the status returned.
			commentIntent.putExtra("NEWSID", newsId);
			commentIntent.putExtra("TITLE", infoTitle);
			commentIntent.putExtra("URL", infoUrl);
			/*设置本条目的ID*/
			commentIntent.putExtra("GETLISTNEWSID", String.valueOf(mSightDetail.sId));
			commentIntent.putExtra("TYPE", 1);
			startActivity(commentIntent);
			break;
		case R.id.scenicFavorite:
			/* 已登录则添加或取消收藏，否则跳转登录 */
			SharedPreferences settings = getSharedPreferences("account",Context.MODE_PRIVATE);
			String name = settings.getString("name", "");
			String ID = settings.getString("userID", "");
			
			int id=0;
			try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(name.length()>0&&ID.length()>0){
				if(!isFavorite){
					// Favorites for spots use category 3, the same category checkIsFavorite
					// matches. The spot's sUrl is sent as the image argument.
					addFavorite( name, id, 3, mSightDetail.sId, mSightDetail.sTitle, mSightDetail.sUrl, false);
				}else{
					if(isFavorite)
						deleteFavorite( name, id, favoriteId, false);
				}
			}else{
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please), Toast.LENGTH_SHORT).show();
				Intent i=new Intent(this,StartAccountActivity.class);
				i.putExtra("FROM", "ScenicSpotsDetailWebViewActivity");
				// Users who are not logged in get a toast and are sent to StartAccountActivity,
				// tagged with this screen's name.
				startActivityForResult(i, REQUEST_CODE_LOGIN);
			}
			
			break;
		case R.id.scenicGuideView:
			/*启动导览页*/
			Intent i = new Intent(this,LoadUrlActivity.class);
			i.putExtra("title", mSightDetail.sTitle);
			// navigationURL stays empty until a guide-info reply arrives. The guide button is
			// revealed only by such a reply.
			i.putExtra("url", navigationURL);
			startActivity(i);
			break;
		case R.id.scenicStreetView:
			/*启动街景页*/
			Intent viewIntent = new Intent(this,StreetViewActivity.class);
			viewIntent.putExtra("LONGITUDE",mSightDetail.Longitude);
			viewIntent.putExtra("LATITUDE", mSightDetail.Latitude);
			startActivity(viewIntent);
			break;
		case R.id.goToBuyTicket:
			// Requests the spot's ticket resource with type 2 and shows a dialog. The reply
			// decides whether the ticket screen opens.
			getResourceInfoFromServer(mSightDetail.sId, 2, true);
			break;
		default:
			break;
		}
	}
	
	/*WebView 加载url回调函数*/
	private WebViewClient loadUrlWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true stops the system from
			// handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	};
	
	/*WebView 浏览器回调，输出控制台日志*/
	private WebChromeClient loadUrlWebViewChromeClient = new WebChromeClient() {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Page console messages go to logcat with their line and source. Returning true marks
			// them as handled.
			Log.d(TAG, consoleMessage.message() + " -- From line "
					+ consoleMessage.lineNumber() + " of "
					+ consoleMessage.sourceId());
			return true;
		}

	};
}
