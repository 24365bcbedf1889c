/*
 * Shows the user's saved favourites from a local database as a list split into sections, one per
 * category, with the current section's header pinned at the top, and lets the user open a row,
 * slide a row to delete it, or clear them all. onCreate sets up the database and views, then
 * starts background loaders. Each loader queries one category and hands the cursor to the UI
 * thread, which appends it to the adapter as a new partition; onRestart repeats this with a fresh
 * adapter. Tapping a scenic-spot row sends a GET request whose reply arrives in
 * onCallbackFromThread, is parsed into a SightDetail and opens the detail screen. Deleting or
 * clearing changes the database first, then the adapter, then whether the empty view shows.
 */
package cn.solderix.android.bjly.activity.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailActivity;
import cn.solderix.android.bjly.adapter.PinnedHeaderListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.database.FavoriteDatabase;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.TicketDetail;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.TicketDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.PinnedOneHeaderListView;
import cn.solderix.android.bjly.widget.SlideLeftableView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseListActivity implements View.OnClickListener{

    private static final String TAG = "FavoriteActivity";
    /**
     * onRestart replaces this adapter. The loader handlers, the click listener and deleteFavorite
     * all read this field when they run, so they act on whichever adapter is current at that
     * moment.
     */
    private PinnedOneHeaderListAdapter mAdapter = new PinnedOneHeaderListAdapter(this);
    private ListView mListView;
    private FavoriteDatabase db;
    private View mEmptyView;
    private Button btnClear;

    // 请求网络
    private static final int REQUEST_PRODUCT_INFO = 1; // 根据product
    private static final int REQUEST_RESOURCE_INFO = 2;// 根据resource
    private static final int REQUEST_SCENIC_DETAIL = 3;// 景点详情
    /**
     * Request code passed with the user favourite list request. onCallbackFromThread handles only
     * REQUEST_SCENIC_DETAIL, so a reply under this code goes to its default branch.
     */
    private static final int REQUEST_USER_FAVORITE_LIST = 0;

    /**
     * One listener shared by every row. It remembers the last row that slid open and puts that row
     * back before any row starts a new slide, so only the most recent row stays slid.
     */
    private final SlideLeftableView.OnPreAndPostListener mPreAndPostListener = new SlideLeftableView.OnPreAndPostListener() {

        // Null until the first slide finishes; OnAfterScroll sets it.
        private SlideLeftableView mLastScrolledView;

        @Override
        public void OnPreScroll() {
            if (null != mLastScrolledView) {
                mLastScrolledView.restoreScroll();
            }
        }

        @Override
        public void OnAfterScroll(SlideLeftableView view) {
            mLastScrolledView = view;
        }

    };

    /**
     * Row state set in bindView. deleteFavorite reads remoteId, category and partition from the
     * row's tag to remove the record and re-query that same partition.
     */
    public static class ViewHolder {
        int remoteId;
        String category;
        int partition;
        ImageView mFavoriteImage;
        TextView mFavoriteName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // db must be assigned before initViews, because initViews calls db.selectAll. The adapter
        // must be attached before loadFavorites, so that cursors arriving from the loader threads
        // go into the adapter the list is showing.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorite_layout);

        db = FavoriteDatabase.getInstance(this);
        initViews();
        setListAdapter(mAdapter);
        loadFavorites();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Favourites may have been removed on another screen, so a new adapter lists them as they
        // are now.
        mAdapter.clearPartitions();
        mAdapter = new PinnedOneHeaderListAdapter(this);
        setListAdapter(mAdapter);
        loadFavorites();
        // This check runs at once on the UI thread with its own count query, while the category
        // partitions are still being loaded in the background.
        showEmptyViewIfNone();
    }

    /**
     * Starts one thread per category string. Each thread adds its partition when its query comes
     * back, so sections appear in the order the handler messages arrive, not in the order of these
     * calls.
     */
    private void loadFavorites() {
        new Thread(new MyCursorLoader(this, FavoriteDatabase
                .getInstance(getApplicationContext()), "景点门票")).start();
        new Thread(new MyCursorLoader(this, FavoriteDatabase
                .getInstance(getApplicationContext()), "景点")).start();
        new Thread(new MyCursorLoader(this, FavoriteDatabase
                .getInstance(getApplicationContext()), "旅游路线")).start();
    }

    private void initViews() {
        mEmptyView = (View) findViewById(R.id.favorite_empty_view);

        // title
        ImageView leftIcon = (ImageView) findViewById(R.id.title_left_button);
        leftIcon.setImageResource(R.drawable.ic_back);
        leftIcon.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_content);
        title.setText(getResources().getString(R.string.favorite_title));

        ImageView rightImageIcon = (ImageView) findViewById(R.id.title_right_button);
        rightImageIcon.setVisibility(View.GONE);

        btnClear = (Button) findViewById(R.id.title_right_button1);
        btnClear.setText(R.string.favorite_clear);
        btnClear.setVisibility(View.VISIBLE);
        btnClear.setEnabled(true);
        btnClear.setOnClickListener(this);

        mListView = getListView();

        // When the database has no favourites at start-up, the list is hidden and the empty view
        // is shown. The cursor is needed only for its count, so it is closed straight away.
        Cursor cursor = db.selectAll();
        if (cursor == null || cursor.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (cursor != null) {
            cursor.close();
        }
        mListView.setDivider(getResources()
                .getDrawable(R.drawable.line_seperator));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Header positions have no cursor. Data positions return a cursor already moved to
                // that row, which is why the columns are read without moving it.
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                // 分区头的位置没有数据
                if (cursor == null) {
                    return;
                }
                int dataCategoryIndex = cursor
                        .getColumnIndex("category");
                String category = cursor.getString(dataCategoryIndex);
                ViewHolder holder = (ViewHolder) view.getTag();
                // Only rows whose category equals CATEGORY_SCENIC do anything on tap. The row's
                // remote key is sent as sId, and the reply comes back through
                // onCallbackFromThread.
                if (FavoriteDatabase.CATEGORY_SCENIC.equals(category)) {
                    getScenicDetailFromServer(cursor.getString(cursor
                            .getColumnIndex(FavoriteDatabase.TABLE_KEY_REMOTE)));
                }
            }

        });
    }

    public void getUserFavoriteListFromServer(String deviceId, int memberId,
            boolean withFeeback) {
        // The timestamp is in whole seconds, for example 12345678 ms gives "12345". The same
        // string goes into both the header and the signature, so both carry the same value.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timeStamp);
        // The signature input joins a fixed prefix, the timestamp, the member id and the device id
        // in that order, then createSign turns it into the sign placed in the XML header.
        String cipher = "SIGN_SECRET_PLACEHOLDER"
                + timeStamp + memberId + deviceId;
        String sign = XmlRequestUtil.createSign(cipher);
        String xmlHeaderContent = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        String xmlBodyContent = XmlRequestUtil.buildRequetUserFavoriteListXml(
                deviceId, memberId);
        String xmlRequestContent = XmlRequestUtil.buildRequestXml(
                xmlHeaderContent, xmlBodyContent);
        // The SOAP request is sent under REQUEST_USER_FAVORITE_LIST, so its reply is dispatched
        // under that code.
        startWebServiceRequest("http://api.tourism-service.example/api/",
                "userFavoriteList", "http://api.tourism-service.example/api/server.php?wsdl",
                xmlRequestContent, withFeeback, REQUEST_USER_FAVORITE_LIST);
    }

    public void getProductInfoFromServer() {

    }

    public void getResourceInfoFromServer() {

    }

    private void getProductInfoFromServer(String productSn, boolean withFeeback) {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timeStamp);
        String cipher = "SIGN_SECRET_PLACEHOLDER"
                + timeStamp + productSn;
        String sign = XmlRequestUtil.createSign(cipher);
        String xmlHeaderContent = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        String xmlBodyContent = XmlRequestUtil
                .buildRequetProductInfoXml(productSn);
        String xmlRequestContent = XmlRequestUtil.buildRequestXml(
                xmlHeaderContent, xmlBodyContent);
        startWebServiceRequest("http://api.tourism-service.example/api/",
                "productInfo", "http://api.tourism-service.example/api/server.php?wsdl",
                xmlRequestContent, withFeeback, REQUEST_PRODUCT_INFO);
    }

    /**
     * 获取景点详情
     * 
     * @param sId
     */
    public void getScenicDetailFromServer(String sId) {
        // Query parameters for the resource detail call. stype is always "1" here and sId is the
        // favourite's remote key.
        List<RequestParameter> params = new ArrayList<RequestParameter>();
        params.add(new RequestParameter("requset", "resource"));
        params.add(new RequestParameter("act", "resource_info"));
        params.add(new RequestParameter("sId", sId));
        params.add(new RequestParameter("stype", "1"));

        startHttpRequst("GET",
                "http://app.tourism-service.example/app/resource.php", params, true,
                REQUEST_SCENIC_DETAIL);
    }

    /**
     * The second argument is the request code the call was started with. Only the scenic detail
     * reply opens a screen; any other code is ignored.
     */
    @Override
    public void onCallbackFromThread(String responseContent, int requestScenicDetail) {
        switch (requestScenicDetail) {
        case REQUEST_SCENIC_DETAIL:
            // responseContent 就景点列表信息
            SightDetail sightDetail = parseSightDetail(responseContent);
            // A null result means the reply was empty or carried an error message. In that case no
            // screen opens; parseSightDetail has already shown a toast for the error case.
            if (sightDetail != null) {
                Intent intent_scenic_detail = new Intent(this,
                        ScenicSpotsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The parsed detail is passed whole as a Serializable under "SIGHT_DETAIL", the
                // key the detail screen reads.
                bundle.putSerializable("SIGHT_DETAIL", sightDetail);
                intent_scenic_detail.putExtras(bundle);
                startActivity(intent_scenic_detail);
            }
            break;
        default:
            break;
        }
    }

    private TicketDetail parseRouteDetail(String responsedContent) {
        TicketDetail routeDetail = null;
        if (!responsedContent.isEmpty()) {
            TicketDetailResponseMessage response = new TicketDetailResponseMessage();
            response.parseResponse(responsedContent);
            String errorMessage = response.getMessage();
            if (errorMessage.isEmpty()) {
                routeDetail = response.getTicketDetail();
            }
        }
        return routeDetail;

    }

    private TicketDetail parseTicketDetail(String responseContent) {
        TicketDetail ticketDetail = null;
        if (!responseContent.isEmpty()) {
            TicketDetailResponseMessage response = new TicketDetailResponseMessage();
            response.parseResponse(responseContent);
            String errorMessage = response.getMessage();
            if (errorMessage.isEmpty()) {
                ticketDetail = response.getTicketDetail();
            } else {
                Toast.makeText(this,
                        getResources().getText(R.string.ticket_detail_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return ticketDetail;
    }

    private SightDetail parseSightDetail(String resultJson) {
        SightDetail sightDetail = null;
        // An empty reply returns null without a toast. A non-empty reply whose parsed message is
        // non-empty is treated as an error: the message is shown as a toast and null is returned.
        if (!resultJson.isEmpty()) {
            SightDetailResponseMessage response = new SightDetailResponseMessage();
            response.parseResponse(resultJson);
            String errorMessage = response.getMessage();
            if (errorMessage.isEmpty()) {
                sightDetail = response.getSightDetail();
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
        return sightDetail;
    }

    /**
     * Cursor-per-partition adapter. Each partition has a header row at its first position followed
     * by one row per favourite, and it also feeds the pinned header of PinnedOneHeaderListView.
     */
    private class PinnedOneHeaderListAdapter extends PinnedHeaderListAdapter
            implements PinnedOneHeaderListView.PinnedHeaderAdapter {

        private static final String TAG = "PinnedOneHeaderListAdapter";
        private String[] mHeader;
        private Context mContext;

        private void setHeadet(String[] strings) {
            mHeader = strings;
        }

        public PinnedOneHeaderListAdapter(Context context) {
            super(context);
            // With pinned partition headers on, getItem returns null at header positions. The
            // click and header code rely on that null to tell headers from rows.
            setPinnedPartitionHeadersEnabled(true);
            mContext = context;
        }

        @Override
        protected View newHeaderView(Context context, int partition,
                Cursor cursor, ViewGroup parent) {
            View headerView = LayoutInflater.from(context).inflate(
                    R.layout.favorite_section, null);
            return headerView;
        }

        @Override
        protected void bindHeaderView(View view, int partition, Cursor cursor) {
            String category = "";
            // 取得下一记录
            int cursorPosition = this.getPositionForPartition(partition) + 1;
            // 根据下一条记录的位置获取分区的类型
            Cursor tmpCursor = (Cursor) this.getItem(cursorPosition);
            if (tmpCursor != null) {
                int dataCategoryIndex = tmpCursor
                        .getColumnIndex("category");
                if (dataCategoryIndex != -1) {
                    category = tmpCursor.getString(dataCategoryIndex);
                }
            }
            TextView tv = (TextView) view
                    .findViewById(R.id.favorite_section_header_text);
            tv.setText(category);
        }

        @Override
        public int getPinnedHeaderState(int position) {
            Cursor cursor;
            int retState;
            // Returns 1 only for the header of partition 0 and 2 for every other position, header
            // or row.
            cursor = (Cursor) getItem(position);
            // cursor为空表示当前位置是分区头
            if (cursor == null) {
                if (getPartitionForPosition(position) == 0) {
                    retState = 1;
                } else {
                    retState = 2;
                }
            } else {
                retState = 2;
            }
            return retState;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            Cursor cursor;
            String type = "";
            cursor = (Cursor) getItem(position);
            if (cursor == null) {
                // When the position is a header, the text is taken from the first row below it. If
                // no row follows, the header keeps its previous text.
                cursor = (Cursor) getItem(position + 1);
            }
            if (cursor != null) {
                int dataCategoryIndex = cursor.getColumnIndex("category");
                type = cursor.getString(dataCategoryIndex);
                TextView header2 = ((TextView) header
                        .findViewById(R.id.favorite_section_header_text));
                header2.setText(type);
            }
        }

        @Override
        public int getNextPartationPosition(int position) {
            // Returns the position where the next partition starts. For example, a row in
            // partition 1 gives the header position of partition 2.
            int partnumber = getPartitionForPosition(position);
            return getPositionForPartition(partnumber + 1);
        }

        @Override
        public int getPinnedHeaderCount() {
            return super.getPinnedHeaderCount();
        }

        @Override
        public View getPinnedHeaderView(int partition, View convertView,
                ViewGroup parent) {
            // Inflates a fresh header each time instead of reusing convertView, then fills its
            // text through configurePinnedHeader.
            View view = newHeaderView(mContext, partition, null, parent);
            configurePinnedHeader(view, partition);
            return view;
        }

        @Override
        protected View newView(Context context, int partition, Cursor cursor,
                int position, ViewGroup parent) {
            // The row layout's root must be a SlideLeftableView, because bindView casts the row
            // view to that type.
            View v = LayoutInflater.from(context).inflate(
                    R.layout.slide_left_layout, null);

            ViewHolder holder = new ViewHolder();

            holder.mFavoriteImage = (ImageView) v.findViewById(R.id.favorite_pic);
            holder.mFavoriteName = (TextView) v.findViewById(R.id.favorite_name);
            v.setTag(holder);
            return v;
        }

        @Override
        protected void bindView(View v, int partition, Cursor cursor,
                int position) {
            // Column indexes are looked up by name on each bind, so the category cursors must
            // expose pictureUrl, name, remoteId and category.
            int dataPictureUrlIndex = cursor
                    .getColumnIndex("pictureUrl");
            int dataNameindex = cursor.getColumnIndex("name");
            int dataRemoteIdIndex = cursor
                    .getColumnIndex("remoteId");
            int dataCategoryIndex = cursor
                    .getColumnIndex("category");
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            String imageUrl = cursor.getString(dataPictureUrlIndex);
            // Rows without a picture URL skip loading. A bitmap returned directly is set at once;
            // otherwise the callback sets the image on this holder when it is called.
            if (!TextUtils.isEmpty(imageUrl)) {
                Bitmap favoriteIcon = AsyncImageLoader.loadDrawable(imageUrl,
                        new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                    String imageUrl) {
                                viewHolder.mFavoriteImage
                                        .setImageBitmap(imageDrawable);
                            }
                        });

                if (favoriteIcon != null) {
                    viewHolder.mFavoriteImage.setImageBitmap(favoriteIcon);
                }

            }

            String favoriteName = cursor.getString(dataNameindex);
            viewHolder.mFavoriteName.setText(favoriteName);
            int remoteID = cursor.getInt(dataRemoteIdIndex);
            viewHolder.remoteId = remoteID;
            String category = cursor.getString(dataCategoryIndex);
            viewHolder.category = category;
            viewHolder.partition = partition;

            // 设置为可滑动的试图及一些配置
            final SlideLeftableView item = (SlideLeftableView) v;
            // Rows are reused, so any slide left over from an earlier bind is undone before the
            // new listeners are attached.
            item.restoreScroll();
            SlideLeftableView.ExtraData extraData = new SlideLeftableView.ExtraData();
            // 设置附加数据
            item.setExtraData(extraData);
            item.setOnPreAndPostListener(mPreAndPostListener);
            item.setOnTapUpListener(new SlideLeftableView.OnTapUpListener() {

                @Override
                public void OnContentClick(int categoryId, String productId) {
                    // A tap on the content is sent through the list's item-click path, so slid
                    // rows and normal taps share one handler.
                    mListView.performItemClick(item, mListView.getPositionForView(item), 0);
                }

                @Override
                public void OnRightTailClick(int categoryId, int favoriteId, int position) {
                    // Tapping the slid-out tail deletes the favourite bound to this row, using the
                    // ViewHolder tag set above.
                    deleteFavorite(item);
                }
            });
        }
    }

    /**
     * Runs one category query off the UI thread, then posts the cursor to a handler that adds it
     * to the adapter.
     */
    public final class MyCursorLoader implements Runnable {
        private final String mCategory;
        private final FavoriteDatabase db;
        private final int mPartitionIndex;

        public MyCursorLoader(Context context, FavoriteDatabase db,
                String category, int partitionIndex) {
            this.db = db;
            this.mCategory = category;
            this.mPartitionIndex = partitionIndex;
        }

        public MyCursorLoader(Context context, FavoriteDatabase db,
                String category) {
            // Passing -1 means no fixed slot: the handler appends a new partition and fills that
            // last one.
            this(context, db, category, -1);

        }

        /**
         * The handler is created when the loader is constructed, which happens on the UI thread in
         * loadFavorites. handleMessage therefore runs there and may touch the adapter safely.
         */
        private final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Cursor mCursor = (Cursor) msg.obj;
                // A new partition is added before each cursor arrives. For example, the second
                // message to land makes the count 2, so its cursor fills partition 1.
                mAdapter.addPartition(false, true);
                int partitionIndex;
                if (mPartitionIndex == -1) {
                    partitionIndex = mAdapter.getPartitionCount() - 1;
                } else {
                    partitionIndex = mPartitionIndex;
                }
                mAdapter.changeCursor(partitionIndex, mCursor);
            }
        };

        @Override
        public void run() {
            Cursor mCursor = db.selectCategory(mCategory);
            Cursor cursor = db.selectAll();
            if (cursor != null) {
                cursor.close();
            }

            // A null cursor posts nothing, so that category gets no section.
            if (null != mCursor) {
                Message msg = handler.obtainMessage();
                msg.obj = mCursor;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.title_left_button:
            finish();
            break;
        case R.id.title_right_button1:
            // Clearing asks for confirmation first; the negative button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.favorite_clear_all))
                    .setPositiveButton(
                            getResources().getString(R.string.favorite_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The table is emptied before the partitions are dropped, so a
                                    // reload after this finds no rows. The clear button is
                                    // disabled because nothing is left to clear.
                                    db.clearTable();
                                    mAdapter.clearPartitions();

                                    mListView.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    btnClear.setEnabled(false);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.favorite_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).show();

            break;
        default:
            break;
        }
    }

    /**
     * v is a row view whose ViewHolder tag was filled in bindView. After the record is deleted,
     * only that row's partition gets a new cursor from a fresh category query, and then the empty
     * view is shown if no favourites remain.
     */
    public void deleteFavorite(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        db.deleteRecord(holder.category, holder.remoteId);
        mAdapter.changeCursor(holder.partition, db.selectCategory(holder.category));
        showEmptyViewIfNone();
    }

    /** Once no favourite is left, the list gives way to the empty view, as after 清空. */
    private void showEmptyViewIfNone() {
        Cursor allCursor = db.selectAll();
        // Counts every category, not only the partition just changed, so the empty view appears
        // only when the whole table is empty.
        boolean isEmpty = allCursor.getCount() == 0;
        allCursor.close();
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            btnClear.setEnabled(false);
        }
    }

}
