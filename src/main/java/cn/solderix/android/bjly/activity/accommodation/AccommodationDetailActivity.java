/*
 * Shows the details of the hotel in the "AI" extra: price, HTML description, first room type,
 * traffic notes, a static map and the first comment. The comment list is requested as soon as the
 * extra is read, and onCallbackFromThread fills the comment area or switches it to the no-comment
 * state. A location client, started in onResume and stopped in onPause, keeps the user's current
 * coordinates for the map screen. onClick routes taps to the room types, the full comment list,
 * the map, booking (after a check on stored account data) and a share chooser.
 */
package cn.solderix.android.bjly.activity.accommodation;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.activity.map.NavigationHotelMapActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.net.URLImageGetter;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 宾馆酒店详细页
 */
public class AccommodationDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AccommodationDetailActivity";

    /**
     * Request code for the login screen, which opens when booking is tapped without stored account
     * data.
     */
    private static final int REQUEST_CODE_LOGIN = 100;

    /**
     * Matched in onCallbackFromThread to route the comment-list reply.
     */
    private static final int REQUEST_GET_COMMENT_LIST = 5;

    private AccommodationInfo accommodationInfo;

    /**
     * Filled from the first comment page on a successful reply; this field and the ones through
     * infoUrl are forwarded unchanged to CommentListActivity and stay null or zero until then.
     */
    private ArrayList<Comment> comments;

    private int totalPageCount;

    private int totalCommentCount;

    private String newsId;

    private String infoTitle;

    private String infoUrl;

    private TextView mTitleContent;

    private ImageView mTitleLeftView;

    private ImageView mTitleRightView;

    private ImageView mTitleRightButton;

    private LinearLayout commentLayout;

    private LinearLayout commentContentLayout;

    private TextView commentCountView;

    private TextView commentUserView;

    private TextView commentTimeView;

    private TextView commentContentView;

    private TextView noCommentView;

    private TextView descView;

    private TextView priceView;

    private RelativeLayout hotelDescHeaderLayout;

    private ImageView hotelDescIndicater;

    private TextView bookView;

    private TextView hotlineView;

    private ImageView moreCommentBtn;

    private ImageView hotelImageView;

    private ImageView roomTypeImageView;

    private TextView roomTypeTitleView;

    private TextView trafficView;

    private TextView moreRoomTypeView;

    private TextView mapView;

    private LinearLayout trafficLayout;

    // 百度地图获取当前经纬度
    public LocationClient mLocationClient = null;

    /**
     * Each location fix overwrites the stored coordinates; POI callbacks are ignored.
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

    /**
     * Current user position; both stay 0.0 until the first fix, so the map screen gets 0.0 if it
     * is opened earlier.
     */
    private double longitude;

    private double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accommodation_detail_layout);
        // getIntentData both reads the hotel and starts the comment request, so it must run before
        // initViews, which reads accommodationInfo; the comment callback writes to views that
        // initViews binds.
        getIntentData();
        initViews();
        // 初始化百度地图获取当前经纬度
        mLocationClient = new LocationClient(getApplicationContext());
        // The listener is registered before the options are set, and updates begin only when
        // onResume calls start().
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setCoorType("bd09ll");
        // Requests coordinates of type "bd09ll" and a new fix every 5000 ms while the client is
        // started.
        locationClientOption.setScanSpan(5000);
        mLocationClient.setLocOption(locationClientOption);
    }

    private void initViews() {
        mTitleContent = (TextView) findViewById(R.id.title_content);
        mTitleContent.setText(accommodationInfo.name);

        mTitleLeftView = (ImageView) findViewById(R.id.title_left_button);
        mTitleRightView = (ImageView) findViewById(R.id.title_right_button);
        mTitleRightView.setOnClickListener(this);

        priceView = (TextView) findViewById(R.id.hotelPrice);
        // For example, a hotelPrice of 288 displays "￥288起".
        priceView.setText("￥" + accommodationInfo.hotelPrice + "起");

        bookView = (TextView) findViewById(R.id.book);
        bookView.setOnClickListener(this);

        descView = (TextView) findViewById(R.id.intro);
        descView.setOnClickListener(this);

        // Passed as the image getter, so Html.fromHtml asks it for a drawable for each <img>
        // source in the description.
        URLImageGetter ui = new URLImageGetter(this, descView);
        descView.setText(Html.fromHtml(accommodationInfo.desc, ui, null));

        hotelDescHeaderLayout = (RelativeLayout) findViewById(R.id.hotel_desc_indicator);
        hotelDescHeaderLayout.setOnClickListener(this);
        hotelDescIndicater = (ImageView) findViewById(R.id.hotel_desc_indicator_arrow);

        roomTypeTitleView = (TextView) findViewById(R.id.room_type_title);

        noCommentView = (TextView) findViewById(R.id.no_comment_layout);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentContentLayout = (LinearLayout) findViewById(R.id.comment_content_layout);

        commentCountView = (TextView) findViewById(R.id.comment_count);
        commentUserView = (TextView) findViewById(R.id.comment_user);
        commentTimeView = (TextView) findViewById(R.id.comment_time);
        commentContentView = (TextView) findViewById(R.id.comment_content);

        moreCommentBtn = (ImageView) findViewById(R.id.more_commit_btn);
        moreCommentBtn.setOnClickListener(this);

        hotlineView = (TextView) findViewById(R.id.hotline);
        hotlineView.setText("010-55501234");
        hotlineView.setOnClickListener(this);

        hotelImageView = (ImageView) findViewById(R.id.hotel_thumb);
        // Loading waits for the first layout because getWidth/getHeight are 0 before it; the
        // listener removes itself so the load runs once.
        final String url = accommodationInfo.url;
        if (!TextUtils.isEmpty(url)) {
            hotelImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            hotelImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int width = hotelImageView.getWidth();
                            int height = hotelImageView.getHeight();
                            // A non-null return is shown at once; otherwise the placeholder is set
                            // and the callback replaces it when the bitmap arrives.
                            Bitmap localDrawable = AsyncImageLoader.loadDrawable(url, width, height,
                                    new AsyncImageLoader.ImageCallback() {
                                        @Override
                                        public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                            hotelImageView.setBackgroundDrawable(new BitmapDrawable(
                                                    imageDrawable));
                                        }
                                    });
                            if (localDrawable != null) {
                                hotelImageView.setBackgroundDrawable(new BitmapDrawable(localDrawable));
                            } else {
                                hotelImageView.setBackgroundResource(R.drawable.default_image_min);
                            }
                        }
                    });
        }

        roomTypeImageView = (ImageView) findViewById(R.id.room_type_thumb);

        // 显示第一个房型的图片和标题，点击更多房型，进入展示所有房型界面
        AccommodationInfo.RoomType roomType = accommodationInfo.roomList.get(0);
        roomTypeTitleView.setText(roomType.title);
        final String roomUrl = roomType.url;
        if (!TextUtils.isEmpty(roomUrl)) {
            roomTypeImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            roomTypeImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int width = roomTypeImageView.getWidth();
                            int height = roomTypeImageView.getHeight();
                            Bitmap localDrawable = AsyncImageLoader.loadDrawable(roomUrl, width, height,
                                    new AsyncImageLoader.ImageCallback() {
                                        @Override
                                        public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                            roomTypeImageView.setBackgroundDrawable(new BitmapDrawable(
                                                    imageDrawable));
                                        }
                                    });
                            if (localDrawable != null) {
                                roomTypeImageView.setBackgroundDrawable(new BitmapDrawable(localDrawable));
                            } else {
                                roomTypeImageView.setBackgroundResource(R.drawable.default_image_min);
                            }
                        }
                    });
        }

        // 显示静态地图缩略图
        mapView = (TextView) findViewById(R.id.map_image);
        // The string from Constants.googleStaticMapUrl for the hotel's coordinates is parsed as
        // HTML with its own image getter, so any image it references is drawn into mapView.
        final String static_img_url = Constants.googleStaticMapUrl(String.valueOf(accommodationInfo.latitude),
                String.valueOf(accommodationInfo.longitude));
        URLImageGetter ui2 = new URLImageGetter(this, mapView);
        mapView.setText(Html.fromHtml(static_img_url, ui2, null));
        mapView.setOnClickListener(this);

        moreRoomTypeView = (TextView) findViewById(R.id.room_type_more);
        moreRoomTypeView.setOnClickListener(this);

        trafficView = (TextView) findViewById(R.id.traffic);

        // traffic must be non-null; an empty string hides the whole traffic section rather than
        // showing a blank one.
        if (accommodationInfo.traffic.isEmpty()) {
            trafficLayout = (LinearLayout) findViewById(R.id.traffic_layout);
            trafficLayout.setVisibility(View.GONE);
        } else {
            trafficView.setText(Html.fromHtml(accommodationInfo.traffic));
        }
    }

    private String completeImageUrls(String content) {
        return "";
    }

    private void getIntentData() {
        accommodationInfo = (AccommodationInfo) getIntent().getSerializableExtra("AI");
        // The hotel id doubles as the comment NewsId, and page 1 is requested first.
        getCommentList(String.valueOf(accommodationInfo.hotelId), 1);
    }

    /**
     * Type 6 matches the TYPE extra later passed to CommentListActivity; "t" is the current Unix
     * time in seconds.
     */
    private void getCommentList(String newsId, int pageNum) {
        List<RequestParameter> parameter = new ArrayList<>();
        parameter.add(new RequestParameter("requset", "comment"));
        parameter.add(new RequestParameter("act", "listAction"));
        parameter.add(new RequestParameter("NewsId", newsId));
        parameter.add(new RequestParameter("Type", String.valueOf(6)));
        parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
        parameter.add(new RequestParameter("t", String.valueOf(System.currentTimeMillis() / 1000)));
        startHttpRequst("GET", "http://comment.tourhub.example/plugins/tourOpen.php", parameter, false,
                REQUEST_GET_COMMENT_LIST);
    }

    @Override
    public void onCallbackFromThread(String resultJson, int requestCode) {
        switch (requestCode) {
            case REQUEST_GET_COMMENT_LIST:
                // The JSON reply is parsed once and its status, comments and totals are read back
                // from the message object.
                CommentResponseMessage mRP = new CommentResponseMessage();
                mRP.parseResponse(resultJson);

                String statusCode = mRP.getStatus();
                mRP.getMessage();

                // Status "0" means success, and comments.get(0) then assumes the page holds at
                // least one comment. Any other status shows zero comments, makes the comment area
                // unclickable, hides the more button and shows the no-comment view.
                if (statusCode.equals("0")) {
                    comments = mRP.getComments();
                    totalPageCount = mRP.getTotalCommentPageCount();
                    totalCommentCount = mRP.getTotalCommentCount();
                    newsId = mRP.getNewsId();
                    infoTitle = mRP.getInfoTitle();
                    infoUrl = mRP.getInfoUrl();
                    // 显示第一条评论
                    Comment comment = comments.get(0);
                    commentContentView.setText(comment.content);
                    commentUserView.setText(comment.userName);
                    commentTimeView.setText(comment.updateTime);
                    commentCountView.setText("（共 " + totalCommentCount + " 条）");
                } else {
                    commentCountView.setText("（共 0 条）");
                    commentLayout.setClickable(false);
                    commentContentLayout.setVisibility(View.GONE);
                    moreCommentBtn.setVisibility(View.GONE);
                    noCommentView.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is in the foreground; onPause stops them.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_type_more:
                // Passes the full room list under "RT" for the page that shows every room type.
                Intent i = new Intent(this, AccommodationRoomTypeActivity.class);
                i.putExtra("RT", accommodationInfo.roomList);
                startActivity(i);
                break;
            case R.id.hotel_desc_indicator:
                // Tapping the header flips its selected state and shows or hides the description
                // to match, with the arrow selected when expanded.
                hotelDescHeaderLayout.setSelected(!hotelDescHeaderLayout.isSelected());
                if (hotelDescHeaderLayout.isSelected()) {
                    descView.setVisibility(View.VISIBLE);
                    hotelDescIndicater.setSelected(true);
                } else {
                    descView.setVisibility(View.GONE);
                    hotelDescIndicater.setSelected(false);
                }
                break;
            case R.id.intro:
                // Tapping the expanded description collapses it and puts the header and arrow back
                // in the collapsed state.
                hotelDescHeaderLayout.setSelected(false);
                descView.setVisibility(View.GONE);
                hotelDescIndicater.setSelected(false);
                break;
            case R.id.more_commit_btn:
                Intent commentIntent = new Intent(this, CommentListActivity.class);
                // Opens the list read-only and passes the first page and totals fetched here, plus
                // the hotel id and the type 6 used in getCommentList.
                commentIntent.putExtra("CANCOMMENT", false);
                commentIntent.putExtra("DATA", comments);
                commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
                commentIntent.putExtra("TOTALPAGE", totalPageCount);
                commentIntent.putExtra("NEWSID", newsId);
                commentIntent.putExtra("TITLE", infoTitle);
                commentIntent.putExtra("URL", infoUrl);
                commentIntent.putExtra("GETLISTNEWSID", String.valueOf(accommodationInfo.hotelId));
                commentIntent.putExtra("TYPE", 6);
                startActivity(commentIntent);
                break;
            case R.id.map_image:
                Intent mapIntent = new Intent(this, NavigationHotelMapActivity.class);
                // 酒店的经纬度
                mapIntent.putExtra("LATITUDE", String.valueOf(accommodationInfo.latitude));
                mapIntent.putExtra("LONGTITUDE", String.valueOf(accommodationInfo.longitude));
                // 当前用户的经纬度
                mapIntent.putExtra("CURRENT_LONGTITUDE", longitude);
                mapIntent.putExtra("CURRENT_LATITUDE", latitude);
                startActivity(mapIntent);
                break;
            case R.id.book:
                // Booking needs both a non-empty name and a non-empty userID in the "account"
                // preferences; if either is missing, the login screen opens with
                // REQUEST_CODE_LOGIN instead.
                SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
                String name = preference.getString("name", "");
                String ID = preference.getString("userID", "");
                if (name.equals("") || ID.equals("")) {
                    Intent intent = new Intent(this, StartAccountActivity.class);
                    intent.putExtra("FROM", "AccommodationDetailActivity");
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    Intent bookIntent = new Intent(this, AccommodationBookActivity.class);
                    bookIntent.putExtra("AI", accommodationInfo);
                    startActivity(bookIntent);
                }
                break;
            case R.id.title_right_button:
                // 分享到
                MyApplication app = (MyApplication) getApplication();
                String sdCachePath = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
                String interanCachePath = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);
                // Prefers the SD-card cache path when one is returned, otherwise the internal one;
                // the file name is appended directly, so the path must already end with a
                // separator.
                String cachePath = sdCachePath != null ? sdCachePath : interanCachePath;
                String picName = cachePath + "home_view.png";
                Uri u = Uri.fromFile(new File(picName));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                String appName = getResources().getText(R.string.app_name).toString();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The share text resource is formatted with the app name, the hotel name and the
                // download URL, in the order its placeholders expect.
                String cntStr = getResources().getString(R.string.share_in_accommodation, appName,
                        accommodationInfo.name, Constants.URL_SHARE_TO_DOWNLOAD);
                shareIntent.putExtra(Intent.EXTRA_TEXT, cntStr);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "分享"));
                break;
            default:
                break;
        }
    }
}
