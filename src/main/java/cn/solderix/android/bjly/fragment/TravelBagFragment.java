/*
 * Shows a pull-to-refresh list of promotion packages fetched from a remote web service, and opens
 * a detail screen when a row is tapped. Each request is a signed XML header plus an XML body,
 * joined by XmlRequestUtil and sent with a request code through startWebServiceRequest, which is
 * inherited from BaseListFragment. Replies return through onWebServiceCallback, which switches on
 * that code to choose a parser. A list reply fills the adapter or shows the empty view, while a
 * detail reply dismisses the loading dialog and starts PromotionPackageActivity with the parsed
 * object. The adapter waits until each thumbnail has been laid out, so the image loader receives a
 * real width and height.
 */
package cn.solderix.android.bjly.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.model.PromotionPackageInfoRequest;
import cn.solderix.android.bjly.model.PromotionPackageListRequest;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.PromotionPackageList;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.PromotionPackageListXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.protocol.xml.promotionPackageInfoXmlParser;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.PullToRefreshListView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class TravelBagFragment extends BaseListFragment{

    private static final String TAG = "TravelBagFragment";

    /**
     * Request codes passed to startWebServiceRequest and handed back to onWebServiceCallback,
     * where they select the parser and UI path. The two values must stay distinct.
     */
    private static final int REQUEST_PROMOTION_PACKAGELIST = 101;
    private static final int REQUEST_PROMOTION_PACKAGEINFO = 102;

    /**
     * Set in onCreateView and searched by initViews, so initViews must not run before onCreateView
     * has returned.
     */
    private View rootView;
    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;
    private View mEmptyView;
    /**
     * Built in onCreate, shown when a row is tapped, and dismissed when the detail reply arrives.
     */
    private CustomLoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.travel_bag_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because rootView has been assigned by this point in the lifecycle.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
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

    private void initViews() {

        // The adapter starts empty. Its rows are replaced only by a successful list reply in
        // onWebServiceCallback.
        mAdapter = new MyAdapter(getActivity());

        mListView = (PullToRefreshListView)rootView.findViewById(android.R.id.list);
        // A pull always reloads page 1. Both outcomes of the list reply call onRefreshComplete to
        // end the refresh indicator.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                buildPromotionPackageList(1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's brief info supplies the package id sent in the detail request.
                PromotionPackageList.PromotionBriefInfo briefInfo = (PromotionPackageList.PromotionBriefInfo)mAdapter.getItem(position);
                if (briefInfo.status == 1) {
                }
                // The dialog is shown before the request is sent. The detail branch of
                // onWebServiceCallback dismisses it whether the reply succeeds or fails.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) mLoadingDialog.show();
                getPromotionPackageInfo(briefInfo.packageId);
            }
        });
        mListView.setAdapter(mAdapter);
        mEmptyView = (View) rootView.findViewById(R.id.empty_view);

        // The first load happens only when CheckNetWorkUtil reports a network. Otherwise no
        // request is made and the list stays empty until the user pulls to refresh.
        if (CheckNetWorkUtil.checkNetWork(getActivity())) {
            buildPromotionPackageList(1);
        }

    }

    /**
     * Builds the signed header for a list request. The same timestamp string is written into the
     * header and into the signed text, so both must come from this one variable.
     */
    private String buildPromotionPackageListHeader(int pageNo) {

        XmlHeader xmlHeader = new XmlHeader();

        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");

        // Converts milliseconds to whole seconds by integer division, so 1700000000123 ms becomes
        // "1700000000".
        final String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
        xmlHeader.setTimeStamp(timeStamp);

        // sign = key + message id + partner code + timestamp + page number
        final String key    = "YOUR_API_KEY";
        // These literals repeat the message id and partner code set on the header above. Changing
        // one copy without the other makes the signed text differ from the header contents.
        final String id     = "updateproduct20120525165049665";
        final String code   = "9000";
        // The text is joined in the order key, message id, partner code, timestamp, page number.
        // An int page number appends its decimal text, so page 12 ends the string with "12".
        String signCode     = key + id + code + timeStamp + pageNo;

        // XmlRequestUtil.createSign turns the joined text into the sign value, which
        // buildXmlHeader places in the header.
        String sign = XmlRequestUtil.createSign(signCode);

        final String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return header;
    }

    /**
     * The body carries only the page number.
     */
    private String buildPromotionPackageListBody(int pageNo) {
        PromotionPackageListRequest promotionPackageListRequest = new PromotionPackageListRequest();
        promotionPackageListRequest.setPageNo(pageNo);
        return XmlRequestUtil.buildPromotionPackageList(promotionPackageListRequest);
    }

    /**
     * Sends the list request for one page. The reply arrives asynchronously in
     * onWebServiceCallback under REQUEST_PROMOTION_PACKAGELIST.
     */
    private void buildPromotionPackageList(int pageNo) {

        final String header = buildPromotionPackageListHeader(pageNo);
        final String body   = buildPromotionPackageListBody(pageNo);
        final String requestBodyXml = XmlRequestUtil.buildRequestXml(header, body);

        // The namespace, method name and URL identify the remote operation. The detail request
        // uses the same namespace and URL with a different method name.
        final String targetNameSpace   = "http://api.travel.example/api/";
        final String methodName        = "promotionPackageList";
        final String testUrl_for_json  = "http://api.travel.example/api/apiServer.php?wsdl";

        startWebServiceRequest(targetNameSpace, methodName, testUrl_for_json, requestBodyXml, false, REQUEST_PROMOTION_PACKAGELIST);

    }

    /**
     * Uses the same signing scheme as the list header, but ends the signed text with the package
     * id string instead of the page number.
     */
    private String buildPromotionPackageInfoHeader(String id) {

        XmlHeader xmlHeader = new XmlHeader();

        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");

        final String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
        xmlHeader.setTimeStamp(timeStamp);

        // sign = key + message id + partner code + timestamp + package id
        final String key = "YOUR_API_KEY";
        // uid and pid repeat the message id and partner code literals set on the header, and must
        // stay equal to them.
        final String uid = "updateproduct20120525165049665";
        final String pid = "9000";
        final String packageId = id;
        String signCode = key + uid + pid + timeStamp + packageId;

        String sign = XmlRequestUtil.createSign(signCode);

        final String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return header;
    }

    private String buildPromotionPackageInfoBody(String id) {
        PromotionPackageInfoRequest promotionPackageInfoRequest = new PromotionPackageInfoRequest();
        // The package id is stored through setPageId.
        promotionPackageInfoRequest.setPageId(id);
        return XmlRequestUtil.buildPromotionPackageInfo(promotionPackageInfoRequest);
    }

    /**
     * Sends the detail request for one package. The reply is handled by the
     * REQUEST_PROMOTION_PACKAGEINFO branch of onWebServiceCallback.
     */
    private void getPromotionPackageInfo(String id) {

        final String header = buildPromotionPackageInfoHeader(id);
        final String body   = buildPromotionPackageInfoBody(id);
        final String requestBodyXml = XmlRequestUtil.buildRequestXml(header, body);

        final String targetNameSpace   = "http://api.travel.example/api/";
        final String methodName        = "promotionPackageInfo";
        final String testUrl_for_json  = "http://api.travel.example/api/apiServer.php?wsdl";

        startWebServiceRequest(targetNameSpace, methodName, testUrl_for_json, requestBodyXml, false, REQUEST_PROMOTION_PACKAGEINFO);

    }

    /**
     * Gets the raw reply text, which is handed to XML parsers despite its parameter name. Each
     * case builds a fresh parser, then reads its success flag and its data list. Unknown request
     * codes are ignored.
     */
    @Override
    public void onWebServiceCallback(String resultJson, int requestCode) {

        switch (requestCode) {
            case REQUEST_PROMOTION_PACKAGELIST:
                XmlParser xmlParser = new PromotionPackageListXmlParser();
                xmlParser.parse(resultJson);
                XmlResult xmlResult = xmlParser.getResult();
                // On failure the list is hidden and the empty view is shown. A pending refresh is
                // also ended so its indicator stops.
                if (!xmlResult.isSuccess) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    if (mListView.isRefreshing()) {
                        mListView.onRefreshComplete();
                    }
                } else {
                    // On success, only the first element of the parser's data list is used. The
                    // adapter is replaced only when that element holds at least one brief info, so
                    // an empty result leaves the earlier rows visible.
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    ArrayList<Object> list = (ArrayList<Object>) xmlParser.getData();
                    if (list.size() > 0) {
                        PromotionPackageList promotionPackageList = (PromotionPackageList)list.get(0);
                        if (promotionPackageList != null && promotionPackageList.mPromotionBriefInfoList.size() > 0) {
                            mAdapter.setData(promotionPackageList.mPromotionBriefInfoList);
                        }
                    }

                    // Ends the refresh only when one is in progress, so a first load started from
                    // initViews is unaffected.
                    if (mListView.isRefreshing()) {
                        mListView.onRefreshComplete();
                    }
                }
                break;

            case REQUEST_PROMOTION_PACKAGEINFO:
                xmlParser = new promotionPackageInfoXmlParser();
                xmlParser.parse(resultJson);
                xmlResult = xmlParser.getResult();
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

                if (!xmlResult.isSuccess) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.event_get_detail_error), 0).show();

                } else {
                    // The first parsed object is passed to PromotionPackageActivity as a
                    // Serializable extra under the key "DATA". An empty data list starts nothing.
                    ArrayList<Object> list = (ArrayList<Object>) xmlParser.getData();
                    if (list.size() > 0) {
                        Intent i = new Intent(getActivity(), PromotionPackageActivity.class);
                        i.putExtra("DATA", (Serializable)list.get(0));
                        startActivity(i);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Renders each PromotionBriefInfo row, reusing row views through ViewHolder tags.
     */
    private class MyAdapter extends BaseListAdapter{

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final PromotionPackageList.PromotionBriefInfo promotion = (PromotionPackageList.PromotionBriefInfo) mAdapter.getItem(position);
            final String thumbUrl = promotion.imgUrl;
            final ViewHolder holder;

            // For a new row: inflate the layout, attach a holder, and mark the thumbnail as not
            // yet laid out.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_list_item_layout, null);

                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.priceView = (TextView) convertView.findViewById(R.id.price);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.statusView = (TextView) convertView.findViewById(R.id.status);

                // the tag records whether the thumbnail has been laid out and its size is known
                holder.thumbView.setTag(false);

                final ViewHolder holder2 = holder;
                // Fires after the first layout pass. It sets the tag to true and removes itself so
                // later layouts don't reload the image. It then loads holder2.thumbUrl at the
                // measured size, and that URL has already been updated by the lines below in
                // getView.
                holder.thumbView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        holder2.thumbView.setTag(true);

                        holder2.thumbView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        final int w = holder2.thumbView.getWidth();
                        final int h = holder2.thumbView.getHeight();

                        AsyncImageLoader.AsyncSetImage(holder2.thumbView, holder2.thumbUrl, w, h);
                    }

                });

            } else {
                // For a recycled row, the thumbnail is reset to the default image so the previous
                // row's picture doesn't show while the new one loads.
                holder = (ViewHolder) convertView.getTag();
                holder.thumbView.setImageResource(R.drawable.default_image_min);
            }

            // Stores the URL on the holder so that a listener still waiting for layout loads this
            // row's image.
            holder.thumbUrl = thumbUrl;
            // A recycled row has already been laid out, so its image loads now at the known size.
            // On a new row the tag is still false and the layout listener does the load.
            final boolean finishedLayout = (Boolean) holder.thumbView.getTag();
            if (finishedLayout) {
                AsyncImageLoader.AsyncSetImage(holder.thumbView, thumbUrl, holder.thumbView.getWidth(), holder.thumbView.getHeight());
            }

            holder.titleView.setText(promotion.packageName);

            // The price text is the currency unit string followed by String.valueOf(salesPrice),
            // so the field's type decides how the number is formatted.
            holder.priceView.setText(getString(R.string.unit_RMB) + String.valueOf(promotion.salesPrice));

            // onSaleTime holds a start and an end separated by "|". For example, "A|B" is shown as
            // "A 至 B".
            final String time = promotion.onSaleTime.replace("|", " 至 ");
            holder.timeView.setText(time);

            // The status is cleared first so a recycled row doesn't keep an old label. It is set
            // only when status is a valid index into Events.STATUS, so a negative or too-large
            // code leaves it blank.
            holder.statusView.setText("");
            try {
                final int status = promotion.status;
                if (status >= 0 && status < Events.STATUS.length) {
                    holder.statusView.setText(Events.STATUS[status]);
                }
            } catch (Exception e) {}

            return convertView;
        }
    }

    /**
     * Holds the views of one row and the thumbnail URL that row currently wants.
     */
    private class ViewHolder{

        public ImageView thumbView;
        public TextView titleView;
        public TextView priceView;
        public TextView timeView;
        public TextView statusView;
        public String thumbUrl;
    }

}
