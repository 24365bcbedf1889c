/*
 * Books hotel rooms. onCreate reads the hotel id, the serialized room and the stay dates from the
 * Intent, shows them, and at once asks the server for the price of one room for the stay. The room
 * count lives in count and is changed by the plus and minus buttons; showTotal redraws the count
 * and roomPrice × count after each change and when the price reply arrives. Submitting needs a
 * saved account name and user id and a valid mobile number, then sends a hotel order signed
 * through buildHeader. Both replies return to onWebServiceCallback, where the request code decides
 * how each reply is used.
 */
package cn.solderix.android.bjly.activity.accommodation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.XmlAccommodationBody;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlUser;
import cn.solderix.android.bjly.model.xml.AccommodationRoomType;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.text.DecimalFormat;

/**
 * 酒店下单：房间数与手机号，按入住日期向服务器计算房价，提交酒店订单
 */
public class AccommodationOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes sent with each web-service call and handed back to onWebServiceCallback so the
	 * two replies can be told apart; REQUEST_CODE_LOGIN goes to startActivityForResult instead.
	 */
	private static final int REQUEST_CAL_PRICE = 100;
	private static final int REQUEST_SUBMIT_ORDER = 101;
	private static final int REQUEST_CODE_LOGIN = 102;
	/**
	 * Namespace and WSDL endpoint shared by the price query and the order submission.
	 */
	private static final String NAMESPACE = "http://e.tourhub.example/api/";
	private static final String URL = "http://e.tourhub.example/api/tourServer.php?wsdl";

	/**
	 * Filled from the Intent in onCreate; hotelId falls back to 0 when the HOTELID extra is
	 * absent.
	 */
	private int hotelId;
	private AccommodationRoomType room;
	private String inDate;
	private String outDate;
	/** 一间房入住期间的总价（元），服务器计算后才有值 */
	private float roomPrice = -1;
	/**
	 * Rooms to book. The minus button keeps it at 1 or more, and the plus button has no upper
	 * bound.
	 */
	private int count = 1;

	private TextView countView;
	private TextView totalView;
	private EditText mobileView;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accommodation_order_layout);
		Intent intent = getIntent();
		hotelId = intent.getIntExtra("HOTELID", 0);
		// ROOMDATA must be an AccommodationRoomType and must be supplied, because its fields are
		// read a few lines below.
		room = (AccommodationRoomType) intent.getSerializableExtra("ROOMDATA");
		inDate = intent.getStringExtra("INDATE");
		outDate = intent.getStringExtra("OUTDATE");

		((TextView) findViewById(R.id.title_content)).setText(R.string.accommodation_order_title);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.hotel_name)).setText(intent.getStringExtra("HOTELNAME"));
		((TextView) findViewById(R.id.room_title)).setText(room.title + " " + room.type + " " + room.breakfast);
		((TextView) findViewById(R.id.order_dates)).setText(getString(R.string.accommodation_order_dates, inDate, outDate));
		countView = (TextView) findViewById(R.id.room_count);
		totalView = (TextView) findViewById(R.id.total_price);
		mobileView = (EditText) findViewById(R.id.receiver_mobile);
		resultView = (TextView) findViewById(R.id.order_result);
		findViewById(R.id.room_add).setOnClickListener(this);
		findViewById(R.id.room_substract).setOnClickListener(this);
		findViewById(R.id.commit_order).setOnClickListener(this);
		// Drawn before any price is known, so the count shows 1 and the total stays blank until
		// the price reply arrives.
		showTotal();
		calRoomPrice();
	}

	/**
	 * Builds the signed XML header used by both requests. The sign is what createSign returns for
	 * a fixed prefix, the timestamp and a per-call tail: the hotel id for the price query, the
	 * order number for the order. The timestamp passed in must be the same one placed in the
	 * header.
	 */
	private String buildHeader(String timestamp, String signTail) {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		String sign = XmlRequestUtil.createSign("YOUR_ACCOUNT_SID" + "updateproduct" + "20120525165049665" + "9000"
				+ timestamp + signTail);
		return XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
	}

	private void calRoomPrice() {
		// Seconds since the epoch, used both in the header and in the sign.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String body = XmlRequestUtil.buildRequestCalRoomPriceXml(hotelId, room.id, inDate, outDate);
		startWebServiceRequest(NAMESPACE, "calRoomPriceForOrder", URL,
				XmlRequestUtil.buildRequestXml(buildHeader(timestamp, String.valueOf(hotelId)), body), true,
				REQUEST_CAL_PRICE);
	}

	/**
	 * Redraws the count and the total. For example, roomPrice 288.5 and count 3 show ￥865.50;
	 * while roomPrice is still -1 the total is empty.
	 */
	private void showTotal() {
		countView.setText(String.valueOf(count));
		totalView.setText(roomPrice < 0 ? "" : "￥" + new DecimalFormat("0.00").format(roomPrice * count));
	}

	/**
	 * Sends the order with the account name and user id saved under the "account" preferences. The
	 * order number is made from the same timestamp and the mobile number, and it is also the sign
	 * tail. isSendSms and payType are both sent as "1".
	 */
	private void commitOrder(String mobile) {
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String orderNo = XmlRequestUtil.createOrderNumber(timestamp, mobile);

		XmlUser xmlUser = new XmlUser();
		xmlUser.setMobile(mobile);
		xmlUser.setAccountName(preference.getString("name", ""));
		xmlUser.setAccountID(preference.getString("userID", ""));

		XmlAccommodationBody body = new XmlAccommodationBody();
		body.setOrderId(orderNo);
		body.setCount(String.valueOf(count));
		body.setIsSendSms("1");
		body.setHotelId(String.valueOf(hotelId));
		body.setRoomId(String.valueOf(room.id));
		body.setPayType("1");
		body.setInDate(inDate);
		body.setOutDate(outDate);
		body.setXmlUser(xmlUser);

		startWebServiceRequest(NAMESPACE, "submitOrderHotel", URL, XmlRequestUtil.buildRequestXml(
				buildHeader(timestamp, orderNo), XmlRequestUtil.buildHotelOrderBody(body)), true, REQUEST_SUBMIT_ORDER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.room_add:
			count++;
			showTotal();
			break;
		case R.id.room_substract:
			// Keeps at least one room; pressing minus at 1 does nothing.
			if (count > 1) {
				count--;
				showTotal();
			}
			break;
		case R.id.commit_order:
			SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
			// If either saved value is empty, the user counts as not logged in: the login screen
			// opens with FROM=ORDER and no order is sent.
			if (preference.getString("name", "").equals("") || preference.getString("userID", "").equals("")) {
				showToast(getString(R.string.login_please));
				Intent i = new Intent(this, StartAccountActivity.class);
				i.putExtra("FROM", "ORDER");
				startActivityForResult(i, REQUEST_CODE_LOGIN);
				break;
			}
			// Trimmed before validation so surrounding spaces do not fail the mobile check.
			String mobile = mobileView.getText().toString().trim();
			if (!ValidateUtil.isMobile(mobile)) {
				showToast("抱歉,请填写正确的手机号码");
				break;
			}
			commitOrder(mobile);
			break;
		default:
			break;
		}
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		// A failed reply to either request shows the server errorMsg, or the generic network
		// message when errorMsg is missing or empty. Price and count stay unchanged.
		if (!XmlRequestUtil.isSuccess(resultXml)) {
			String message = XmlRequestUtil.getFieldValue(resultXml, "errorMsg");
			showToast(message == null || message.length() == 0 ? getString(R.string.network_exception) : message);
			return;
		}
		switch (requestCode) {
		case REQUEST_CAL_PRICE:
			// 房价以分为单位
			roomPrice = Float.valueOf(XmlRequestUtil.getFieldValue(resultXml, "totalPrice")) / 100;
			showTotal();
			break;
		case REQUEST_SUBMIT_ORDER:
			// orderAmount is also in fen, so 57600 is shown as 576.00 in the result text.
			float amount = Float.valueOf(XmlRequestUtil.getFieldValue(resultXml, "orderAmount")) / 100;
			resultView.setText(getString(R.string.accommodation_order_result,
					XmlRequestUtil.getFieldValue(resultXml, "orderId"), new DecimalFormat("0.00").format(amount)));
			resultView.setVisibility(View.VISIBLE);
			// Hiding the commit button after success stops the same order from being sent again
			// from this screen.
			findViewById(R.id.commit_order).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
