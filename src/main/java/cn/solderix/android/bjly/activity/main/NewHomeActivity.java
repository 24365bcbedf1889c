/*
 * Drives a home screen that fills a slide banner, a ticket and route block and a hotel block from
 * several server calls, then opens detail or update screens from the replies. onCreate sends two
 * HTTP GETs (banner images and update check), whose replies come back through
 * onCallbackFromThread. It also sends three signed XML web service calls (global configuration
 * plus ticket and hotel recommendations), whose replies come back through onWebServiceCallback;
 * each reply is told apart by its request code. The route recommendation is requested only after a
 * ticket reply with one or two items, and the ticket count decides which tile shows a ticket and
 * which shows a route. onClick reads the recommendation lists kept in fields, fetches full details
 * for the tapped tile and hands them to a detail activity.
 */
package cn.solderix.android.bjly.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.accommodation.AccommodationDetailActivity;
import cn.solderix.android.bjly.activity.event.EventMainActivity;
import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.HomeScrollImage;
import cn.solderix.android.bjly.model.Recommendation;
import cn.solderix.android.bjly.model.Version;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CheckUpdateResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.HomeScrollImagesResponseMessage;
import cn.solderix.android.bjly.protocol.xml.AccommodationInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.RecommendationXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.AsyncImageLoader.ImageCallback;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.SlideView;
import cn.solderix.android.bjly.widget.SlideView.onSlideClick;
import cn.solderix.android.bjly.widget.fragment.ToolsFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click handler: the six image tiles and the event layout all share
 * onClick below, which tells them apart by view id.
 */
public class NewHomeActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "NewHomeActivity";
	/**
	 * HTTP request codes, matched only in onCallbackFromThread; they share numbers with constants
	 * further down, but those belong to other switches, so they do not clash.
	 */
	private static final int REQUEST_SCROLL_IMAGES_RESOURCE = 1;
	private static final int REQUEST_CHECK_UPDATE = 0;
	SlideView slideView;
	private RelativeLayout eventLayout;

	/**
	 * Web service request codes, matched in onWebServiceCallback; the values 2, 10, 100, 101 and
	 * 102 must stay distinct from each other for that switch to route replies.
	 */
	private static final int REQUEST_GLOBAL_SITE_CONFIGURATION = 2;	
	private static final int REQUEST_RECOMMENDATION = 10;
	private static final int REQUEST_HOTEL_INFO = 100;
	private static final int REQUEST_TICKET_INFO = 101;
	private static final int REQUEST_ROUTE_INFO = 102;
	
    /**
     * Price labels for the six tiles; each is set to the item's price with the yuan sign appended,
     * e.g. price 80 shows as 80元.
     */
    private TextView ticketLeftTopPriceView;
    private TextView ticketRightPriceView;
    private TextView ticketLeftBottomPriceView;
    private TextView hotelRightTopPriceView;
    private TextView hotelRightBottomPriceView;
    private TextView hotelLeftPriceView;
    
	/**
	 * Tile images. Each gets either a bitmap loaded after layout or the default_image_min
	 * drawable, which is also put on all six when a recommendation request finds no network.
	 */
	private ImageView ticketRightImageView;
	private ImageView ticketLeftTopImageView;
	private ImageView ticketLeftBottomImageView;
	private ImageView hotelLeftImageView;
	private ImageView hotelRightTopImageView;
	private ImageView hotelRightBottomImageView;	
	
	/**
	 * Recommendation items per category in reply order; onClick reads them by position to find the
	 * item behind a tapped tile, so the order must match the tile assignment.
	 */
	private ArrayList<Recommendation> ticketDataList = new ArrayList<Recommendation>();
	private ArrayList<Recommendation> routeDataList = new ArrayList<Recommendation>();
	private ArrayList<Recommendation> hotelDataList = new ArrayList<Recommendation>();
	
	/**
	 * Banner data from the last successful scroll image reply; the slide click listener reads its
	 * content and title arrays by slide position.
	 */
	HomeScrollImage mHomeScrollImage;
	/**
	 * Category ids sent in a recommendation request and read back from its reply as
	 * recommendationCatId; they are not request codes, so equal numbers such as 1 and 2 elsewhere
	 * do not collide.
	 */
	private static final int REQUEST_RECOMMENDATION_SCENIC = 1;
	private static final int REQUEST_RECOMMENDATION_ROUTE = 2;
	private static final int REQUEST_RECOMMENDATION_HOTEL = 3;
	private int recommendationCatId;
	/**
	 * Item counts of the last reply in each category. ticketNumber stays 0 until a ticket reply
	 * arrives, and it selects the tile layout both when routes arrive and in onClick.
	 */
	int ticketNumber, routeNumber, hotelNumber;


	/**
	 * Starts every request and builds the UI. initView must come before getRecommendation, whose
	 * offline branch writes into the image views that initView looks up. initSlidingMenu must come
	 * before onResume and Back use the menu. The route recommendation is not sent here; the ticket
	 * reply sends it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_layout);
		getScrollImagResource(4);
		initView();
		initSlidingMenu();

		checkUpdate();
		loadGlobalConfigure();
		getRecommendation(REQUEST_RECOMMENDATION_SCENIC);
		getRecommendation(REQUEST_RECOMMENDATION_HOTEL);		
		// Swings the icon1 view about its centre: 0 to 45 degrees over 3000 ms, then back because
		// of REVERSE, repeating without end after a 10 ms start offset.
		ImageView mImageView = (ImageView) findViewById(R.id.icon1);
		RotateAnimation mAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(3000);
		mImageView.setAnimation(mAnimation);

		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setStartOffset(10);
		mAnimation.startNow();
		
	}
	
    /**
     * Back first closes an open sliding menu and leaves the activity only when the menu is already
     * hidden; menu is not declared in this class, so it comes from BaseActivity.
     */
    @Override
    public void onBackPressed() {
        if (menu.isMenuShowing()) {
            menu.showContent();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Coming back to this screen snaps an open menu shut without animation, so the home content is
     * what shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (menu.isMenuShowing()) {
            menu.showContent(false);
        }
    }

	/**
	 * Asks the portal for num banner entries with a GET; num is sent as decimal text, so
	 * onCreate's 4 becomes "4", and the reply is dispatched under REQUEST_SCROLL_IMAGES_RESOURCE.
	 */
	private void getScrollImagResource(int num) {
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("m", "wx"));
        parameters.add(new RequestParameter("c", "appheader"));
        parameters.add(new RequestParameter("a", "getheader"));
        parameters.add(new RequestParameter("num", String.valueOf(num)));
        startHttpRequst("GET", "http://portal.example/m/index.php", parameters,
                false, REQUEST_SCROLL_IMAGES_RESOURCE);		
	
	}

	/**
	 * Requests one recommendation category by id. With no network it sends nothing and puts the
	 * default image on all six tiles whatever catId is, so an offline hotel call also resets the
	 * ticket tiles.
	 */
	private void getRecommendation(int catId) {
		
		if(!CheckNetWorkUtil.checkNetWork(this)) {			
			ticketRightImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
			ticketLeftTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
			ticketLeftBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
			hotelLeftImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
			hotelRightBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
			hotelRightTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
		} else {
			// The sign input is the partner key followed by the Unix time in whole seconds and
			// then catId, both as decimal text. For example, 5999 ms truncates to "5", and with
			// catId 3 the appended tail is "53". The same timestamp string goes into the header
			// beside the sign.
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timeStamp);
			String serverPara = "YOUR_PARTNER_SIGN_KEY" + timeStamp + catId;
			String sign = XmlRequestUtil.createSign(serverPara);	
			String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String requestStr = XmlRequestUtil.buildRequetRecommendationXml(catId);
			String requestXml = XmlRequestUtil.buildRequestXml(headerStr, requestStr);
			// All three categories use one request code, REQUEST_RECOMMENDATION; the reply itself
			// says which category it carries.
			startWebServiceRequest("http://api.example/api/", "recommendation", "http://api.example/api/server.php?wsdl", requestXml, false, REQUEST_RECOMMENDATION);	
		}
		
	}

	/**
	 * Dispatches HTTP replies by request code; a code not listed here is ignored.
	 */
	@Override
	public void onCallbackFromThread(String result, int requestCode) {
		switch (requestCode) {
		case REQUEST_SCROLL_IMAGES_RESOURCE:
			// parseHomeScrollImage gives null for an empty body or a reply carrying a message. In
			// that case setResources is skipped and the slide view keeps what it had.
			mHomeScrollImage = parseHomeScrollImage(result);
			if (mHomeScrollImage != null && mHomeScrollImage.content != null) {
				slideView.setResources(mHomeScrollImage.thumb.length, mHomeScrollImage.thumb);
			}			
			// On a tap, the slide position indexes content and title, which run in parallel with
			// thumb. Both values go to HomeScrollImageContent as the extras "content" and "title".
			slideView.setOnSlideClickListener(new onSlideClick() {
                @Override
                public void onSlickClick(int id) {
                    Intent intent=new Intent();
                    intent.putExtra("content",mHomeScrollImage.content[id]);
                    intent.putExtra("title",mHomeScrollImage.title[id]);               
                    intent.setClass(NewHomeActivity.this, HomeScrollImageContent.class);
                    startActivity(intent);

                }
            });
			break;
		case REQUEST_CHECK_UPDATE:			
			handleCheckUpdateResponse(result);
			break;		
		}
	}
	
	/**
	 * Dispatches web service replies. Each branch parses with its own parser and shows the
	 * network_exception toast when the result is not a success. A successful detail reply opens
	 * its screen with the first item only.
	 */
	@Override
	public void onWebServiceCallback(String xmlResult, int requestCode) {		
		
		switch (requestCode) {				
			case REQUEST_RECOMMENDATION:
				XmlParser recommendationParser = new RecommendationXmlParser();
				recommendationParser.parse(xmlResult);
				XmlResult recommendationResult = recommendationParser.getResult();
				if (!recommendationResult.isSuccess) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.network_exception),
							Toast.LENGTH_SHORT).show();
				} else {
					// The category is read from the parser, not from the request: all three
					// category requests share one request code, and nothing else here ties a reply
					// to the request that sent it.
					recommendationCatId = recommendationParser.getRecommendationCarId();
					
					// Items are appended to the category's field list in reply order; onClick
					// depends on these positions matching the tiles filled below.
					ArrayList<Object> dataList = recommendationParser.getData();
					switch (recommendationCatId) {
					
					case 1: //Tickets//
						
						// The ticket count picks the layout. One item fills the right tile and
						// leaves both left tiles to routes. Two items fill right and left top and
						// leave left bottom to a route. Zero or three or more fill right, left top
						// and left bottom with tickets 0, 1 and 2.
						ticketNumber = dataList.size();
						for(int i=0; i<ticketNumber; i++) {
							Recommendation re = (Recommendation) dataList.get(i);
							ticketDataList.add(re);
						}
						
				    	if (ticketNumber == 1){	
				    		
				    		Recommendation mTicket = ticketDataList.get(0);
				    		final String url0 = mTicket.url;
				    		ticketRightPriceView.setText(mTicket.price+"元");
				    		if(StringUtil.isNotEmpty(url0)) {
					    		// Width and height are zero until the view is laid out, so the
					    		// load waits for the first global layout. The listener removes
					    		// itself first so later layout passes do not start the load again.
					    		// A non-null return from loadDrawable is shown at once, a null one
					    		// shows the default image, and imageLoaded sets the downloaded
					    		// bitmap whenever the loader calls it. Every tile below follows
					    		// this pattern.
					    		ticketRightImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketRightImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketRightImageView.getWidth();
										int rheight = ticketRightImageView.getHeight();
										Bitmap rbitmap = AsyncImageLoader.loadDrawable(url0, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketRightImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		// With a single ticket, both left tiles are still empty, so the route
				    		// category is requested to fill them.
				    		getRecommendation(REQUEST_RECOMMENDATION_ROUTE);
				    		
				    	} else if (ticketNumber == 2) {
				    			    		
				    		Recommendation mTicketR = ticketDataList.get(0);
				    		final String url0 = mTicketR.url;
				    		ticketRightPriceView.setText(mTicketR.price+"元");
				    		if(StringUtil.isNotEmpty(url0)) {    		
					    		ticketRightImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketRightImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketRightImageView.getWidth();
										int rheight = ticketRightImageView.getHeight();
										Bitmap rbitmap = AsyncImageLoader.loadDrawable(url0, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketRightImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		// Ticket 1 takes the left top tile; left bottom waits for route 0,
				    		// which the request below asks for.
				    		Recommendation mTicketL0 = ticketDataList.get(1);
				    		final String url1 = mTicketL0.url;
				    		ticketLeftTopPriceView.setText(mTicketL0.price+"元");
				    		if(StringUtil.isNotEmpty(url1)) {    		
					    		ticketLeftTopImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftTopImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketLeftTopImageView.getWidth();
										int rheight = ticketLeftTopImageView.getHeight();
										Bitmap mbitmap = AsyncImageLoader.loadDrawable(url1, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (mbitmap != null) {
											ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(mbitmap));
										} else {
											ticketLeftTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		getRecommendation(REQUEST_RECOMMENDATION_ROUTE);
				    		
				    	} else {
				    		
				    		// recommendationAt gives null past the end. With zero tickets, this
				    		// branch sets no price, and the empty url skips the image load, so
				    		// each tile keeps what it had.
				    		Recommendation mTicket0 = recommendationAt(ticketDataList, 0);
				    		final String urlR = mTicket0 != null ? mTicket0.url : "";
				    		if (mTicket0 != null) {
				    			ticketRightPriceView.setText(mTicket0.price+"元");
				    		}
				    		if(StringUtil.isNotEmpty(urlR)) {    		
					    		ticketRightImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketRightImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketRightImageView.getWidth();
										int rheight = ticketRightImageView.getHeight();
										Bitmap rbitmap = AsyncImageLoader.loadDrawable(urlR, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketRightImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketRightImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		Recommendation mTicket1 = recommendationAt(ticketDataList, 1);
				    		final String url1 = mTicket1 != null ? mTicket1.url : "";
				    		if (mTicket1 != null) {
				    			ticketLeftTopPriceView.setText(mTicket1.price+"元");
				    		}
				    		if(StringUtil.isNotEmpty(url1)) {    		
					    		ticketLeftTopImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftTopImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int lwidth = ticketLeftTopImageView.getWidth();
										int lheight = ticketLeftTopImageView.getHeight();
										Bitmap tbitmap = AsyncImageLoader.loadDrawable(url1, lwidth, lheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (tbitmap != null) {
											ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(tbitmap));
										} else {
											ticketLeftTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		// Ticket 2 is the last shown; a fourth or later item is kept in the
				    		// list but has no tile.
				    		Recommendation mTicket2 = recommendationAt(ticketDataList, 2);
				    		final String url2 = mTicket2 != null ? mTicket2.url : "";
				    		if (mTicket2 != null) {
				    			ticketLeftBottomPriceView.setText(mTicket2.price+"元");
				    		}
				    		if(StringUtil.isNotEmpty(url2)) {
					    		ticketLeftBottomImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftBottomImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int lwidth = ticketLeftBottomImageView.getWidth();
										int lheight = ticketLeftBottomImageView.getHeight();
				    					Bitmap lbitmap = AsyncImageLoader.loadDrawable(url2, lwidth, lheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (lbitmap != null) {
											ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(lbitmap));
										} else {
											ticketLeftBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}

				    	}
				    	break;
				    	
					case 2: //Routes//
						
						routeNumber = dataList.size();
						for(int i=0; i<routeNumber; i++) {
							Recommendation re = (Recommendation) dataList.get(i);
							routeDataList.add(re);
						}
						
						// Route tiles depend on the ticket count that came first: one ticket gives
						// left top to route 0 and left bottom to route 1, two tickets give left
						// bottom to route 0, and any other count writes nothing here.
						if (ticketNumber == 1) {	
							Recommendation mRoute0 = recommendationAt(routeDataList, 0);
							final String urlL0 = mRoute0 != null ? mRoute0.url : "";
							if (mRoute0 != null) {
								ticketLeftTopPriceView.setText(mRoute0.price+"元");
							}
				    		if(StringUtil.isNotEmpty(urlL0)) {
					    		ticketLeftTopImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftTopImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketLeftTopImageView.getWidth();
										int rheight = ticketLeftTopImageView.getHeight();
										Bitmap rbitmap = AsyncImageLoader.loadDrawable(urlL0, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketLeftTopImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketLeftTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
									}
								});
				    		}
				    		Recommendation mRoute1 = recommendationAt(routeDataList, 1);
				    		final String urlL1 = mRoute1 != null ? mRoute1.url : "";
				    		if (mRoute1 != null) {
				    			ticketLeftBottomPriceView.setText(mRoute1.price+"元");
				    		}
				    		if(StringUtil.isNotEmpty(urlL1)) {
					    		ticketLeftBottomImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftBottomImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketLeftBottomImageView.getWidth();
										int rheight = ticketLeftBottomImageView.getHeight();
				    					Bitmap rbitmap = AsyncImageLoader.loadDrawable(urlL1, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketLeftBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
				    				}
								});
				    		}
				    		
				    	} else if (ticketNumber == 2) {
			    			
				    		// Route 0 goes to left bottom here, matching the two-ticket branch of
				    		// ticket_left_bottom_image in onClick.
				    		Recommendation mRoute0 = recommendationAt(routeDataList, 0);
							final String urlL0 = mRoute0 != null ? mRoute0.url : "";
							if (mRoute0 != null) {
								ticketLeftBottomPriceView.setText(mRoute0.price+"元");
							}
				    		if(StringUtil.isNotEmpty(urlL0)) {
					    		ticketLeftBottomImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
									@Override
									public void onGlobalLayout() {
										ticketLeftBottomImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    					int rwidth = ticketLeftBottomImageView.getWidth();
										int rheight = ticketLeftBottomImageView.getHeight();
				    					Bitmap rbitmap = AsyncImageLoader.loadDrawable(urlL0, rwidth, rheight, new ImageCallback() {	
											@Override
											public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
												ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
											}
										});
										if (rbitmap != null) {
											ticketLeftBottomImageView.setBackgroundDrawable(new BitmapDrawable(rbitmap));
										} else {
											ticketLeftBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
										}
				    				}
								});
				    		}
			    			
				    	}
						break;
				    	
					case 3: //Hotels//
						
						hotelNumber = dataList.size();
						for(int i=0; i<hotelNumber; i++) {
							Recommendation re = (Recommendation) dataList.get(i);
							hotelDataList.add(re);
						}
						
						// Hotels 0, 1 and 2 fill the left, right top and right bottom tiles. A
						// missing index gives null, so that tile keeps its price text and image.
						Recommendation mHotel0 = recommendationAt(hotelDataList, 0);
						final String urlH0 = mHotel0 != null ? mHotel0.url : "";
						if (mHotel0 != null) {
							hotelLeftPriceView.setText(mHotel0.price+"元");
						}
						if(StringUtil.isNotEmpty(urlH0)) {
				    		hotelLeftImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
								@Override
								public void onGlobalLayout() {
									hotelLeftImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    					int rwidth = hotelLeftImageView.getWidth();
									int rheight = hotelLeftImageView.getHeight();
			    					Bitmap mbitmap = AsyncImageLoader.loadDrawable(urlH0, rwidth, rheight, new ImageCallback() {	
										@Override
										public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
											hotelLeftImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
										}
									});
									if (mbitmap != null) {
										hotelLeftImageView.setBackgroundDrawable(new BitmapDrawable(mbitmap));
									} else {
										hotelLeftImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
									}
			    				}
							});
			    		}				
						
						Recommendation mHotel1 = recommendationAt(hotelDataList, 1);
						final String urlH1 = mHotel1 != null ? mHotel1.url : "";
						if (mHotel1 != null) {
							hotelRightTopPriceView.setText(mHotel1.price + "元");
						}
				    	if(StringUtil.isNotEmpty(urlH1)) {
				    		hotelRightTopImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
								@Override
								public void onGlobalLayout() {
									hotelRightTopImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    					int rwidth = hotelRightTopImageView.getWidth();
									int rheight = hotelRightTopImageView.getHeight();
			    					Bitmap mbitmap = AsyncImageLoader.loadDrawable(urlH1, rwidth, rheight, new ImageCallback() {	
										@Override
										public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
											hotelRightTopImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
										}
									});
									if (mbitmap != null) {
										hotelRightTopImageView.setBackgroundDrawable(new BitmapDrawable(mbitmap));
									} else {
										hotelRightTopImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
									}
			    				}
							});
			    		}				

						Recommendation mHotel2 = recommendationAt(hotelDataList, 2);
						final String urlH2 = mHotel2 != null ? mHotel2.url : "";
						if (mHotel2 != null) {
							hotelRightBottomPriceView.setText(mHotel2.price + "元");
						}
				    	if(StringUtil.isNotEmpty(urlH2)) {
				    		hotelRightBottomImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {									
								@Override
								public void onGlobalLayout() {
									hotelRightBottomImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    					int rwidth = hotelRightBottomImageView.getWidth();
									int rheight = hotelRightBottomImageView.getHeight();
			    					Bitmap mbitmap = AsyncImageLoader.loadDrawable(urlH2, rwidth, rheight, new ImageCallback() {	
										@Override
										public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
											hotelRightBottomImageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
										}
									});
									if (mbitmap != null) {
										hotelRightBottomImageView.setBackgroundDrawable(new BitmapDrawable(mbitmap));
									} else {
										hotelRightBottomImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image_min));
									}
			    				}
							});
			    		}				
						
						break;

					}
				}
				break;
				
			// The configuration reply is not run through an XmlParser;
			// handleRequestGlobalConfiguration reads fields straight from the raw XML.
			case REQUEST_GLOBAL_SITE_CONFIGURATION:
				handleRequestGlobalConfiguration(xmlResult);
				break;
			
			// Reply to a tapped hotel tile: only the first AccommodationInfo is passed on, under
			// the extra "AI", and an empty or null list opens nothing.
			case REQUEST_HOTEL_INFO:		
				XmlParser accommodationAInfoParser = new AccommodationInfoXmlParser();
				accommodationAInfoParser.parse(xmlResult);
				XmlResult accommodationAInfoResult = accommodationAInfoParser.getResult();
				if (!accommodationAInfoResult.isSuccess) {
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.network_exception), 
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<Object> dataList = accommodationAInfoParser.getData();
					if (dataList != null && dataList.size() > 0) {
						AccommodationInfo aI = (AccommodationInfo) dataList.get(0);
						
						Intent intent = new Intent(this, AccommodationDetailActivity.class);
						intent.putExtra("AI", aI);
						startActivity(intent);
	                      
					}
				}
				break;
				
			// Tickets and routes use the same productInfo call and the same parser. Only the
			// request code decides between ProductDetailActivity and RouteDetailActivity, and both
			// receive the item as "ProductInfo".
			case REQUEST_TICKET_INFO:		
				XmlParser productTInfoParser = new ProductInfoXmlParser();
				productTInfoParser.parse(xmlResult);
				XmlResult productTInfoResult = productTInfoParser.getResult();
				if (!productTInfoResult.isSuccess) {
					Toast.makeText(getApplicationContext(), 
							 getResources().getString(R.string.network_exception), 
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<Object> dataList = productTInfoParser.getData();
					if (dataList != null && dataList.size() > 0) {
						ProductInfo productInfo = (ProductInfo) dataList.get(0);
						
						Intent intent = new Intent(this, ProductDetailActivity.class);
						intent.putExtra("ProductInfo", productInfo);
						startActivity(intent);
						
					}
				}
				break;
				
			case REQUEST_ROUTE_INFO:		
				XmlParser productRInfoParser = new ProductInfoXmlParser();
				productRInfoParser.parse(xmlResult);
				XmlResult productRInfoResult = productRInfoParser.getResult();
				if (!productRInfoResult.isSuccess) {
					Toast.makeText(getApplicationContext(), 
							 getResources().getString(R.string.network_exception), 
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<Object> dataList = productRInfoParser.getData();
					if (dataList != null && dataList.size() > 0) {
						ProductInfo productInfo = (ProductInfo) dataList.get(0);
						
						Intent intent = new Intent(this, RouteDetailActivity.class);
						intent.putExtra("ProductInfo", productInfo);
						startActivity(intent);
						
					}
				}
				break;				

		}
	}
	
	/**
	 * Bounds-checked lookup that returns null instead of throwing; e.g. index 2 on a two-item
	 * list, or any index on an empty list, gives null.
	 */
	private static Recommendation recommendationAt(List<Recommendation> list, int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Returns banner data only when the body is non-empty and the parsed message is empty. An
	 * empty message counts as success, and any message text or an empty body yields null.
	 */
	private HomeScrollImage parseHomeScrollImage(String result) {
		
		HomeScrollImage mHomeScrollImage = null;
		if (!result.isEmpty()) {
			HomeScrollImagesResponseMessage scrollImageResponseMessage = new HomeScrollImagesResponseMessage();		
			scrollImageResponseMessage.parseResponse(result);	
			String errMessage = scrollImageResponseMessage.getMessage();
		    if (errMessage.isEmpty()) {
		    	mHomeScrollImage = scrollImageResponseMessage.getHomeScrollImage();
		    }
		}
		return mHomeScrollImage;		
	}	

	/**
	 * Fetches full hotel details for a tapped tile, signed like a recommendation request but with
	 * the hotel id appended. Offline it sends nothing and gives no feedback. onClick always passes
	 * showDialog as true.
	 */
	private void getHotelInfoFromServer(int hotelId, boolean showDialog) {
		if (CheckNetWorkUtil.checkNetWork(this)) {
			
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timeStamp);
			String serverPara = "YOUR_PARTNER_SIGN_KEY" + timeStamp + hotelId;
			String sign = XmlRequestUtil.createSign(serverPara);	
			String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String requestStr = XmlRequestUtil.buildRequetHotelInfoXml(hotelId);
			String requestXml = XmlRequestUtil.buildRequestXml(headerStr, requestStr);
			startWebServiceRequest("http://api.example/api/", "hotelInfo", "http://api.example/api/server.php?wsdl", requestXml, showDialog, REQUEST_HOTEL_INFO);
		}
	}	
	
	/**
	 * Same signing as the hotel request, with the product serial appended as text; the reply is
	 * tagged REQUEST_TICKET_INFO, which makes it open ProductDetailActivity.
	 */
	private void getTicketInfoFromServer(String productSn, boolean showDialog) {
		if (CheckNetWorkUtil.checkNetWork(this)) {
			
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timeStamp);
			String serverPara = "YOUR_PARTNER_SIGN_KEY" + timeStamp + productSn;
			String sign = XmlRequestUtil.createSign(serverPara);	
			String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String requestStr = XmlRequestUtil.buildRequetProductInfoXml(productSn);
			String requestXml = XmlRequestUtil.buildRequestXml(headerStr, requestStr);
			startWebServiceRequest("http://api.example/api/", "productInfo", "http://api.example/api/server.php?wsdl", requestXml, showDialog, REQUEST_TICKET_INFO);
	      }
    }
	
	/**
	 * Matches getTicketInfoFromServer step for step, down to the productInfo operation. Only the
	 * REQUEST_ROUTE_INFO code differs, and it makes the reply open RouteDetailActivity.
	 */
	private void getRouteInfoFromServer(String productSn, boolean showDialog) {
		if (CheckNetWorkUtil.checkNetWork(this)) {
			
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timeStamp);
			String serverPara = "YOUR_PARTNER_SIGN_KEY" + timeStamp + productSn;
			String sign = XmlRequestUtil.createSign(serverPara);	
			String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String requestStr = XmlRequestUtil.buildRequetProductInfoXml(productSn);
			String requestXml = XmlRequestUtil.buildRequestXml(headerStr, requestStr);
			startWebServiceRequest("http://api.example/api/", "productInfo", "http://api.example/api/server.php?wsdl", requestXml, showDialog, REQUEST_ROUTE_INFO);
	    }
	}
	
	/**
	 * Looks up the title bar, banner and tile views into fields and wires their clicks; it must
	 * run before any method that reads these fields. The title shows the activity label returned
	 * by getTitle.
	 */
	private void initView() {
		
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE); //Make it INVISIBLE, but reserve room for it.
		TextView title = (TextView) findViewById(R.id.title_content);			
		title.setText(getTitle());
		ImageView btnSetting = (ImageView) findViewById(R.id.title_right_button);
		btnSetting.setImageResource(R.drawable.ic_tools);
		btnSetting.setVisibility(View.VISIBLE);
		// The right title button opens the sliding menu; initSlidingMenu creates menu during
		// onCreate, before any tap can reach this.
		btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				menu.showMenu();
			}
		});
		slideView = (SlideView) findViewById(R.id.slide);
		eventLayout = (RelativeLayout) findViewById(R.id.navigation2);
		// The event layout and the six image tiles all send clicks to this activity's onClick.
		eventLayout.setOnClickListener(this);
		
	    ticketLeftTopPriceView = (TextView) findViewById(R.id.ticket_left_top_price);
	    ticketRightPriceView = (TextView) findViewById(R.id.ticket_right_price);
	    ticketLeftBottomPriceView = (TextView) findViewById(R.id.ticket_left_bottom_price);
	    hotelRightTopPriceView = (TextView) findViewById(R.id.hotel_right_top_price);
	    hotelRightBottomPriceView = (TextView) findViewById(R.id.hotel_right_bottom_price);
	    hotelLeftPriceView = (TextView) findViewById(R.id.hotel_left_price);	    
	    ticketRightImageView = (ImageView) findViewById(R.id.ticket_right_image);
	    ticketLeftTopImageView = (ImageView) findViewById(R.id.ticket_left_top_image);
	    ticketLeftBottomImageView = (ImageView) findViewById(R.id.ticket_left_bottom_image);
	    hotelLeftImageView = (ImageView) findViewById(R.id.hotel_left_image);
	    hotelRightTopImageView = (ImageView) findViewById(R.id.hotel_right_top_image);
	    hotelRightBottomImageView = (ImageView) findViewById(R.id.hotel_right_bottom_image);	
	    
	    ticketRightImageView.setOnClickListener(this);
	    ticketLeftTopImageView.setOnClickListener(this);
	    ticketLeftBottomImageView.setOnClickListener(this);
	    hotelLeftImageView.setOnClickListener(this);
	    hotelRightTopImageView.setOnClickListener(this);
	    hotelRightBottomImageView.setOnClickListener(this);
	}
	
	/**
	 * Init sliding menu
	 */
	private void initSlidingMenu() {
		// customize the SlidingMenu
		menu = new SlidingMenu(this);
		// Configured in onCreate, before onBackPressed, onResume or the title button use it. The
		// menu sits on the right, opens by a drag only from the screen margin, fades with degree
		// 0.35 and shows ToolsFragment inside menu_frame.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new ToolsFragment())
				.commit();
	}
	
	/**
	 * Builds a class name by appending the clicked view's tag to the package name, e.g. package
	 * a.b with tag .C gives a.b.C, then starts that class. The tag must begin with a dot and name
	 * a class under the package. An unknown name is shown in a toast and its stack trace printed.
	 * The single View parameter is the shape an android:onClick layout attribute calls.
	 */
	public void onNavigationClick(View v) {
		String intClsName = getPackageName() + (String) v.getTag();
		try {
			startActivity(new Intent(v.getContext(), Class
					.forName(intClsName)));
		} catch (ClassNotFoundException e) {
			Toast.makeText(v.getContext(), intClsName,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the update check only when the push setting is on, which defaults to on when never
	 * stored. If the package lookup fails, the server receives curVerCode -1 and an empty appName.
	 */
	private void checkUpdate() {
		SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		boolean pushOn = pref.getBoolean(Constants.KEY_PUSH_STATUS, true);
		if (pushOn) {
			int curVerCode = -1;
			String appName = "";
			try {
				curVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				appName = getPackageName();
			} catch (NameNotFoundException e) {
			}
	
			List<RequestParameter> parameter = new ArrayList<RequestParameter>();
	        parameter.add(new RequestParameter("m", "content"));
	        parameter.add(new RequestParameter("c", "server"));
	        parameter.add(new RequestParameter("catid", "29"));
	        parameter.add(new RequestParameter("appName", appName));
	        parameter.add(new RequestParameter("curVerCode", String.valueOf(curVerCode)));
	        startHttpRequst("GET", "http://portal.example/index.php", parameter, false, REQUEST_CHECK_UPDATE);
		}
	}	

	/**
	 * An empty message counts as success. The update screen opens only when push is on or
	 * mandatory is non-zero, and the server's newVerCode is above the installed code; e.g.
	 * installed 5 with new 6 opens it, new 5 does not. A failed lookup leaves the installed code
	 * at -1, so any non-negative newVerCode passes.
	 */
	private void handleCheckUpdateResponse(String result) {
		CheckUpdateResponseMessage checkUpdateResponseMessage = new CheckUpdateResponseMessage();
		checkUpdateResponseMessage.parseResponse(result);
		String errMessage = checkUpdateResponseMessage.getMessage();
	    if (errMessage.isEmpty()) {
	    	int curVerCode = -1;
	    	try {
	    		curVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    	} catch (NameNotFoundException e) {
            }
	    	Version version = checkUpdateResponseMessage.getVersion();
	    	if (version != null) {
	    		SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	    		boolean pushOn = pref.getBoolean(Constants.KEY_PUSH_STATUS, true);
	    		if (pushOn || version.mandatory != 0) {
		    		// A missing description falls back to the update_prompt string formatted with
		    		// the new version name, set before the version is put into the intent.
		    		if (version.content == null) {
		    			version.content =  getResources().getString(R.string.update_prompt, version.newVerName);
		    		}
					if (version.newVerCode > curVerCode) {
						Intent update = new Intent(this, UpdateActivity.class);
						update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	update.putExtra("version", version);
					    startActivity(update);
					}
	    		}
	    	}
	    }
	}	
	
	/**
	 * Requests the site configuration. Unlike the other calls, the sign covers only the key and
	 * timestamp, an extra header value goes to buildXmlHeader, and the body is an empty element.
	 */
	private void loadGlobalConfigure() {
		List<RequestParameter> params = new ArrayList<RequestParameter>();
		String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
    	XmlHeader xmlHeader = new XmlHeader();
    	xmlHeader.setPartnerCode("9000");
    	xmlHeader.setProxyId("android_sign");
    	xmlHeader.setTimeStamp(timeStamp);
    	String serverPara = "YOUR_PARTNER_SIGN_KEY" + timeStamp;
    	String sign = XmlRequestUtil.createSign(serverPara);
    	String customizedExtInfo = "updateproduct20120525165049665";
    	String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign, customizedExtInfo);
    	String requestStr = "<body></body>";
	    String requestXml = XmlRequestUtil.buildRequestXml(headerStr, requestStr);	    
	    startWebServiceRequest("http://api.example/api/", "globalConfigure", "http://api.example/api/server.php?wsdl", requestXml, false, REQUEST_GLOBAL_SITE_CONFIGURATION);
	}
	
	/**
	 * Saves the two configuration fields into the prefGlobalConfigure preferences (mode 0,
	 * private) only when the reply reports success. isInPromotion must parse as an int and
	 * refundForFirstOrder as a float, or valueOf throws NumberFormatException. commit writes
	 * synchronously.
	 */
	private void handleRequestGlobalConfiguration(String result) {
		if (XmlRequestUtil.isSuccess(result)) {
			int promotionType = Integer.valueOf(XmlRequestUtil.getFieldValue(result, "isInPromotion"));
			float refundForFirstOrder = Float.valueOf(XmlRequestUtil.getFieldValue(result, "refundForFirstOrder"));
			SharedPreferences prefFirstOrder = getSharedPreferences("prefGlobalConfigure", 0);
			Editor edit = prefFirstOrder.edit();
			edit.putInt("promotionType", promotionType);
	    	edit.putFloat("firstOrderDec", refundForFirstOrder);
	    	edit.commit();
	    	Log.i(TAG, "Global configuration is saved.");
		}
	}

	/**
	 * Maps each tile back to the item it shows, mirroring the layout chosen in
	 * onWebServiceCallback. Every tile branch checks the list size first, so a tile with no item
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

	    	// Left top shows route 0 when there was one ticket and ticket 1 for any other count.
	    	case R.id.ticket_left_top_image:
	    		if (ticketNumber == 1) {
	    			if (routeDataList.size() > 0) {
	    				getRouteInfoFromServer(routeDataList.get(0).sn, true);
	    			}
	    		} else if (ticketNumber == 2) {	
	    			if (ticketDataList.size() > 1) {
	    				getTicketInfoFromServer(ticketDataList.get(1).sn, true);
	    			}
	    		} else {
	    			if (ticketDataList.size() > 1) {
	    				getTicketInfoFromServer(ticketDataList.get(1).sn, true);
	    			}
	    		}
	    		break;
	    	// Left bottom shows route 1 for one ticket, route 0 for two, and ticket 2 for any
	    	// other count.
	    	case R.id.ticket_left_bottom_image: 
	    		if (ticketNumber == 1) {
	    			if (routeDataList.size() > 1) {
	    				getRouteInfoFromServer(routeDataList.get(1).sn, true);
	    			}
	    		} else if (ticketNumber == 2) {	
	    			if (routeDataList.size() > 0) {
	    				getRouteInfoFromServer(routeDataList.get(0).sn, true);
	    			}
	    		} else {
	    			if (ticketDataList.size() > 2) {
	    				getTicketInfoFromServer(ticketDataList.get(2).sn, true);
	    			}
	    		}
	    		break;
	    	case R.id.ticket_right_image: 
	    		if (ticketDataList.size() > 0) {
	    			getTicketInfoFromServer(ticketDataList.get(0).sn, true);
	    		}
	    		break;
	    	// Hotel ids arrive as sn strings and are parsed to int here; a non-numeric sn makes
	    	// Integer.valueOf throw NumberFormatException.
	    	case R.id.hotel_left_image: 
	    		if (hotelDataList.size() > 0) {
	    			getHotelInfoFromServer(Integer.valueOf(hotelDataList.get(0).sn), true);
	    		}
	    		break;
	    	case R.id.hotel_right_top_image: 
	    		if (hotelDataList.size() > 1) {
	    			getHotelInfoFromServer(Integer.valueOf(hotelDataList.get(1).sn), true);
	    		}
	    		break;
	    	case R.id.hotel_right_bottom_image: 
	    		if (hotelDataList.size() > 2) {
	    			getHotelInfoFromServer(Integer.valueOf(hotelDataList.get(2).sn), true);
	    		}
	    		break;
	    		
			// The event entry opens EventMainActivity with the extra ISSHOWTITLE set to true.
			case R.id.navigation2: {				
				Intent intent = new Intent(this,
						EventMainActivity.class);
				intent.putExtra("ISSHOWTITLE", true);
				this.startActivity(intent);
			}
				break;		
	    }
	}
	
}
