/*
 * Shows a hotel's details as a web page in a WebView, with a comment summary and map, share,
 * street view and comment-list actions around it. onCreate reads the HotelDetail and a type extra,
 * then starts page 1 of the comment request. initView configures the WebView, loads a page chosen
 * by the type and binds the bar and comment views. A location client, started in onResume and
 * stopped in onPause, keeps the current coordinates in fields. onCallbackFromThread stores comment
 * data that onClick forwards to the comment list, and onDestroy hides and destroys the WebView.
 */
package cn.solderix.android.bjly.activity.hotel;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.map.NavigationHotelMapActivity;
import cn.solderix.android.bjly.activity.street.StreetViewActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.HotelDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*用动态webview加载酒店详情页面*/
public class HotelDetailWebViewActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Used as the log tag for messages from the page's JavaScript console.
	 */
	private static final String TAG = "HotelDetailWebViewActivity";

	/**
	 * Lets onCallbackFromThread recognise the comment-list response.
	 */
	private static final int REQUEST_GET_COMMENT_LIST = 5;

	private LinearLayout backLayout, rightLayout, mCommentLayout;
	private ImageView mRightIconView;
	/**
	 * Replaced in getDataFromIntent; this empty instance only stands until then.
	 */
	private HotelDetail hotelDetail =  new HotelDetail();

	/**
	 * -1 stands until the first location fix and is sent to the map screen as the current position
	 * until then.
	 */
	private double longitude = -1;
	private double latitude = -1;

	public LocationClient mLocationClient = null;

	/**
	 * The fields below are filled by the comment callback and stay null or 0 until it arrives.
	 */
	private String newsId;
	private String infoTitle;
	private String infoUrl;

	private int totalPageCount;
	private int totalCommentCount;
	private TextView titleView,commentCountView;
	private ImageView shareView;
	private RatingBar commentRatingBar;
	private ImageView streetView;
	private ArrayList<Comment> comments;

	private WebSettings webSettings=null;
	private WebView mWebView=null;
	private LinearLayout mLinear = null;

	private String appWebViewTempUrl = null;

	/**
	 * 0 and 1 each select a page prefix in initView; any other value loads no page.
	 */
	private int hotelType = 0;

	public BDLocationListener myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_webview_layout);
		getDataFromIntent();
		initView();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类

		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000); // 设置扫描间隔，单位是毫秒
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden and then destroyed after super.onDestroy; once destroyed it must not
		// be used again.
		mWebView.setVisibility(View.GONE);
		mWebView.destroy();
	}

	public void getDataFromIntent() {
		hotelDetail = (HotelDetail) getIntent().getSerializableExtra("HOTELDETAIL");
		// Missing "type" defaults to 0, which picks the first page prefix.
		hotelType = getIntent().getIntExtra("type", 0);
		// Always requests page 1, with the hotel id as NewsId.
		getCommentList(String.valueOf(hotelDetail.sId), 1);

	}

	/**
	 * The newsId argument shadows the field; "t" is the time in whole seconds, so 12,345 ms gives
	 * "12". Type is fixed at 2, as in the TYPE extra sent to the comment list.
	 */
	private void getCommentList(final String newsId, int pageNum) {

		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		parameter.add(new RequestParameter("Type", String.valueOf(2)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		parameter.add(new RequestParameter("t", String.valueOf(System
				.currentTimeMillis() / 1000)));
		startHttpRequst("GET", "http://comment.cityguide.example/plugins/visitbjOpen.php", parameter, false,
				REQUEST_GET_COMMENT_LIST);
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.hotel_introduce_webView);
		// Settings and clients are applied before loadUrl so that the first load already uses
		// them.
		setWebViewAttribute();
		if (hotelType == 0) {
			// The page path is built from a type prefix, the hotel's sId and a fixed suffix; type
			// 1 uses the other prefix.
			mWebView.loadUrl("http://s.cityguide.example/html/njl-" + hotelDetail.sId + "_wx.shtml");
		} else if (hotelType == 1) {
			mWebView.loadUrl("http://s.cityguide.example/html/djc-" + hotelDetail.sId + "_wx.shtml");
		}
		mLinear = (LinearLayout) findViewById(R.id.hotel_introduce_linear);

		//头部信息
		titleView = (TextView)findViewById(R.id.action_bar_title);
		titleView.setText(hotelDetail.sTitle);
		backLayout = (LinearLayout)findViewById(R.id.action_bar_left);
		backLayout.setOnClickListener(this);
		rightLayout = (LinearLayout)findViewById(R.id.action_bar_right);
		rightLayout.setOnClickListener(this);
		//评论部分
		mCommentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		mCommentLayout.setOnClickListener(this);
		commentCountView = (TextView)findViewById(R.id.commentNumberView);
		commentRatingBar =(RatingBar)findViewById(R.id.commentStarView);
		// Both the right image and its enclosing layout listen for clicks, and onClick sends both
		// to the map screen.
		mRightIconView = (ImageView)findViewById(R.id.action_bar_right_image);
		mRightIconView.setImageResource(R.drawable.actionbar_map_btn_selector);
		mRightIconView.setOnClickListener(this);

		shareView = (ImageView) findViewById(R.id.share);
		shareView.setOnClickListener(this);
		//街景
		streetView = (ImageView)findViewById(R.id.street_view);
		streetView.setOnClickListener(this);

	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_COMMENT_LIST:
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(resultJson);
			String statusCode = mRP.getStatus();
			mRP.getMessage();
			// Status "0" is success; any other status takes the fallback below.
			if (statusCode.equals("0")) {
				comments = mRP.getComments();
				totalPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				// With 12 comments the label reads "（共 12 条）".
				commentCountView.setText("（" + "共 " + totalCommentCount + " 条）");
				// Float.valueOf needs a numeric total, e.g. "4.5" shows four and a half stars.
				commentRatingBar.setRating(Float.valueOf(mRP.getTotal()));
			} else {
				// On failure the comment screen still gets the hotel's own id and title, with an
				// empty URL.
				commentCountView.setText("（" + "共 " + "0 条）");
				newsId = String.valueOf(hotelDetail.sId);
				infoTitle = hotelDetail.sTitle;
				infoUrl = "";

			}

			break;
		}

	}

	protected void setWebViewAttribute(){
		webSettings=mWebView.getSettings();
		webSettings.setUseWideViewPort(true); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);  
		webSettings.setSupportZoom(true);  
		// JavaScript is needed for the dynamic page and for the bridge registered below.
		webSettings.setJavaScriptEnabled(true); //加载js;
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		if (Build.VERSION.SDK_INT >= 17) { // JELLY_BEAN_MR1: 仅暴露@JavascriptInterface方法
			// Pages see this activity under the name "bjly". From API 17, only methods marked
			// @JavascriptInterface are reachable, and on older versions no bridge is added at all.
			mWebView.addJavascriptInterface(this, "bjly");
		}
		mWebView.setVisibility(View.VISIBLE); //显示web页面
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		// Both clients are fields, so they exist before this method runs from initView.
		mWebView.setWebViewClient(loadUrlWebViewClient);
		mWebView.setWebChromeClient(loadUrlWebViewChromeClient);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		// 返回
		case R.id.action_bar_left:
			finish();
			break;
			//地图
		case R.id.action_bar_right_image:
		// Falls through from the right image so both views open the same map screen.
		case R.id.action_bar_right:
			intent = new Intent(HotelDetailWebViewActivity.this,
					NavigationHotelMapActivity.class);
			intent.putExtra("LATITUDE", hotelDetail.Latitude);// 酒店,餐厅地图页面所需的经纬度
			// The hotel coordinates go as raw strings and the current ones as doubles. The
			// "LONGTITUDE" spelling must match what the map screen reads.
			intent.putExtra("LONGTITUDE", hotelDetail.Longitude);// 酒店,餐厅地图页面所需的经纬度
			intent.putExtra("CURRENT_LONGTITUDE", longitude);// 当前位置的经纬度
			intent.putExtra("CURRENT_LATITUDE", latitude);// 当前位置的经纬度
			startActivity(intent);
			break;

			//分享
		case R.id.share:
			MyApplication app = (MyApplication) getApplication();
			// Uses the SD-card cache directory and falls back to internal cache when it is null.
			// The file name is appended directly, so the path must end with a separator.
			String dir = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
			String internalDir = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);
			if (dir == null) { // sdcard不存在时,使用内部cache
				dir = internalDir;
			}
			String imagePath = dir + "home_view.png";
			File file = new File(imagePath);
			Uri imageUri = Uri.fromFile(file);
			Intent share = new Intent(Intent.ACTION_SEND);
			// 设置分享列表的标题，并且每次都显示分享列表
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			String hAll = getResources().getText(R.string.app_name).toString();
			share.putExtra(Intent.EXTRA_SUBJECT, hAll);
			String allInfo = getResources().getString(
					R.string.share_in_hotel, hAll, hotelDetail.sTitle, Constants.URL_SHARE_TO_DOWNLOAD);
			share.putExtra(Intent.EXTRA_TEXT, allInfo);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(share, "分享"));

			break;

			//街景
		case R.id.street_view:
			// Both coordinates must be non-empty; Double.parseDouble below still throws on text
			// that is not a number.
			if (TextUtils.isEmpty(hotelDetail.Longitude) || TextUtils.isEmpty(hotelDetail.Latitude)) {
				break;
			}
			intent = new Intent(HotelDetailWebViewActivity.this,
					StreetViewActivity.class);
			intent.putExtra("LONGITUDE", Double.parseDouble(hotelDetail.Longitude));
			intent.putExtra("LATITUDE", Double.parseDouble(hotelDetail.Latitude));
			startActivity(intent);
			break;

		case R.id.commentLayout:		
			Intent commentIntent = new Intent(HotelDetailWebViewActivity.this,
					CommentListActivity.class);
			commentIntent.putExtra("CANCOMMENT", true);// 标识是否可以进行评论
			// If the callback has not arrived yet, DATA is null and the counts are 0.
			commentIntent.putExtra("DATA", comments);
			commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
			commentIntent.putExtra("TOTALPAGE", totalPageCount);
			commentIntent.putExtra("NEWSID", newsId);
			commentIntent.putExtra("TITLE", infoTitle);
			commentIntent.putExtra("URL", infoUrl);
			commentIntent.putExtra("GETLISTNEWSID", String.valueOf(hotelDetail.sId));
			commentIntent.putExtra("TYPE", 2);
			startActivity(commentIntent);
			break;


		default:
			break;
		}


	}

	// 首先写一个类***Listener类，实现BDLocationListener接口
	class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites both fields, which the map action reads on click.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private WebViewClient loadUrlWebViewClient = new WebViewClient() { 

        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            view.loadUrl(url);
            return true;
        } 
    };

	private WebChromeClient loadUrlWebViewChromeClient = new WebChromeClient() {

		// 监听网页进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only passes the progress to the default handler; nothing on screen shows it.
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Logs each console message with its source and line at debug level. Returning true
			// marks it handled, so the WebView does not report it again.
			Log.d(TAG, cm.message() + " -- From line "
					+ cm.lineNumber() + " of "
					+ cm.sourceId());
			return true;
		}
	};

}
