/*
 * Shows the bookable room types for the hotel in the "AI" extra over a check-in/check-out date
 * range, which defaults to today and tomorrow. The dates can be replaced through CalendarActivity,
 * and every date change sends the signed XML web-service request for the room list again.
 * onWebServiceCallback parses the reply and either loads it into the list adapter or shows the
 * empty view. Each row's book button hands the hotel, the chosen room and the current dates to
 * AccommodationOrderActivity. The two date strings are shared state: they feed the request and are
 * read again at the moment a row is booked.
 */
package cn.solderix.android.bjly.activity.accommodation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AccommodationRoomType;
import cn.solderix.android.bjly.protocol.xml.AccommodationBookRoomXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class AccommodationBookActivity extends BaseActivity {

    /**
     * Request code given to startWebServiceRequest and matched in onWebServiceCallback to route
     * the room-list reply.
     */
    private static final int REQUEST_ROOM_TYPE = 100;

    private static final String TAG = "AccommodationBookActivity";

    /**
     * Request code for CalendarActivity; only a result with this code and RESULT_OK changes the
     * dates.
     */
    private static final int PICK_DATE = 101;

    private static final int INTENT_GET_CHECK_IN_DATE = 11;

    private static final int INTENT_GET_CHECK_OUT_DATE = 12;

    /**
     * Overwritten in onCreate by the deserialized "AI" extra, which is null if the extra is
     * absent; getRoomTypeList and the book buttons read its hotelId and name.
     */
    private AccommodationInfo accommodationInfo = new AccommodationInfo();

    private CustomLoadingDialog mLoadingDialog;

    /**
     * UI相关变量
     */
    private TextView titleContentView;

    private TextView checkInDateView;

    private TextView checkOutDateView;

    private ImageView goToCalendarView;

    private ListView mListView;

    private RoomListAdapter mAdapter;

    private View mEmptyView;

    /**
     * Current stay dates, set first by getDateString and later by the calendar result; used to
     * build the request and passed on at booking time.
     */
    private String checkInDateString;
    private String checkOutDateString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accommodation_book_layout);
        // Order matters: the hotel must be loaded and the default dates set in initViews before
        // getRoomTypeList builds the request from them.
        getIntentData();
        initViews();
        // 得到房型列表
        getRoomTypeList();
    }

    /**
     * Builds "year-month-day" for today shifted by num days; Calendar.add rolls over month and
     * year ends, so num 1 on the last day of December gives the first day of the next year.
     * Calendar months are zero-based, hence mMonth+1 (January is 0, shown as 1).
     */
    public String getDateString(int num) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, num);
        int mYear = c.get(Calendar.YEAR); // 获取年份
        int mMonth = c.get(Calendar.MONTH);// 获取月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取月份的日期号码
        String dateStr = mYear + "-" + StringUtil.format(mMonth+1) + "-" + StringUtil.format(mDay);
        return dateStr;
    }

    private void getIntentData() {
        accommodationInfo = (AccommodationInfo) getIntent().getSerializableExtra("AI");
    }

    private void initViews() {

        mLoadingDialog = new CustomLoadingDialog(this, "", false);

        titleContentView = (TextView) findViewById(R.id.title_content);
        titleContentView.setText(getTitle());

        checkInDateView = (TextView) findViewById(R.id.check_in_date);
        checkOutDateView = (TextView) findViewById(R.id.check_out_date);

        goToCalendarView = (ImageView) findViewById(R.id.choiceDate);
        goToCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccommodationBookActivity.this, CalendarActivity.class);
                startActivityForResult(intent, PICK_DATE);
            }
        });

        // Defaults to a one-night stay: check in today, check out tomorrow.
        checkInDateString = getDateString(0);
        checkOutDateString = getDateString(1);
        checkInDateView.setText(checkInDateString);
        checkOutDateView.setText(checkOutDateString);

        mListView = (ListView) findViewById(R.id.roomTypeList);
        mAdapter = new RoomListAdapter(this);
        mListView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (PICK_DATE): {
                // A cancelled pick leaves the previous dates and the current list untouched;
                // CalendarActivity returns both dates in a "DATEINFO" bundle under "INDATE" and
                // "OUTDATE".
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("DATEINFO");
                    checkInDateString = bundle.getString("INDATE");
                    checkOutDateString = bundle.getString("OUTDATE");
                    checkInDateView.setText(checkInDateString);
                    checkOutDateView.setText(checkOutDateString);
                    // 更改为新日期后，重新获取房型列表
                    getRoomTypeList();
                }
            }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 得到酒店的房型列表
    private void getRoomTypeList() {
        // 请求服务器需要的时间戳
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 生成xml的包头
        XmlHeader xmlHeader = new XmlHeader();

        // The timestamp is Unix seconds, truncated by the division (12,999 ms gives "12"); the
        // same partner code and timestamp also go into the signed string below, so header and sign
        // stay consistent.
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setTimeStamp(timestamp);

        String accountSid = "YOUR_ACCOUNT_SID";
        String method = "updateproduct";
        String partnerCode = "9000";
        // The signature input concatenates account id, method name, a fixed string, partner code,
        // timestamp and hotel id in that order; changing any part or the order changes the sign.
        String preString = accountSid + method + "20120525165049665" + partnerCode + timestamp
                + accommodationInfo.hotelId;
        String sign = XmlRequestUtil.createSign(preString);
        String requestHeaderXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);

        // 产生房间列表请求的xml
        String requestHotelRoomTypeXml = XmlRequestUtil.buildRequestHotelRoomTypeXml(
                accommodationInfo.hotelId, checkInDateString, checkOutDateString);
        // Header and body XML are joined into the single envelope sent to getRoomListForSale.
        String requestXml = XmlRequestUtil.buildRequestXml(requestHeaderXml, requestHotelRoomTypeXml);

        // The reply comes back through onWebServiceCallback tagged with REQUEST_ROOM_TYPE.
        startWebServiceRequest("http://e.tourhub.example/api/",
                "getRoomListForSale", "http://e.tourhub.example/api/tourServer.php?wsdl",
                requestXml, true, REQUEST_ROOM_TYPE);
    }

    @Override
    public void onWebServiceCallback(String resultXml, int requestCode) {
        switch (requestCode) {
            case REQUEST_ROOM_TYPE:
                XmlParser parser = new AccommodationBookRoomXmlParser();
                parser.parse(resultXml);
                XmlResult result = parser.getResult();
                // On a failed result the list is hidden but the adapter keeps any earlier rows;
                // they show again only after a later successful fetch replaces them.
                if (!result.isSuccess) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    break;
                }
                ArrayList<Object> data = parser.getData();
                // A successful reply with no rooms is shown the same way as a failure.
                if (data.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(data);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds AccommodationRoomType items from the parsed reply to list rows, using ViewHolder to
     * avoid findViewById on recycled rows.
     */
    private class RoomListAdapter extends BaseListAdapter {

        private Context context;

        private RoomListAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views cached in the tag; a recycled row reuses
            // that holder.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.accommodation_book_room_item_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.roomTitle);
                holder.price = (TextView) convertView.findViewById(R.id.roomPrice);
                holder.hasBreakfast = (TextView) convertView.findViewById(R.id.hasBreakfast);
                holder.type = (TextView) convertView.findViewById(R.id.roomType);
                holder.book = (Button) convertView.findViewById(R.id.bookRoom);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AccommodationRoomType room = (AccommodationRoomType) getItem(position);
            holder.title.setText(room.title);
            holder.hasBreakfast.setText(room.breakfast);
            holder.type.setText(room.type);
            holder.price.setText(String.valueOf(room.price));

            // The listener is set again on every bind so that a recycled row books the room now at
            // its position; the dates are read from the fields when tapped, not when bound.
            holder.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccommodationBookActivity.this,
                            AccommodationOrderActivity.class);
                    intent.putExtra("HOTELID", accommodationInfo.hotelId);
                    intent.putExtra("HOTELNAME", accommodationInfo.name);
                    intent.putExtra("ROOMDATA", room);
                    intent.putExtra("INDATE", checkInDateString);
                    intent.putExtra("OUTDATE", checkOutDateString);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Static so holders keep no reference to the activity; its fields are filled once per inflated
     * row.
     */
    private static class ViewHolder {
        TextView type;

        TextView price;

        TextView hasBreakfast;

        TextView title;

        Button book;
    }
}
