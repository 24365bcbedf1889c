/*
 * Shows one hotel's details, with comment data fetched from the network. onCreate reads a
 * HotelDetail from the launching Intent and starts a request for page 1 of its comments. initViews
 * then binds the text, image and button views, and onCreate sets up a location client; the client
 * runs only between onResume and onPause. Its listener keeps overwriting the current longitude and
 * latitude fields. onCallbackFromThread writes to views that initViews looks up, so it relies on
 * the response arriving after initViews. onClick passes the comment fields, the hotel's
 * coordinates and the current position on to the map, street view, share and comment-list screens.
 */
package cn.solderix.android.bjly.activity.hotel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import cn.solderix.android.bjly.net.URLImageGetter;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 酒店详情页
 * */

public class HotelDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = HotelDetailActivity.class
			.getSimpleName();

	private TextView hotelDesc, hotelEnv, hotelDelicious, hotelAmusing,
			hotelPhone;
	private ImageView hotelImage;
	private RelativeLayout mLayoutComment;
	private ImageView shareView;
	private ImageView streetView;

	/**
	 * Replaced by the Intent extra in getDataFromIntent, so this empty instance only stands until
	 * onCreate reaches that call.
	 */
	private HotelDetail hotelDetail = new HotelDetail();

	/**
	 * Tags the comment-list fetch so onCallbackFromThread can pick out its response.
	 */
	private static final int REQUEST_GET_COMMENT_LIST = 5;

	private TextView commentCountView;
	private RatingBar ratingBar;
	/**
	 * The fields below stay null or 0 until the comment callback fills them; onClick forwards
	 * whatever they hold at that moment to CommentListActivity.
	 */
	private ArrayList<Comment> comments;
	private int totalPageCount;
	private int totalCommentCount;
	private String newsId;
	private String infoTitle;
	private String infoUrl;
	/**
	 * -1 marks "no fix yet" and is what the map screen receives as the current position until the
	 * listener reports one.
	 */
	private double longitude = -1;
	private double latitude = -1;

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_layout);
		getDataFromIntent();
		initViews();

		// -----------location config ------------
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a scan span set, the listener is called again on each interval while the client
		// runs, so the fields follow the device rather than holding a single reading.
		option.setScanSpan(5000); // 设置扫描间隔，单位是毫秒
		mLocationClient.setLocOption(option);
	}

	public void getDataFromIntent() {
		// The launcher must put a HotelDetail under "HOTELDETAIL"; the next line reads sId from
		// it.
		hotelDetail = (HotelDetail) getIntent().getSerializableExtra("HOTELDETAIL");
		// Always asks for page 1, using the hotel's numeric id as a string for NewsId.
		getCommentList(String.valueOf(hotelDetail.sId), 1);

	}

	/**
	 * The parameter newsId shadows the field of the same name; only the argument goes into the
	 * request. "t" is the current time in whole seconds, so 12,345 ms becomes "12". Type is fixed
	 * at 2, matching the TYPE extra given to the comment list.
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

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {

		// Only the comment-list request code is handled; any other code is ignored.
		switch (requestCode) {

		case REQUEST_GET_COMMENT_LIST:
			CommentResponseMessage mRP = new CommentResponseMessage();
			mRP.parseResponse(resultJson);
			String statusCode = mRP.getStatus();
			mRP.getMessage();
			// Status "0" is the success case; any other status takes the fallback branch.
			if (statusCode.equals("0")) {
				comments = mRP.getComments();
				totalPageCount = mRP.getTotalCommentPageCount();
				totalCommentCount = mRP.getTotalCommentCount();
				newsId = mRP.getNewsId();
				infoTitle = mRP.getInfoTitle();
				infoUrl = mRP.getInfoUrl();
				// With 12 comments the label reads "（共 12 条）".
				commentCountView.setText("（" + "共 " + totalCommentCount + " 条）");
				// Float.valueOf needs a numeric string, e.g. "4.5" shows four and a half stars.
				ratingBar.setRating(Float.valueOf(mRP.getTotal()));

			} else {
				// On failure the comment screen still gets an id and title, taken from the hotel
				// itself, with an empty URL.
				commentCountView.setText("（" + "共 " + "0 条）");
				newsId = String.valueOf(hotelDetail.sId);
				infoTitle = hotelDetail.sTitle;
				infoUrl = "";

			}
			break;
		}

	}

	public void initViews() {

		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(hotelDetail.sTitle);
		/* 返回按钮 */
		ImageView left = (ImageView) findViewById(R.id.title_left_button);
		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);

		ImageView leftTwo = (ImageView) findViewById(R.id.title_right_button);
		leftTwo.setImageResource(R.drawable.ic_map);
		leftTwo.setOnClickListener(this);
		
		//用以判断酒店的经纬度为空的时候不要显示标注的地图界面
		if(StringUtil.isEmpty(hotelDetail.Longitude)||StringUtil.isEmpty(hotelDetail.Latitude)){
			leftTwo.setVisibility(View.INVISIBLE);
		}

		// 街景
		streetView = (ImageView) findViewById(R.id.street_view);
		streetView.setOnClickListener(this);
		// 分享
		shareView = (ImageView) findViewById(R.id.share);
		shareView.setOnClickListener(this);

		// 酒店描述
		hotelDesc = (TextView) findViewById(R.id.hotel_desc);
		URLImageGetter image1 = new URLImageGetter(this, hotelDesc);
		// The URLImageGetter is bound to this TextView, so images in the HTML load into it.
		hotelDesc.setText(Html.fromHtml(
				preHandleImage(hotelDetail.sDescription), image1, null));

		// 周边环境
		hotelEnv = (TextView) findViewById(R.id.hotel_env);
		URLImageGetter image2 = new URLImageGetter(this, hotelEnv);
		hotelEnv.setText(Html.fromHtml(preHandleImage(hotelDetail.sEnv), image2,
				null));

		// 特色饮食
		hotelDelicious = (TextView) findViewById(R.id.hotel_delicious);
		URLImageGetter image3 = new URLImageGetter(this, hotelDelicious);
		hotelDelicious.setText(Html.fromHtml(
				preHandleImage(hotelDetail.sDelicious), image3, null));

		// 游玩指南
		hotelAmusing = (TextView) findViewById(R.id.hotel_amusing);
		URLImageGetter image4 = new URLImageGetter(this, hotelAmusing);
		hotelAmusing.setText(Html.fromHtml(
				preHandleImage(hotelDetail.sAmusing), image4, null));

		hotelPhone = (TextView) findViewById(R.id.hotel_phone);
		// The phone field is parsed as HTML too, but with no image getter, so img tags in it show
		// no picture.
		hotelPhone.setText(Html.fromHtml(hotelDetail.sPhone));

		// 设置图片
		final String url = hotelDetail.sUrl;
		hotelImage = (ImageView) findViewById(R.id.hotel_thumb);
		// Loading waits for the first global layout so the loader gets the view's real width and
		// height instead of 0.
		if (StringUtil.isNotEmpty(url)) {
			// The tag is false until the layout listener has run and true afterwards.
			hotelImage.setTag(Boolean.valueOf(false));

			// 加载图片
			ViewTreeObserver vto = hotelImage.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					hotelImage.setTag(Boolean.valueOf(true));
					// Removing the listener makes the image load once instead of on every later
					// layout pass.
					hotelImage.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int width = hotelImage.getWidth();
					int height = hotelImage.getHeight();
					AsyncImageLoader.AsyncSetImage(hotelImage, url, width,
							height);
				}
			});
		} else {
			hotelImage.setImageResource(R.drawable.default_image_min);
		}
		mLayoutComment = (RelativeLayout) findViewById(R.id.comment_layout);
		mLayoutComment.setOnClickListener(this);
		commentCountView = (TextView) findViewById(R.id.comment_count);
		ratingBar = (RatingBar) findViewById(R.id.rating);
	}

	/**
	 * Puts a line break before each img tag so images start on their own line, e.g. "text<img
	 * src=a>" becomes "text<br /> <img src=a>". The input must not be null.
	 */
	private String preHandleImage(String desc) {
		return desc.replace("<img", "<br /> <img");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting here and stopping in onPause limits location updates to while the screen is in
		// front.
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

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

		// 返回
		case R.id.title_left_button:
			finish();
			break;

		// 地图
		case R.id.title_right_button:

			intent = new Intent(HotelDetailActivity.this,
					NavigationHotelMapActivity.class);
			// The hotel coordinates go as the raw strings and the current ones as doubles. The
			// keys, spelled "LONGTITUDE", must match what the map screen reads.
			intent.putExtra("LATITUDE", hotelDetail.Latitude);// 酒店,餐厅地图页面所需的经纬度
			intent.putExtra("LONGTITUDE", hotelDetail.Longitude);// 酒店,餐厅地图页面所需的经纬度
			intent.putExtra("CURRENT_LONGTITUDE", longitude);// 当前位置的经纬度
			intent.putExtra("CURRENT_LATITUDE", latitude);// 当前位置的经纬度
			startActivity(intent);
			break;

		// 分享
		case R.id.share:
			MyApplication app = (MyApplication) getApplication();
			// Prefers the SD-card cache directory and falls back to internal cache when that path
			// is null. The file name is appended directly, so the directory path must end with a
			// separator.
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
			// The share text is filled from a string resource with the app name, hotel title and
			// download URL as its three arguments.
			String allInfo = getResources().getString(
					R.string.share_in_hotel, hAll, hotelDetail.sTitle, Constants.URL_SHARE_TO_DOWNLOAD);
			share.putExtra(Intent.EXTRA_TEXT, allInfo);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(share, "分享"));

			break;

		// 街景
		case R.id.street_view:
			// Street view needs both coordinates; Double.parseDouble throws NumberFormatException
			// on a non-numeric value that is not empty.
			if (StringUtil.isEmpty(hotelDetail.Longitude) || StringUtil.isEmpty(hotelDetail.Latitude)) {
				break;
			}

			intent = new Intent(HotelDetailActivity.this,
					StreetViewActivity.class);
			intent.putExtra("LONGITUDE", Double.parseDouble(hotelDetail.Longitude));
			intent.putExtra("LATITUDE", Double.parseDouble(hotelDetail.Latitude));
			startActivity(intent);

			break;
		// 点评
		case R.id.comment_layout:
			// If the comment callback has not arrived yet, DATA is null and both counts are 0.
			Intent commentIntent = new Intent(HotelDetailActivity.this,
					CommentListActivity.class);
			commentIntent.putExtra("CANCOMMENT", true);// 标识是否可以进行评论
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
			// Each fix overwrites both fields; nothing else updates them.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
