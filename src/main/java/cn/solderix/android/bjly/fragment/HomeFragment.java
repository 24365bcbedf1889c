/*
 * Runs the app's home screen: when its view is created it asks for banner images over HTTP and for
 * a signed XML recommendation list from a web service. The base class hands results back through
 * onCallbackFromThread (JSON) or onWebServiceCallback (XML), keyed by the request code given when
 * each request started. Banner data fills the slide view, and a slide click opens a content page.
 * Recommendation data fills a grid whose cells fetch product details and open a detail screen. The
 * shortcut tiles swap the host activity's content fragment, so the fragment must be attached to a
 * HomeActivity.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.accommodation.AccommodationDetailActivity;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.main.HomeScrollImageContent;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.HomeScrollImage;
import cn.solderix.android.bjly.model.Recommendation;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.HomeScrollImagesResponseMessage;
import cn.solderix.android.bjly.protocol.xml.AccommodationInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.RecommendationXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.ExpandableHeightGridView;
import cn.solderix.android.bjly.widget.SlideView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    /**
     * Request codes go to the base class request starters and come back unchanged in the
     * callbacks. The scroll-image code is handled in onCallbackFromThread and the other codes in
     * onWebServiceCallback, so values must stay distinct within the callback that switches on
     * them.
     */
    private static final int REQUEST_SCROLL_IMAGES_RESOURCE = 1;
    private static final int REQUEST_RECOMMENDATION = 10;
    private static final int REQUEST_HOTEL_INFO = 100;
    private static final int REQUEST_TICKET_INFO = 101;
    private static final int REQUEST_ROUTE_INFO = 102;

    /**
     * Category ids match the catId sent by getRecommendation and the id the recommendation parser
     * reports back; the reported id picks which list a reply fills.
     */
    private static final int RECOMMENDATION_SCENIC = 1;
    private static final int RECOMMENDATION_ROUTE = 2;
    private static final int RECOMMENDATION_HOTEL = 3;

    private HomeActivity mActivity;
    private LinearLayout mActionBarLeftLayout;
    private TextView mActionBarButton;
    private LinearLayout mActionBarRightLayout;
    private ScrollView homeScrollView;
    private SlideView slideView;
    private LinearLayout ticketLayout;
    private LinearLayout routeLayout;
    private LinearLayout scenicLayout;
    private LinearLayout playLayout;
    private LinearLayout flowLayout;
    private LinearLayout aroundLayout;
    private LinearLayout shakeLayout;
    private LinearLayout eventLayout;
    private ExpandableHeightGridView recommendTicketGridView;

    private TicketGridViewAdapter mTicketAdapter;

    /**
     * Overwritten on every successful recommendation reply with the category the parser reported,
     * not the one that was requested.
     */
    private int recommendationCatId;

    /**
     * Item counts from the latest reply per category; hotelNumber stays 0 because the hotel branch
     * of the callback stores nothing.
     */
    private int ticketNumber = 0;
    private int routeNumber = 0;
    private int hotelNumber = 0;

    private View rootView;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * These lists only grow: each successful reply of a category appends its items after those
     * already held, and the grid adapter works on ticketDataList itself.
     */
    private ArrayList<Recommendation> ticketDataList = new ArrayList<Recommendation>();
    private ArrayList<Recommendation> routeDataList = new ArrayList<Recommendation>();
    private ArrayList<Recommendation> hotelDataList = new ArrayList<Recommendation>();

    /**
     * Latest parsed banner data, read later by the slide click listener, which indexes its content
     * and title arrays by the clicked slide id.
     */
    private HomeScrollImage mHomeScrollImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once so that grid clicks can show it and the ticket and hotel replies can
        // dismiss the same instance; getActivity is set here because onAttach runs before
        // onCreate.
        mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.home_fragment_layout, container, false);

        mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
        mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity is assigned in onAttach, which runs before the view exists, so it is
                // set by the time this click can fire.
                mActivity.showMenu();
            }
        });

        // The right-hand action bar image keeps its space but is hidden, while the text button
        // below is removed from layout entirely.
        rootView.findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);

        mActionBarButton = (TextView) rootView.findViewById(R.id.action_bar_button);
        mActionBarButton.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both requests start before initViews; their handlers use slideView and
        // recommendTicketGridView, which initViews assigns, so results have to be delivered after
        // this method returns.
        getScrollImagResource(4);

        // Only category 1 is requested here, so only the scenic branch of onWebServiceCallback
        // fills the grid at startup.
        getRecommendation(1);
        initViews();
    }

    private void initViews() {
        homeScrollView = (ScrollView) rootView.findViewById(R.id.homeScrollView);
        slideView = (SlideView) rootView.findViewById(R.id.slide);

        // Every tile registers the fragment itself as its listener, and onClick maps the tile's
        // view id to the fragment to show; the route tile uses the oneDayLayout id.
        ticketLayout = (LinearLayout) rootView.findViewById(R.id.ticketLayout);
        ticketLayout.setOnClickListener(this);

        routeLayout = (LinearLayout) rootView.findViewById(R.id.oneDayLayout);
        routeLayout.setOnClickListener(this);

        scenicLayout = (LinearLayout) rootView.findViewById(R.id.scenicLayout);
        scenicLayout.setOnClickListener(this);

        playLayout = (LinearLayout) rootView.findViewById(R.id.playLayout);
        playLayout.setOnClickListener(this);

        flowLayout = (LinearLayout) rootView.findViewById(R.id.flowLayout);
        flowLayout.setOnClickListener(this);

        aroundLayout = (LinearLayout) rootView.findViewById(R.id.aroundLayout);
        aroundLayout.setOnClickListener(this);

        shakeLayout = (LinearLayout) rootView.findViewById(R.id.shakeLayout);
        shakeLayout.setOnClickListener(this);

        eventLayout = (LinearLayout) rootView.findViewById(R.id.eventLayout);
        eventLayout.setOnClickListener(this);

        recommendTicketGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.recommendTicketGridView);
        recommendTicketGridView.setExpanded(true);
        recommendTicketGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can only come from a shown cell, so position lies inside ticketDataList
                // and getItem returns a Recommendation rather than its empty-list null.
                Recommendation recommendation = (Recommendation) mTicketAdapter.getItem(position);
                // The dialog is shown only when the network is available, because otherwise the
                // checkNetWork guard in getTicketInfoFromServer sends nothing and no reply would
                // come to dismiss it.
                if (mLoadingDialog != null && CheckNetWorkUtil.netWorkIsAvailable(getActivity())) {
                    mLoadingDialog.show();
                }
                // Passes false for the dialog flag because the fragment's own loading dialog was
                // shown just above; the reply arrives as REQUEST_TICKET_INFO.
                getTicketInfoFromServer(recommendation.sn, false);
            }
        });

        // Scrolls the page to a vertical offset of 50 pixels, with no horizontal offset.
        homeScrollView.smoothScrollTo(0, 50);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment; onClick
        // and the left action bar rely on mActivity being a HomeActivity.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Returns without effect when the fragment is detached or its host is not a HomeActivity,
     * instead of failing on a cast like onAttach.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof HomeActivity) {
            HomeActivity fca = (HomeActivity) getActivity();
            fca.switchContent(fragment);
        }
    }

    /**
     * count is sent as the num query parameter next to the fixed m, c and a values; for example 4
     * becomes "4". The reply comes back through onCallbackFromThread under
     * REQUEST_SCROLL_IMAGES_RESOURCE.
     */
    private void getScrollImagResource(int count) {
        List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("m", "wx"));
        parameters.add(new RequestParameter("c", "appheader"));
        parameters.add(new RequestParameter("a", "getheader"));
        parameters.add(new RequestParameter("num", String.valueOf(count)));
        startHttpRequst("GET", "http://media.example/m/index.php", parameters, false, REQUEST_SCROLL_IMAGES_RESOURCE);
    }

    /**
     * 获取推荐列表
     *
     * @param catId 1是景点，2是线路，3是宾馆
     */
    private void getRecommendation(int catId) {

        if (CheckNetWorkUtil.checkNetWork(getActivity())) {
            // Unix time in whole seconds: 1700000123456 ms becomes "1700000123". The same string
            // goes into both the header and the signed text, which is the prefix, the timestamp
            // and catId joined, so catId 1 ends it with "...1700000123" + "1".
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            XmlHeader xmlHeader = new XmlHeader();
            xmlHeader.setPartnerCode("9000");
            xmlHeader.setProxyId("android_sign");
            xmlHeader.setTimeStamp(timestamp);
            String signed = XmlRequestUtil.createSign("YOUR_SIGN_SECRET" + timestamp + catId);
            String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
            String body = XmlRequestUtil.buildRequetRecommendationXml(catId);
            String requestXml = XmlRequestUtil.buildRequestXml(header, body);

            // Arguments are the namespace, the method name, the WSDL address, the XML payload, the
            // dialog flag and the code under which onWebServiceCallback receives the reply.
            startWebServiceRequest("http://service.example/api/", "recommendation",
                    "http://service.example/api/appServer.php?wsdl", requestXml, false, REQUEST_RECOMMENDATION);
        }
    }

    /**
     * Follows the same signing steps as getRecommendation, with hotelId appended to the signed
     * text; the reply is handled under REQUEST_HOTEL_INFO, which opens the accommodation detail
     * screen.
     */
    private void getHotelInfoFromServer(int hotelId, boolean isShowDialog) {

        if (CheckNetWorkUtil.checkNetWork(getActivity())) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            XmlHeader xmlHeader = new XmlHeader();
            xmlHeader.setPartnerCode("9000");
            xmlHeader.setProxyId("android_sign");
            xmlHeader.setTimeStamp(timestamp);
            String signed = XmlRequestUtil.createSign("YOUR_SIGN_SECRET" + timestamp + hotelId);
            String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
            String body = XmlRequestUtil.buildRequetHotelInfoXml(hotelId);
            String requestXml = XmlRequestUtil.buildRequestXml(header, body);
            startWebServiceRequest("http://service.example/api/", "hotelInfo",
                    "http://service.example/api/appServer.php?wsdl", requestXml, isShowDialog, REQUEST_HOTEL_INFO);
        }
    }

    /**
     * The product serial is appended to the signed text as given, so the signed string and the
     * request body must carry the same productSn.
     */
    private void getTicketInfoFromServer(String productSn, boolean isShowDialog) {

        if (CheckNetWorkUtil.checkNetWork(getActivity())) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            XmlHeader xmlHeader = new XmlHeader();
            xmlHeader.setPartnerCode("9000");
            xmlHeader.setProxyId("android_sign");
            xmlHeader.setTimeStamp(timestamp);
            String signed = XmlRequestUtil.createSign("YOUR_SIGN_SECRET" + timestamp + productSn);
            String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
            String body = XmlRequestUtil.buildRequetProductInfoXml(productSn);
            String requestXml = XmlRequestUtil.buildRequestXml(header, body);
            startWebServiceRequest("http://service.example/api/", "productInfo",
                    "http://service.example/api/appServer.php?wsdl", requestXml, isShowDialog, REQUEST_TICKET_INFO);
        }

    }

    @Override
    public void onWebServiceCallback(String resultXml, int requestCode) {
        // Each case builds its own parser, because the reply layout depends on which request
        // produced it.
        switch (requestCode) {
            case REQUEST_RECOMMENDATION:
                XmlParser parser = new RecommendationXmlParser();
                parser.parse(resultXml);
                XmlResult result = parser.getResult();
                if (result.isSuccess) {
                    // The category comes from the parsed reply, so the branch taken follows what
                    // the server reported even if it differs from the catId sent.
                    recommendationCatId = parser.getRecommendationCarId();
                    ArrayList<Object> data = parser.getData();
                    switch (recommendationCatId) {
                        case RECOMMENDATION_SCENIC:
                            // getData returns plain Objects, so each item is cast to
                            // Recommendation; for example 6 items in the reply set ticketNumber to
                            // 6 and add 6 entries to the list.
                            ticketNumber = data.size();
                            for (int i = 0; i < ticketNumber; i++) {
                                Recommendation re = (Recommendation) data.get(i);
                                ticketDataList.add(re);
                            }
                            // A new adapter over the same ticketDataList is made and set on every
                            // scenic reply, which makes the grid redraw with all items collected
                            // so far.
                            mTicketAdapter = new TicketGridViewAdapter(getActivity(), ticketDataList);
                            recommendTicketGridView.setAdapter(mTicketAdapter);
                            break;
                        case RECOMMENDATION_ROUTE:
                            routeNumber = data.size();
                            for (int i = 0; i < routeNumber; i++) {
                                Recommendation re = (Recommendation) data.get(i);
                                routeDataList.add(re);
                            }
                            break;
                        case RECOMMENDATION_HOTEL:
                            break;
                    }
                } else {
                    // A reply that parses as unsuccessful shows the generic network error message
                    // and leaves the lists unchanged.
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_HOTEL_INFO:
                parser = new AccommodationInfoXmlParser();
                parser.parse(resultXml);
                result = parser.getResult();
                // The dialog is dismissed before the success check, so it closes whether or not
                // the reply reports success.
                boolean isDialog = mLoadingDialog != null;
                if (isDialog & mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (result.isSuccess) {
                    ArrayList<Object> data = parser.getData();
                    // Only the first parsed record is used; null or empty data opens nothing and
                    // shows no message.
                    if (data != null && data.size() > 0) {
                        AccommodationInfo aI = (AccommodationInfo) data.get(0);
                        Intent intent = new Intent(getActivity(), AccommodationDetailActivity.class);
                        // The record travels under the key "AI", which the detail activity must
                        // read with the same key; putExtra only accepts it as a Serializable or
                        // Parcelable value.
                        intent.putExtra("AI", aI);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_TICKET_INFO:
                parser = new ProductInfoXmlParser();
                parser.parse(resultXml);
                result = parser
                        .getResult();
                boolean isTicketDialog = mLoadingDialog != null;
                if (isTicketDialog & mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (result.isSuccess) {
                    ArrayList<Object> data = parser.getData();
                    if (data != null && data.size() > 0) {
                        ProductInfo productInfo = (ProductInfo) data.get(0);
                        Intent intent = new Intent(getActivity(),
                                ProductDetailActivity.class);
                        // Passed under the key "ProductInfo", the same key the route case below
                        // uses for RouteDetailActivity.
                        intent.putExtra("ProductInfo", productInfo);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                }
                break;
            // Parses the same product format as the ticket case but opens the route detail screen,
            // and it does not touch the loading dialog.
            case REQUEST_ROUTE_INFO:
                parser = new ProductInfoXmlParser();
                parser.parse(resultXml);
                result = parser.getResult();

                if (result.isSuccess) {
                    ArrayList<Object> data = parser.getData();
                    if (data != null && data.size() > 0) {
                        ProductInfo productInfo = (ProductInfo) data.get(0);
                        Intent intent = new Intent(getActivity(),
                                RouteDetailActivity.class);
                        intent.putExtra("ProductInfo", productInfo);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCallbackFromThread(String resultJson, int requestCode) {
        switch (requestCode) {
            case REQUEST_SCROLL_IMAGES_RESOURCE:
                // parseHomeScrollImage returns null for an empty reply or one carrying an error
                // message, in which case the slide view gets no new resources.
                mHomeScrollImage = parseHomeScrollImage(resultJson);
                if (mHomeScrollImage != null && mHomeScrollImage.content != null) {
                    // The slide count is the length of the thumb array, so slides are numbered 0
                    // to length-1; the click listener uses that id to index content and title,
                    // which therefore need at least as many entries as thumb.
                    slideView.setResources(mHomeScrollImage.thumb.length, mHomeScrollImage.thumb);
                }

                slideView.setOnSlideClickListener(new SlideView.onSlideClick() {
                    @Override
                    public void onSlickClick(int id) {
                        Intent intent = new Intent();
                        intent.putExtra("content", mHomeScrollImage.content[id]);
                        intent.putExtra("title", mHomeScrollImage.title[id]);
                        intent.setClass(getActivity(), HomeScrollImageContent.class);
                        startActivity(intent);
                    }
                });
                break;
        }
        // Calls the one-argument base class method after the request-specific handling, whatever
        // the request code.
        super.onCallbackFromThread(resultJson);
    }

    private HomeScrollImage parseHomeScrollImage(String resultJson) {
        HomeScrollImage image = null;
        // resultJson must be non-null; an empty reply returns null without parsing.
        if (!resultJson.isEmpty()) {
            HomeScrollImagesResponseMessage scrollImageResponseMessage = new HomeScrollImagesResponseMessage();
            scrollImageResponseMessage.parseResponse(resultJson);
            String errMessage = scrollImageResponseMessage.getMessage();
            // An empty error message counts as success; any non-empty message makes the method
            // return null.
            if (errMessage.isEmpty()) {
                image = scrollImageResponseMessage.getHomeScrollImage();
            }

        }
        return image;
    }

    @Override
    public void onClick(View v) {
        // Each tile replaces the host's content with a new fragment instance; clicks from other
        // view ids are ignored.
        switch (v.getId()) {
            case R.id.ticketLayout:
                mActivity.switchContent(new TicketFragment());
                break;
            case R.id.oneDayLayout:
                mActivity.switchContent(new OneDayFragment());
                break;
            case R.id.scenicLayout:
                mActivity.switchContent(new ScenicFragment());
                break;
            case R.id.playLayout:
                mActivity.switchContent(new PlayFragment());
                break;
            case R.id.flowLayout:
                mActivity.switchContent(new FlowFragment());
                break;
            case R.id.aroundLayout:
                mActivity.switchContent(new AroundFragment());
                break;
            case R.id.shakeLayout:
                mActivity.switchContent(new ShakeFragment());
                break;
            case R.id.eventLayout:
                mActivity.switchContent(new ExchangeIconFragment());
                break;
        }
    }

    private void createRecommendedItemView() {

    }

    /**
     * Holds the list reference it is given, so appends made to ticketDataList by the fragment show
     * up in getCount the next time the grid asks.
     */
    private class TicketGridViewAdapter extends BaseAdapter {
        private ArrayList<Recommendation> recommendationList;
        private Context mContext;

        private TicketGridViewAdapter(Context context, ArrayList<Recommendation> recommendationList) {
            mContext = context;
            this.recommendationList = recommendationList;
        }

        @Override
        public int getCount() {
            return recommendationList.size();
        }

        @Override
        public Object getItem(int position) {
            // For an empty list this returns null; otherwise position is passed straight to
            // ArrayList.get.
            return recommendationList != null & recommendationList.size() > 0 ? recommendationList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since recommendations carry no id that the grid
            // uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh cell is inflated and its child views cached in a ViewHolder tag; recycled
            // cells reuse that holder and skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_recommend_item_layout, null);
                viewHolder.goodsImageView = (ImageView) convertView.findViewById(R.id.goodsImageView);
                viewHolder.goodsPriceView = (TextView) convertView.findViewById(R.id.goodsPriceView);
                viewHolder.goodsTitleView = (TextView) convertView.findViewById(R.id.goodsTitletView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Recommendation recommendation = (Recommendation) getItem(position);

            viewHolder.goodsTitleView.setText(recommendation.name);
            // The price is shown as the raw String.valueOf text, with no currency or decimal
            // formatting.
            viewHolder.goodsPriceView.setText(String.valueOf(recommendation.price));


            String url = recommendation.url;

            if (StringUtil.isNotEmpty(url)) {
                // The URL becomes the image view's tag so the async callback can find the view
                // that still shows this URL; once a recycled cell gets another tag, a late bitmap
                // finds no view and is dropped.
                viewHolder.goodsImageView.setTag(url);
                // A non-null return is used at once, while null shows the placeholder until the
                // callback delivers the bitmap.
                Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        ImageView imageView = (ImageView) recommendTicketGridView.findViewWithTag(imageUrl);
                        if (imageDrawable != null && imageView != null) {
                            imageView.setImageBitmap(imageDrawable);
                        }
                    }
                });
                if (bitmap != null) {
                    viewHolder.goodsImageView.setImageBitmap(bitmap);
                } else {
                    viewHolder.goodsImageView
                            .setImageResource(R.drawable.default_image_min);
                }
            } else {
                // The tag is cleared so a late callback for a URL this recycled cell showed
                // earlier cannot match it.
                viewHolder.goodsImageView.setTag(null);
                viewHolder.goodsImageView.setImageResource(R.drawable.default_image_min);
            }

            return convertView;
        }


    }

    /**
     * Static, so it keeps no reference to the fragment; it only caches the three child views of
     * one grid cell.
     */
    private static class ViewHolder {
        ImageView goodsImageView;
        TextView goodsPriceView;
        TextView goodsTitleView;

    }
}
