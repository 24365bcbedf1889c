/*
 * Shows a list of ticketed attractions from a local database and refreshes that database from a
 * web service, several pages at a time. When the view is created, one background thread loads a
 * cursor sorted by popularity. A second thread waits for it, then asks the main-thread handler to
 * start fetching pages. Each page reply is parsed on the main thread, and non-empty pages are
 * written to the database by a fixed thread pool. Once every sent request has been answered while
 * the loading dialog is still up, the list is reloaded after pending inserts finish. The tabs
 * switch between popularity order and toggled price order, search swaps in a keyword cursor, and
 * tapping a row fetches that resource's details and opens a detail screen.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.database.LocalResourceListDatabase;
import cn.solderix.android.bjly.model.Resource;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourcesXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * List fragment that also receives the web-service replies for the requests it starts through
 * startWebServiceRequest, via the two onWebServiceCallback overloads.
 */
public class TicketFragment extends BaseListFragment implements
        View.OnClickListener {

    private static final String TAG = "TicketFragment";

    /**
     * Codes for the main-thread handler: deliver a new cursor, start the server batch, and reload
     * the list after the database changed.
     */
    private static final int MSG_ADAPTER_CURSOR_CHANGE = 100;
    private static final int MSG_BEGIN_TO_LOAD_FROM_SERVER = 101;
    private static final int MSG_DATABASE_CHANGED = 102;

    /**
     * Request codes passed to startWebServiceRequest and handed back to onWebServiceCallback to
     * pick the parser.
     */
    private static final int REQUEST_RESOURCE_LIST = 10;
    private static final int REQUEST_RESOURCE_INFO = 11;

    /**
     * Tab identifiers. goSearch also takes them as its sort choice, and onDatabaseChanged uses
     * them to choose popularity or price ordering.
     */
    private static final int TAB_LEFT = 21;
    private static final int TAB_RIGHT = 22;

    /**
     * Pages requested per batch; also the size of the insert thread pool.
     */
    private static final int BULK_GET_RESOURCE_STEP = 4;

    private int mSelectedTab = TAB_LEFT;

    private LocalResourceListDatabase db;
    private TicketListAdapter mAdapter;
    private ListView mListView;

    private View mEmptyView;
    private View mLeftTab;
    private View mRightTab;

    private LinearLayout mActionBarLeftLayout;
    private HomeActivity mActivity;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Next-page flag from the most recent list reply; a true value lets the reply for the last
     * page of a batch start the next batch.
     */
    private boolean isHasNextPage = false;
    /**
     * First page of the next batch to request; bulkGetResourceFromServer advances it by a whole
     * batch.
     */
    private int mCurrentPageNumber = 1;
    /**
     * Sort direction for the popularity tab; it keeps its initial value here.
     */
    private boolean popularityDesc = true;
    /**
     * Price sort direction, flipped each time the right tab is pressed with an empty search box.
     */
    private boolean priceAsc = false;
    private ImageView mPriceIndicatorOne;
    private ImageView mPriceIndicatorTwo;
    /**
     * One past the index of the last visible row, set in onScroll and compared with the adapter
     * count to detect the list bottom.
     */
    private int mLastItem;
    private EditText mSearchContentView;
    private TextView mActionBarButton;
    private ImageButton mSearchButton;
    private TextView actionBarTitleView;
    private View rootView;
    /**
     * Cursor handed to the adapter at creation and by goSearch; cursors delivered through the
     * handler go straight to the adapter without updating this field.
     */
    private Cursor cursor;
    /**
     * Set when a server refresh starts so that the first non-empty page reply deletes old rows
     * before its rows are inserted.
     */
    private boolean bDatabaseNeedClean = false;
    /**
     * Requests actually sent and replies received; equal counts mean every sent list request has
     * been answered.
     */
    private int bulkRequestCount = 0;
    private int bulkRequestBackCount = 0;
    /**
     * Insert workers queued but not yet finished, and whether a reload was requested while some
     * were still running.
     */
    private int pendingInsertCount = 0;
    private boolean bReloadAfterInserts = false;

    private static final int POOLSIZE = BULK_GET_RESOURCE_STEP;
    /**
     * Static, so every instance of this fragment shares the same worker threads for database
     * inserts.
     */
    private static ExecutorService mThreadPoll = Executors.newFixedThreadPool(POOLSIZE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = LocalResourceListDatabase.getInstance(getActivity());
        // Dialog covering the server batch and the detail request; it is shown and dismissed from
        // several callbacks below.
        mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_fragment_layout, container, false);
        return rootView;
    }

    private void initView() {
        // 4 is the value of View.INVISIBLE, so the right action-bar image keeps its space but is
        // not drawn.
        rootView.findViewById(R.id.action_bar_right_image).setVisibility(4);
        mActionBarLeftLayout = (LinearLayout) rootView
                .findViewById(R.id.action_bar_left);
        mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showMenu();
            }
        });
        actionBarTitleView = (TextView) rootView
                .findViewById(R.id.action_bar_title);
        actionBarTitleView.setText(getResources().getString(R.string.ticket_fragment_title));
        mActionBarButton = (TextView) rootView
                .findViewById(R.id.action_bar_button);
        mActionBarButton.setVisibility(View.GONE);
        mSearchContentView = (EditText) rootView
                .findViewById(R.id.searchEditView);
        // On gaining focus the hint is stored in the view's tag and cleared, so typing starts in
        // an empty-looking box.
        mSearchContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText textView = (EditText) v;
                if (hasFocus) {
                    String hint = (String) textView.getHint().toString();
                    textView.setTag(hint);
                    textView.setHint("");
                }
            }
        });
        mSearchContentView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        boolean bSuccess = false;
                        // Only the IME search action is handled. A non-empty keyword runs the
                        // search on the current tab and returns true to consume the action; an
                        // empty one shows a toast and returns false.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                String keyWord = mSearchContentView.getText()
                                        .toString();
                                if (keyWord.length() > 0) {
                                    bSuccess = true;
                                    goSearch(keyWord, mSelectedTab);
                                    InputMethodManager imm = (InputMethodManager) getActivity()
                                            .getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mSearchContentView
                                            .getWindowToken(), 0);
                                } else {
                                    Toast.makeText(
                                            getActivity().getApplicationContext(),
                                            getResources().getString(R.string.ticket_fragment_please_input_keyword), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            default:
                                break;
                        }
                        return bSuccess;
                    }
                });
        mSearchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(this);
        this.mListView = (ListView) rootView.findViewById(android.R.id.list);
        this.mEmptyView = rootView.findViewById(R.id.empty_view);
        // The cursor may still be null here; the list stays empty until the handler delivers the
        // first loaded cursor.
        this.mAdapter = new TicketListAdapter(getActivity(), cursor);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnScrollListener(mListScrollListener);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // For a CursorAdapter, getItem returns the cursor moved to that row, so its
                // resourceId column identifies the tapped attraction.
                Cursor itemCursor = (Cursor) mAdapter.getItem(position);
                if (itemCursor != null) {
                    // Shown before the request is sent. The REQUEST_RESOURCE_INFO callback, or a
                    // failed network check, dismisses it.
                    if(null != mLoadingDialog && !mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                    }
                    getResourceInfoFromServer(itemCursor.getInt(itemCursor.getColumnIndex("resourceId")), false);
                }
            }
        });

        View quickTop = rootView.findViewById(R.id.quick_to_top);
        quickTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });

        mLeftTab = rootView.findViewById(R.id.ticketTabLeft);
        mLeftTab.setOnClickListener(this);
        mRightTab = rootView.findViewById(R.id.ticketTabRight);
        mRightTab.setOnClickListener(this);

        mPriceIndicatorOne = (ImageView)rootView.findViewById(R.id.ticketSortByPriceIndicatorOne);
        mPriceIndicatorTwo = (ImageView)rootView.findViewById(R.id.ticketSortByPriceIndicatorTwo);
        
        // Matches the initial mSelectedTab of TAB_LEFT.
        mLeftTab.setSelected(true);
        mRightTab.setSelected(false);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, because the action bar's left button calls its
        // showMenu; any other host makes this cast throw.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Category 1 with load type 1 gives the popularity-ordered list from whatever is already
        // stored locally.
        Thread firstLoadCursorThread = new Thread(new MyCursorLoader(getActivity(), db,handler, 1, popularityDesc, 1));
        firstLoadCursorThread.start();
        // This thread joins the first one, so the server refresh is requested only after the local
        // cursor load has finished.
        Thread loadFromServerT = new Thread(new LoadFromServer(firstLoadCursorThread));
        loadFromServerT.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // changeCursor closes the previous cursor, releasing the database cursor held by the
            // list when the view goes away.
            mAdapter.changeCursor(null);
        }
        cursor = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * sortBy selects the search mode passed to searchRecord: 0 for the left tab, 1 for the right.
     * Any other value does nothing. A null result shows the no-result toast and leaves the list as
     * it was.
     */
    public void goSearch(String keyword, int sortBy) {
        if (sortBy == TAB_LEFT) {
            cursor = db.searchRecord(keyword, 0);
            if (cursor != null) {
                mAdapter.changeCursor(cursor);
                mListView.setAdapter(mAdapter);
            } else {
                showToast(getResources().getString(R.string.ticket_fragment_search_no_result));
            }
        } else if (sortBy == TAB_RIGHT) {
            cursor = db.searchRecord(keyword, 1);
            if (cursor != null) {
                mAdapter.changeCursor(cursor);
                mListView.setAdapter(mAdapter);
            } else {
                showToast(getResources().getString(R.string.ticket_fragment_search_no_result));
            }
        }
    }

    /**
     * Requests pages [mCurrentPageNumber, mCurrentPageNumber + bulkStep). With page 1 and step 4
     * this sends pages 1, 2, 3 and 4, leaves mCurrentPageNumber at 5 and adds one to
     * bulkRequestCount for each request sent. Each page number is passed as its own callback data.
     */
    private void bulkGetResourceFromServer(int bulkStep) {
        int minPageNumber = mCurrentPageNumber;
        int maxPageNumber = mCurrentPageNumber + bulkStep;
        for (int pagenumber = minPageNumber; pagenumber < maxPageNumber; ++pagenumber) {
            getResourceFromServerWithCallbackData(pagenumber, REQUEST_RESOURCE_LIST, pagenumber);
        }
        // The page counter advances by the full step even when no request was sent for lack of
        // network.
        mCurrentPageNumber += bulkStep;
    }
    
    /**
     * 按页号请求景点列表
     * @param pageNumber
     * @param requestCode
     * @param callbackData
     */
    private void getResourceFromServerWithCallbackData(
            int pageNumber, int requestCode, Object callbackData) {
        // With no network nothing is sent and bulkRequestCount is left unchanged, so the reply
        // counts can still match.
        boolean isOK = CheckNetWorkUtil.checkNetWork(getActivity());
        if (isOK) {
            // Timestamp in seconds; the same string goes into the XML header and into the signed
            // text, so both must agree.
            long timestamp = System.currentTimeMillis() / 1000;
            String str = timestamp + "";
            XmlHeader mXmlHeader = new XmlHeader();
            mXmlHeader.setPartnerCode("9000");
            mXmlHeader.setProxyId("android_sign");
            mXmlHeader.setTimeStamp(str);
            // 获取第一个"sign"
            String mSign1 = "YOUR_PARTNER_SECRET";// 所需合作方流转码
            String mSign2 = "updateproduct";// 所需加密签名的接口名称
            String mSign3 = "20120525165049665"; // 所需加密签名的接口返回需要更新的时间点
            String mSign4 = "9000";// 所需合作方码
            String mSgin5 = str;// 所需时间戳
            // The signed text joins the fixed fields, the timestamp and the page number in that
            // order before being passed to createSign.
            String mSign = mSign1 + mSign2 + mSign3 + mSign4 + mSgin5
                    + pageNumber;// 所需签名
            // 加密后的签名字符串
            String authSign = XmlRequestUtil.createSign(mSign);
            // 构建xml头
            String mHeaderXmlString = XmlRequestUtil.buildXmlHeader(mXmlHeader,
                    authSign);
            String mhtml = XmlRequestUtil.buildRequetResourceListXml(
                    pageNumber, 1);
            // 准备用来发送请求用的xml
            String mMainXmlString = XmlRequestUtil.buildRequestXml(
                    mHeaderXmlString, mhtml);

            // Counted only for requests actually sent, so the reply handler can tell when the last
            // outstanding reply arrives.
            bulkRequestCount++;
            // The page number travels as callbackData and comes back to the three-argument
            // callback, which uses it to detect the end of a batch.
            startWebServiceRequest("http://api.ticketservice.example/api/",
                    "resourceList",
                    "http://api.ticketservice.example/api/server.php?wsdl",
                    mMainXmlString, false, requestCode, callbackData);
        }
    }

    /**
     * Sends a detail request for one resource. With no callbackData, the reply reaches the
     * two-argument onWebServiceCallback under REQUEST_RESOURCE_INFO.
     */
    private void getResourceInfoFromServer(int resourceId, boolean bShowDialog) {
        boolean isOK = CheckNetWorkUtil.checkNetWork(getActivity());
        if (isOK) {
            long timestamp = System.currentTimeMillis() / 1000;
            String str = timestamp + "";
            XmlHeader mXmlHeader = new XmlHeader();
            mXmlHeader.setPartnerCode("9000");
            mXmlHeader.setProxyId("android_sign");
            mXmlHeader.setTimeStamp(str);
            // 获取第一个"sign"
            String mSign1 = "YOUR_PARTNER_SECRET";// 所需合作方流转码
            String mSign2 = "updateproduct";// 所需加密签名的接口名称
            String mSign3 = "20120525165049665"; // 所需加密签名的接口返回需要更新的时间点
            String mSign4 = "9000";// 所需合作方码
            String mSgin5 = str;// 所需时间戳
            String mSign = mSign1 + mSign2 + mSign3 + mSign4 + mSgin5
                    + resourceId;// 所需签名
            // 加密后的签名字符串
            String authSign = XmlRequestUtil.createSign(mSign);
            // 构建xml头
            String mHeaderXmlString = XmlRequestUtil.buildXmlHeader(mXmlHeader,
                    authSign);
            String mhtml = XmlRequestUtil.buildRequetResourceInfoXml(resourceId,
                    1);
            // 准备用来发送请求用的xml
            String mMainXmlString = XmlRequestUtil.buildRequestXml(
                    mHeaderXmlString, mhtml);
            startWebServiceRequest("http://api.ticketservice.example/api/",
                    "resourceInfo",
                    "http://api.ticketservice.example/api/server.php?wsdl",
                    mMainXmlString, bShowDialog, REQUEST_RESOURCE_INFO);
        } else if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    
    
    /**
     * Shows the quick-to-top button once the first row has scrolled out of view and hides it when
     * the list is back at the top.
     */
    protected void onListScrolled(boolean isTop) {
        View quickTop = rootView.findViewById(R.id.quick_to_top);

        if (quickTop != null) {
            if (!isTop) {
                quickTop.setVisibility(View.VISIBLE);
            } else {
                quickTop.setVisibility(View.GONE);
            }
        }
    }

    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the last visible position equals the item count and scrolling has stopped,
            // loadMoreDate is called; for example, with 20 rows and rows 12–19 visible, mLastItem
            // is 20.
            int itemsLastIndex = view.getAdapter().getCount();
            if (mLastItem == itemsLastIndex) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadMoreDate();
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            mLastItem = firstVisibleItem + visibleItemCount;
            onListScrolled(firstVisibleItem == 0);
        }
    };

    /**
     * Created on the thread that constructs the fragment, normally the main thread, so all
     * counters and flags changed in handleMessage and in posted runnables are touched only there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADAPTER_CURSOR_CHANGE:
                    Cursor c = (Cursor) msg.obj;
                    mAdapter.changeCursor(c);
                    break;
                case MSG_BEGIN_TO_LOAD_FROM_SERVER:
                    // Skipped if the fragment has been detached or the network is down; the list
                    // then shows only the local data.
                    if(isAdded() && CheckNetWorkUtil.netWorkIsAvailable(getActivity())) {
                        // Marks the stored rows for deletion by the first non-empty page reply.
                        bDatabaseNeedClean = true;
                        bulkGetResourceFromServer(BULK_GET_RESOURCE_STEP);
                        if(null != mLoadingDialog && !mLoadingDialog.isShowing()){
                            mLoadingDialog.show();
                        }
                    }
                    break;
                case MSG_DATABASE_CHANGED:
                    // While inserts are still pending, the reload waits for the last one.
                    if (pendingInsertCount > 0) {
                        bReloadAfterInserts = true;
                    } else {
                        onDatabaseChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Waits for the initial local cursor load, then posts MSG_BEGIN_TO_LOAD_FROM_SERVER so the
     * server batch starts on the main thread.
     */
    private final class LoadFromServer implements Runnable {
        private Thread preTask;

        public LoadFromServer(Thread preTask) {
            this.preTask = preTask;
        }

        @Override
        public void run() {
            // join is only needed while the preceding thread is still running; if interrupted, the
            // message is posted anyway.
            if ((preTask != null) && (preTask.isAlive()))
                try {
                    preTask.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            handler.obtainMessage(MSG_BEGIN_TO_LOAD_FROM_SERVER).sendToTarget();
        }
    }

    /**
     * Runs a database query off the main thread and sends the resulting cursor to the handler.
     * Type 1 orders by popularity and type 2 by price. Any other type, or a null result, sends no
     * message and leaves the list unchanged.
     */
    private final class MyCursorLoader implements Runnable {
        private static final int SELECT_BY_POPULARITY = 1;
        private static final int SELECT_BY_PRICE = 2;

        private final Handler handler;
        private final LocalResourceListDatabase db;
        private final int catId;
        private final boolean isDesc;
        private final int type;
        
        public MyCursorLoader(Context context, LocalResourceListDatabase db, Handler handler, int catId, boolean isDesc, int type) {
            this.db = db;
            this.handler = handler;
            this.catId = catId;
            this.isDesc = isDesc;
            this.type = type;
        }
        
        @Override
        public void run() {
            Cursor c = null;
            if (type == SELECT_BY_POPULARITY) {
                c = db.selectAllByPopularity(catId, isDesc);
            }
            else if (type == SELECT_BY_PRICE) {
                c = db.selectAllByPrice(catId, isDesc);
            }
            
            if (c != null) {
                Message msg = handler.obtainMessage(MSG_ADAPTER_CURSOR_CHANGE);
                msg.obj = c;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Inserts one page of resources on a pool thread, then posts its bookkeeping to the handler so
     * the pending count is only changed on the main thread.
     */
    private final class UpdateDatabaseWorker implements Runnable {
        private ArrayList<Object> objList;
        
        public UpdateDatabaseWorker(ArrayList<Object> objList) {
            this.objList = objList;
        }
        
        @Override
        public void run() {
            checkUpdateDatabase(objList);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingInsertCount--;
                    // The last worker to finish runs a reload that MSG_DATABASE_CHANGED deferred
                    // while inserts were pending.
                    if (pendingInsertCount == 0 && bReloadAfterInserts) {
                        bReloadAfterInserts = false;
                        onDatabaseChanged();
                    }
                }
            });
        }
    }
    
    /**
     * Maps each list element to a row, with the price column filled from price_rise, and inserts
     * them all in one bulkInsert call. Each element must be a Resource; an empty list yields a
     * zero-length array.
     */
    public void checkUpdateDatabase(ArrayList<Object> objList) {
        final int len = objList.size();
        ContentValues[] contentValues = new ContentValues[len];

        for (int i = 0; i < len; ++i) {
            Resource resource = (Resource) objList.get(i);
            contentValues[i] = new ContentValues();
            final ContentValues cv = contentValues[i];
            cv.put("resourceId", resource.resourceId);
            cv.put("name", resource.resourceName);
            cv.put("level", resource.level);
            cv.put("catIds", resource.categoryIds);
            cv.put("address", resource.address);
            cv.put("price", resource.price_rise);
            cv.put("picUrl", resource.url);
            cv.put("timeStamp", resource.timeStamp);
            cv.put("popularity", resource.popularity);
        }
        db.bulkInsert(contentValues);
    }

    @Override
    public void onWebServiceCallback(String resultXml, int requestCode) {
        switch (requestCode) {
            case REQUEST_RESOURCE_INFO: {
                XmlParser xmlParser = new ResourceInfoXmlParser();
                xmlParser.parse(resultXml);
                XmlResult mResult = xmlParser.getResult();
                if(null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (mResult.isSuccess) {
                    ArrayList<Object> objList = (ArrayList<Object>) xmlParser
                            .getData();
                    if ((objList != null) && (objList.size() > 0)) {
                        // Only the first parsed element is used; an empty list opens nothing and
                        // shows no message.
                        ResourceInfo infoData = (ResourceInfo) objList.get(0);
                        
                        Intent mIntent = new Intent(getActivity(),TicketDetailActivity.class);
                        mIntent.putExtra("ResourceInfo", infoData);
                        startActivity(mIntent);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                }
                break;
            }
           
            default: {
                break;
            }
        }
    }

    @Override
    public void onWebServiceCallback(String resultJson, int requestCode,Object callbackData) {
        int requestPageNumber = (Integer) callbackData;
        switch (requestCode) {
            case REQUEST_RESOURCE_LIST: {
                bulkRequestBackCount++;
                XmlParser xmlParser = new ResourcesXmlParser();
                xmlParser.parse(resultJson);
                XmlResult mResult = xmlParser.getResult();
                isHasNextPage = xmlParser.getIsPage();

                // the last page of the current batch triggers the next batch
                if(requestPageNumber == mCurrentPageNumber-1) {
                    if(isHasNextPage) {
                        bulkGetResourceFromServer(BULK_GET_RESOURCE_STEP);
                    }
                }
                // When every sent request has been answered and the dialog is still showing, a
                // single reload is queued; removing earlier copies first keeps only one
                // MSG_DATABASE_CHANGED waiting.
                if(bulkRequestBackCount == bulkRequestCount) {
                    if(null != mLoadingDialog && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        handler.removeMessages(MSG_DATABASE_CHANGED);
                        handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
                    }
                }
                if (mResult.isSuccess) {
                    ArrayList<Object> objList = (ArrayList<Object>) xmlParser.getData();
                    if ((objList != null) && (objList.size() > 0)) {
                        // The first non-empty page of a refresh clears the table before its rows
                        // are inserted; later pages only add rows.
                        if(bDatabaseNeedClean) {
                            db.deleteAllRecord();
                            bDatabaseNeedClean = false;
                        }
                        // Counted before the worker is queued, so a MSG_DATABASE_CHANGED handled
                        // in between sees the insert as pending and defers the reload.
                        pendingInsertCount++;
                        mThreadPoll.execute(new UpdateDatabaseWorker(objList));
                    }
                }
                break;
            }
           
            default: {
                break;
            }
        }
    }

    /**
     * Reloads the list in the order of the selected tab: popularity with popularityDesc, or price
     * with the current priceAsc.
     */
    private void onDatabaseChanged() {
        if (mSelectedTab == TAB_LEFT) {
            Thread loadCursorThread = new Thread(new MyCursorLoader(getActivity(), db,handler, 1, popularityDesc, 1));
            loadCursorThread.start();
        } else if (mSelectedTab == TAB_RIGHT) {
            Thread loadCursorThread = new Thread(new MyCursorLoader(getActivity(), db,handler, 1, priceAsc, 2));
            loadCursorThread.start();
        }
    }
    
    
    /**
     * Row views cached in each list item's tag by newView, so bindView need not look them up
     * again.
     */
    private static class ViewHolder {
        private TextView ticketTitleView;// 景点名称
        private TextView ticketPriceView;// 景点价格
        private ImageView ticketImageView;// 景点图片
        private TextView ticketAddressView;// 景点地址
        private TextView ticketLevelView;// 景区级别

        private TextView ticketHotView;// 景区火爆

    }

    /**
     * Binds local database rows to list items using the columns written by checkUpdateDatabase.
     */
    public class TicketListAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public TicketListAdapter(Context context, Cursor c) {
            super(context, c);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            // ticketTitleView
            holder.ticketTitleView.setText(cursor.getString(cursor.getColumnIndex("name")));

            // ticketPriceView
            Float price = cursor.getFloat(cursor.getColumnIndex("price"));
            if (price > 0) {
                holder.ticketPriceView.setVisibility(View.VISIBLE);
                holder.ticketPriceView.setText("￥"
                        + String.valueOf(cursor.getFloat(cursor.getColumnIndex("price"))));
            } else {
                holder.ticketPriceView.setVisibility(View.GONE);
            }

            // ticketLevelView
            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("level")))) {
                int levelCount = cursor.getString(cursor.getColumnIndex("level")).length();
                String levelString = cursor.getString(cursor.getColumnIndex("level"));
                if (levelString.equals("非A")) {
                    holder.ticketLevelView.setText("非A景区");
                } else if (levelString != null) {
                    holder.ticketLevelView.setText(String.valueOf(levelCount) + "A景区");
                }
            }

            // ticketHotView
            int hot = cursor.getInt(cursor.getColumnIndex("popularity"));
            // A popularity above 50 shows the hot badge; INVISIBLE rather than GONE keeps the row
            // layout stable.
            if (hot > 50) {
                holder.ticketHotView.setVisibility(View.VISIBLE);
            } else {
                holder.ticketHotView.setVisibility(View.INVISIBLE);
            }

            // ticketAddressView
            holder.ticketAddressView.setText(cursor.getString(cursor
                    .getColumnIndex("address")));

            // ticketImage
            final String url = cursor.getString(cursor.getColumnIndex("picUrl"));
            // The image loader needs the view size. The image view's tag stays false until its
            // first layout, when the listener records true and loads the image at the measured
            // size. Binds after that load right away at the current size.
            if (StringUtil.isNotEmpty(url)) {
                holder.ticketImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.ticketImageView.setTag(true);
                            holder.ticketImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int width = holder.ticketImageView.getWidth();
                            int height = holder.ticketImageView.getHeight();
                            AsyncImageLoader.AsyncSetImage(holder.ticketImageView, url, width, height);
                        }
                    });
                // Each bind adds a layout listener, which removes itself after its first callback.
                boolean finishedLayout = (Boolean) holder.ticketImageView.getTag();
                 // the view is already laid out, so its size is known now
                 if(finishedLayout) {
                     AsyncImageLoader.AsyncSetImage(holder.ticketImageView, url, holder.ticketImageView.getWidth(), holder.ticketImageView.getHeight());
                 }
            } else {
                // Rows without a picture URL get the default image, replacing any picture left
                // from a recycled row.
                holder.ticketImageView.setImageResource(R.drawable.default_image_min);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            final View view = mInflater.inflate(R.layout.ticket_fragment_list_item_layout, null);

            holder.ticketTitleView = (TextView) view.findViewById(R.id.ticketTitleView);
            holder.ticketPriceView = (TextView) view.findViewById(R.id.ticketPriceView);
            holder.ticketImageView = (ImageView) view.findViewById(R.id.ticketImageView);
            holder.ticketAddressView = (TextView) view.findViewById(R.id.ticketAddressView);
            holder.ticketLevelView = (TextView) view.findViewById(R.id.ticketLevelView);
            holder.ticketHotView = (TextView) view.findViewById(R.id.ticketHotView);
            // Starts the layout flag read by bindView as false for every newly inflated row.
            holder.ticketImageView.setTag(false);
            view.setTag(holder);

            return view;
        }
    }

    /**
     * Left tab: search within it if a keyword is present, otherwise reload by popularity. Right
     * tab: search within it, or else flip the price direction, update both arrow indicators and
     * reload by price.
     */
    private void selectTab(int mSelect) {
        mSelectedTab = mSelect;
        if (mSelect == TAB_LEFT) {
            mRightTab.setSelected(false);
            mLeftTab.setSelected(true);
            String keyWord = mSearchContentView.getText().toString();
            if (!TextUtils.isEmpty(keyWord)) {
               goSearch(keyWord, TAB_LEFT);
            } else {
               Thread loadCursorThread = new Thread(new MyCursorLoader(getActivity(), db,handler, 1, popularityDesc, 1));
               loadCursorThread.start();
            }
        } else if (mSelect == TAB_RIGHT) {
            mRightTab.setSelected(true);
            mLeftTab.setSelected(false);
            String keyWord = mSearchContentView.getText().toString();
            if (!TextUtils.isEmpty(keyWord)) {
                goSearch(keyWord, TAB_RIGHT);
            } else {
                // Flipped on every press, so the first press with priceAsc false switches it to
                // true and shows the ascending indicator.
                priceAsc = !(priceAsc);
                if(priceAsc) {
                    mPriceIndicatorOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_icon_pxj_p));
                    mPriceIndicatorTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_icon_pxs_n));
                }else {
                    mPriceIndicatorTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_icon_pxs_p));
                    mPriceIndicatorOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.ticket_icon_pxj_n));
                }
                Thread loadCursorThread = new Thread(new MyCursorLoader(getActivity(), db,handler, 1, priceAsc, 2));
                loadCursorThread.start();
            }
        }
    }

    /**
     * Handles the search button and both tabs. The search button checks the keyword the same way
     * as the keyboard search action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                String keyWord = mSearchContentView.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    goSearch(keyWord,mSelectedTab);
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchContentView.getWindowToken(),
                            0);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入关键字",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ticketTabLeft:
                selectTab(TAB_LEFT);
                break;
            case R.id.ticketTabRight:
                selectTab(TAB_RIGHT);
                break;
            default:
                break;
        }
    }
    
    /**
     * 显示Toast
     * 
     * @param msg
     */
    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                StringUtil.isEmpty(msg) ? "没有找到与您搜索内容相关的信息，请重试" : msg,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
