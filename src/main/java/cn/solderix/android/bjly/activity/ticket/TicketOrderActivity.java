/*
 * Ticket order form. onCreate reads the starting count and calls getProduct, the override point
 * for routes, before it binds the views, because those views show the product name, price and
 * real-name section. The user adjusts the count, and commit checks the login stored in the
 * "account" preferences, the mobile number and, for real-name tickets, the name and ID number.
 * submitOrder then sends a signed XML order. On success the callback stores a LocalTicketOrder,
 * adds it to the local database, opens the web pay page and closes this form.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.database.LocalTicketAndRouteDatabase;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlOrderBody;
import cn.solderix.android.bjly.model.XmlUser;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.util.DateTimeUtil;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 门票下单：数量、手机号（实名票还要姓名和身份证），提交订单后保存到本地并进入支付页面
 */
public class TicketOrderActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_LOGIN = 100;
	/**
	 * Matched in onWebServiceCallback; replies with any other request code are ignored.
	 */
	private static final int REQUEST_SUBMIT_ORDER = 0;

	/**
	 * productSn, productName, price and needRealName are filled by getProduct before any view or
	 * request reads them.
	 */
	protected String productSn;
	protected String productName;
	// 单价（元）
	protected float price;
	protected boolean needRealName;
	// 出行日期，门票为空
	protected String travelDate = "";

	/**
	 * Starts from the "ticketCount" extra (default 1); the minus button never takes it below 1.
	 */
	private int count;
	private String mobile;
	/**
	 * Created at submit time and kept so that the callback can store it as the order's local id.
	 */
	private String orderNo;
	private TextView countView;
	private TextView totalView;
	private EditText mobileEdit;
	private EditText nameEdit;
	private EditText idCardEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_order_layout);
		count = getIntent().getIntExtra("ticketCount", 1);
		// Must come before the view setup below, which reads productName, price and needRealName.
		getProduct();

		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.ticket_order_title);
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.order_product_name)).setText(productName);
		((TextView) findViewById(R.id.unitPrice)).setText("¥" + price);
		countView = (TextView) findViewById(R.id.ticketCount);
		totalView = (TextView) findViewById(R.id.total_price);
		mobileEdit = (EditText) findViewById(R.id.receiver_mobile);
		nameEdit = (EditText) findViewById(R.id.receiver_name);
		idCardEdit = (EditText) findViewById(R.id.receiver_id_card);
		findViewById(R.id.real_name_layout).setVisibility(needRealName ? View.VISIBLE : View.GONE);
		findViewById(R.id.ticket_add).setOnClickListener(this);
		findViewById(R.id.ticket_substract).setOnClickListener(this);
		findViewById(R.id.commit_order).setOnClickListener(this);
		showCount();
	}

	/** 读出要订购的产品：门票详情页和产品详情页传入 ticketDetail 和 isTrue（1 为实名票） */
	protected void getProduct() {
		ResourceInfo.Product product = (ResourceInfo.Product) getIntent().getSerializableExtra("ticketDetail");
		productSn = product.productSn;
		productName = product.productName;
		price = product.retailPrice;
		needRealName = getIntent().getIntExtra("isTrue", 0) == 1;
	}

	private void showCount() {
		countView.setText(String.valueOf(count));
		// Always shows two decimals, so a price of 12.5 with a count of 3 shows "¥37.50".
		totalView.setText("¥" + new DecimalFormat("0.00").format(price * count));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.ticket_add:
			count++;
			showCount();
			break;
		case R.id.ticket_substract:
			if (count > 1) {
				count--;
				showCount();
			}
			break;
		case R.id.commit_order:
			SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
			// Both name and userID must be stored; if either is missing, the login screen opens
			// with FROM set to the runtime class's simple name, so a subclass passes its own name.
			if (preference.getString("name", "").equals("") || preference.getString("userID", "").equals("")) {
				showToast(getString(R.string.login_please));
				Intent i = new Intent(this, StartAccountActivity.class);
				i.putExtra("FROM", getClass().getSimpleName());
				startActivityForResult(i, REQUEST_CODE_LOGIN);
				break;
			}
			mobile = mobileEdit.getText().toString().trim();
			if (!ValidateUtil.isMobile(mobile)) {
				showToast("抱歉,请填写正确的手机号码");
				break;
			}
			if (needRealName && !ValidateUtil.isChineseName(nameEdit.getText().toString().trim())) {
				showToast("抱歉,请填写正确的姓名");
				break;
			}
			// Requires 17 digits followed by a digit or X; only the length and the characters are
			// checked, not the check digit.
			if (needRealName && !idCardEdit.getText().toString().trim().matches("\\d{17}[0-9Xx]")) {
				showToast("抱歉,请填写正确的身份证号码");
				break;
			}
			submitOrder(preference);
			break;
		}
	}

	private void submitOrder(SharedPreferences preference) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The order number comes from the timestamp and the mobile number; the same timeStamp
		// string also feeds the header and the signature.
		orderNo = XmlRequestUtil.createOrderNumber(timeStamp, mobile);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		// 签名数据：私钥 + aa_clientID + 合作方代码 + 时间戳 + 订单号
		String signValue = XmlRequestUtil.createSign("YOUR_PARTNER_SECRET" + "YOUR_AA_CLIENT_ID" + "9000" + timeStamp + orderNo);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signValue, "YOUR_AA_CLIENT_ID");

		XmlUser xmlUser = new XmlUser();
		xmlUser.setMobile(mobile);
		// The name and ID number go into the request only for real-name tickets.
		if (needRealName) {
			xmlUser.setName(nameEdit.getText().toString().trim());
			xmlUser.setIdCard(idCardEdit.getText().toString().trim());
		}
		xmlUser.setAccountName(preference.getString("name", ""));
		xmlUser.setAccountID(preference.getString("userID", ""));

		XmlOrderBody xmlOrderBody = new XmlOrderBody();
		xmlOrderBody.setOrderId(orderNo);
		xmlOrderBody.setCount(String.valueOf(count));
		// 单价由元换算为分
		xmlOrderBody.setSettlementPrice(String.valueOf(Math.round(price * 100)));
		xmlOrderBody.setIsSendSms("1");
		xmlOrderBody.setProductId(productSn);
		xmlOrderBody.setPayType("1");
		// Empty for tickets, and a yyyy-MM-dd date for routes.
		xmlOrderBody.setInDate(travelDate);
		xmlOrderBody.setPhoneId(Constants.HWID);
		xmlOrderBody.setXmlUser(xmlUser);
		String requestXml = XmlRequestUtil.buildRequestXml(header, XmlRequestUtil.buildOrderBody(xmlOrderBody));
		startWebServiceRequest(WebServiceRequest.WEBSERVICE_NAMESPACE, WebServiceRequest.WEBSERVICE_ACTION_SUBMIT_ORDER,
				WebServiceRequest.WEBSERVICE_URL, requestXml, true, REQUEST_SUBMIT_ORDER);
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		if (requestCode != REQUEST_SUBMIT_ORDER) {
			return;
		}
		// On failure the server's errorMsg is shown and nothing is saved, so the user can submit
		// again.
		if (!XmlRequestUtil.isSuccess(resultXml)) {
			showToast(XmlRequestUtil.getFieldValue(resultXml, "errorMsg"));
			return;
		}
		String time = DateTimeUtil.getStringByDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		// Recomputed from the current price and count, the same values the total field shows.
		float total = price * count;
		LocalTicketOrder order = new LocalTicketOrder();
		order.setLocalId(orderNo);
		order.setServerId(XmlRequestUtil.getFieldValue(resultXml, "orderId"));
		order.setOrderSn(XmlRequestUtil.getFieldValue(resultXml, "orderSn"));
		order.setTotalPrice(String.valueOf(total));
		order.setOrderTime(time);
		order.setOrderStatus("0");
		order.setMobile(mobile);
		order.setProductId(productSn);
		order.setCount(String.valueOf(count));
		order.setSettlementPrice(String.valueOf(price));
		// 本地订单列表（LocalTicketAndRouteOrderAcitivty）读取这里保存的记录，以数字订单号为 orderID
		LocalTicketAndRouteDatabase.getInstance(getApplicationContext()).insertRecord(
				LocalTicketAndRouteDatabase.CATEGORY_TICKET_ROUTE, Long.valueOf(order.getOrderSn()), productName,
				mobile, price, count, total, time);
		// Reached only after the database insert, where Long.valueOf throws if orderSn is missing
		// or not numeric.
		Intent intent = new Intent(this, TicketWebPayActivity.class);
		intent.putExtra("localTicketOrder", order);
		startActivity(intent);
		// Closing the form means Back from the pay page does not return to the order just
		// submitted.
		finish();
	}
}
