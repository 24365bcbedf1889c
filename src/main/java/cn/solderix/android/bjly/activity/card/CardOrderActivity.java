/*
 * Runs a three-step order flow for buying a card: enter details, commit and pay, then result. The
 * CardInfo passed in as the "CARDINFO" extra supplies the name, unit price and topic ID. The plus
 * and minus buttons change count and redraw the total from price times count. Commit checks the
 * stored login, the mobile number and the name, then builds a signed submitOrderGcard request from
 * the form fields and count. The reply fills mOrderInfo and advances mStep, and resolveStepView
 * then shows the matching layout and progress indicators. count, cardInfo and the trimmed mobile,
 * name and address fields are shared between the click handler, commitOrder and the callback.
 */
package cn.solderix.android.bjly.activity.card;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlOrderBody;
import cn.solderix.android.bjly.model.XmlUser;
import cn.solderix.android.bjly.model.xml.CardInfo;
import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.OrderTicketProgressView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.text.DecimalFormat;

public class CardOrderActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CardOrderActivity";
	private ImageView ticketBack;
	private static final int REQUEST_CODE_LOGIN = 100;
	private static final int REQUEST_SUBMIT_ORDER = 0;
	private LinearLayout mStepOneLayout;
	private LinearLayout mStepTwoLayout;
	private LinearLayout mStepThreeLayout;
	private OrderTicketProgressView mProgressView;
	/**
	 * getFromIntent replaces this instance with the extra, so it becomes null when the extra is
	 * missing.
	 */
	private CardInfo cardInfo = new CardInfo();
	
	//总价格
	private double total;
	//单价格 
	private double price;

	/**
	 * Starts at 1, so the first total shown equals the unit price; only the plus and minus buttons
	 * change it.
	 */
	private int count = 1;

	private EditText receiverMobile;
	// 姓名
	private EditText receiverName;
	// 地址
	private EditText receiverAddress;
	private TextView title;
	private TextView productName;
	private TextView unitPrice;
	private ImageView ticketAdd;
	private ImageView ticketSubstract;
	private TextView ticketCount;
	private TextView ticketDiscount;
	private TextView ticketTotalPrice;
	/**
	 * Filled only by a successful submit reply, and read by resolveStepView at the commit step.
	 */
	private OrderInfo mOrderInfo = new OrderInfo();

	private String address;
	private String mobile;
	private String name;
	private CustomLoadingDialog customLoadingDialog;
	private Button commitOrder;
	private Button payOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardorder_layout);
		// Must run before init, because init reads cardInfo's name and price.
		getFromIntent();
		init();
	}

	public void getFromIntent(){
		cardInfo = (CardInfo) getIntent().getSerializableExtra("CARDINFO");
	}
	
	// 初始化
	public void init() {
		// 进度条
		mProgressView = (OrderTicketProgressView) findViewById(R.id.progress);
		// Three indicators, one for each step layout switched by resolveStepView.
		mProgressView.setInicators(3);

		// 订单详细信息
		mStepOneLayout = (LinearLayout) findViewById(R.id.order_card_step_one_layout);
		mStepTwoLayout = (LinearLayout) findViewById(R.id.order_card_step_two_layout);
		mStepThreeLayout = (LinearLayout) findViewById(R.id.order_card_step_three_layout);
		ticketBack = (ImageView) findViewById(R.id.title_left_button);
		ticketBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardOrderActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.title_content)).setText(R.string.create_order);
		receiverMobile = (EditText) findViewById(R.id.receiver_mobile);
		// On focus the hint is saved in the view's tag and cleared; on losing focus it is put back
		// from the tag. The name and address fields use the same pattern.
		receiverMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});
		receiverName = (EditText) findViewById(R.id.receiver_name);
		receiverName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});
		receiverAddress = (EditText) findViewById(R.id.receiver_address);
		receiverAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});
		customLoadingDialog = new CustomLoadingDialog(this,Constants.LOADING_CONTENTS,true);
		ticketAdd = (ImageView) findViewById(R.id.ticket_add);
		ticketAdd.setOnClickListener(this);
		ticketCount = (TextView) findViewById(R.id.ticketCount);
		if(cardInfo !=null){
			ticketCount.setText(String.valueOf(count));
		}
		ticketSubstract = (ImageView) findViewById(R.id.ticket_substract);
		// Disabled at start because count begins at 1, the lowest value the minus button steps
		// down to in normal use.
		ticketSubstract.setEnabled(false);
		ticketSubstract.setOnClickListener(this);
		productName = (TextView) findViewById(R.id.card_name);
		productName.setText(cardInfo.topicName);
		unitPrice = (TextView) findViewById(R.id.unitPrice);
		ticketTotalPrice = (TextView) findViewById(R.id.total_price);
	    price = cardInfo.price;
		unitPrice.setText("¥" + price);
		// For example, price 50.0 and count 1 give a total of 50.0, shown as "¥50.00"; the "#.00"
		// pattern always prints two decimals and drops the leading zero below one, so 0.5 shows as
		// "¥.50".
		total = price * count;
		ticketTotalPrice.setText("¥" + new DecimalFormat("#.00").format(total));
		commitOrder = (Button) findViewById(R.id.commit_order);
		commitOrder.setOnClickListener(this);
		payOrder = (Button) findViewById(R.id.pay_order);
		payOrder.setOnClickListener(this);
	}

	// 订单进度
	private int mStep = ORDER_TICKET_STEP_ENTER;
	private static final int ORDER_TICKET_STEP_ENTER = 0;
	private static final int ORDER_TICKET_STEP_COMMIT = 1;
	private static final int ORDER_TICKET_STEP_RESULT = 2;

	/**
	 * Each step marks its own indicator with state 2 and the earlier ones with state 1. The commit
	 * step also copies mOrderInfo into the second layout, so it must only be reached after the
	 * callback has filled that object.
	 */
	public void resolveStepView() {
		switch (mStep) {
		case ORDER_TICKET_STEP_ENTER:
			mProgressView.setChildState(0, 2);
			mStepOneLayout.setVisibility(View.VISIBLE);
			mStepTwoLayout.setVisibility(View.GONE);
			mStepThreeLayout.setVisibility(View.GONE);
			break;
		case ORDER_TICKET_STEP_COMMIT:
			mProgressView.setChildState(0, 1);
			mProgressView.setChildState(1, 2);
			mStepOneLayout.setVisibility(View.GONE);
			mStepTwoLayout.setVisibility(View.VISIBLE);
			mStepThreeLayout.setVisibility(View.GONE);
			((TextView) findViewById(R.id.title_content)).setText(R.string.commit_order_and_pay);
			// 设置订单信息
			TextView orderIdText = (TextView) findViewById(R.id.order_id_text);
			orderIdText.setText(mOrderInfo.orderId);
			TextView productNameText = (TextView) findViewById(R.id.order_product_name);
			productNameText.setText(mOrderInfo.productName);
			TextView orderRetailPriceText = (TextView) findViewById(R.id.order_settlement_price);
			orderRetailPriceText.setText("¥" + String.valueOf(mOrderInfo.settlementPrice));
			TextView orderTicketCount = (TextView) findViewById(R.id.order_ticket_count);
			orderTicketCount.setText(String.valueOf(mOrderInfo.orderTickerNumber) + "张");
			TextView orderPhoneText = (TextView) findViewById(R.id.order_phone);
			orderPhoneText.setText(mOrderInfo.phoneNumber);
			TextView orderAmountText = (TextView) findViewById(R.id.order_amount);
			orderAmountText.setText("¥" + String.valueOf(mOrderInfo.orderAmount));
			break;
		case ORDER_TICKET_STEP_RESULT:
			mProgressView.setChildState(0, 1);
			mProgressView.setChildState(1, 1);
			mProgressView.setChildState(2, 2);
			mStepOneLayout.setVisibility(View.GONE);
			mStepTwoLayout.setVisibility(View.GONE);
			mStepThreeLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title_content)).setText(R.string.finish_order);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_substract:
			// Clamped so it never goes below zero; reaching 1 or less disables the minus button,
			// so going from 2 to 1 greys it out.
			--count;
			if (count < 0)
				count = 0;
			if (count <= 1) {
				ticketSubstract.setEnabled(false);
			}
			ticketCount.setText(String.valueOf(count));
			if(cardInfo !=null){
				price = cardInfo.price;
				total = price * count;
				// The value read from "prefGlobalConfigure" is only logged; the total shown stays
				// at price times count.
				float dec = getSharedPreferences("prefGlobalConfigure", 0).getFloat("firstOrderDec", 2.6843546E08F);
				Log.i(TAG, "total price: " + total + ",decrease for first order: " + dec);
				ticketTotalPrice.setText("¥" + new DecimalFormat("#.00").format(total));
			}
			break;
		case R.id.ticket_add:
			 count++;
			ticketCount.setText(String.valueOf(count));
			// Any count above 1 re-enables the minus button.
			if (count > 1) {
				ticketSubstract.setEnabled(true);
			}
			if(cardInfo !=null){
				price = cardInfo.price;
				total = price * count;
				float dec = getSharedPreferences("prefGlobalConfigure", 0).getFloat("firstOrderDec", 2.6843546E08F);
				Log.i(TAG, "total price: " + total + ",decrease for first order: " + dec);
				ticketTotalPrice.setText("¥" + new DecimalFormat("#.00").format(total));
			}
			break;
		case R.id.commit_order:
			SharedPreferences preference = getSharedPreferences("account",0);
			String userName = preference.getString("name", "");
			String userID = preference.getString("userID", "");
			// Without a stored name and ID the login screen is opened for REQUEST_CODE_LOGIN and
			// the commit stops, so the user must tap commit again after logging in.
			if (userName.equals("") || userID.equals("")) {
				Intent i = new Intent(this,StartAccountActivity.class);
				i.putExtra("FROM","RouteOrderActivity");
				startActivityForResult(i, REQUEST_CODE_LOGIN);
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.login_please), 0).show();
				break;
			}
			// The mobile number is checked first and the name second; the address is only trimmed
			// and never validated.
			mobile = receiverMobile.getText().toString().trim();
			if (!ValidateUtil.isMobile(mobile)) {
				showToast("抱歉,请填写正确的手机号码");
				break;
			}
			address = receiverAddress.getText().toString().trim();
			name = receiverName.getText().toString().trim();
			if (!ValidateUtil.isChineseName(name)) {
				showToast("抱歉,请填写正确的姓名");
				break;
			}
			commitOrder();
			break;
		}
	}

	private void commitOrder() {
		if (customLoadingDialog != null) {
			customLoadingDialog.show();
		}
		// Taken in seconds, and the same string is used in the order number, the header and the
		// signature, so all three agree.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		String orderNo = XmlRequestUtil.createOrderNumber(timeStamp, mobile);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// 签名数据：私钥 + aa_clientID + 合作方代码 + 时间戳 + 订单号
		String data = "YOUR_PARTNER_SECRET" + "YOUR_AA_CLIENT_ID"
				+ "9000" + timeStamp + orderNo;
		String signValue = XmlRequestUtil.createSign(data);
		// This call passes the client ID as an extra argument to buildXmlHeader.
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signValue,"YOUR_AA_CLIENT_ID");

		// 添加购买人员信息
		XmlUser xmlUser = new XmlUser();
		xmlUser.setMobile(mobile);
		xmlUser.setName(name);
		xmlUser.setAddress(address);
		SharedPreferences preference = getSharedPreferences("account",0);
		String userName = preference.getString("name", "");
		String userID = preference.getString("userID", "");
		xmlUser.setAccountName(userName);
		xmlUser.setAccountID(userID);

		XmlOrderBody xmlOrderBody = new XmlOrderBody();
		xmlOrderBody.setOrderId(orderNo);
		xmlOrderBody.setCount(String.valueOf(count));
		// 单价由元换算为分
		xmlOrderBody.setSettlementPrice(String.valueOf(Math.round(cardInfo.price * 100)));
		xmlOrderBody.setIsSendSms("1");
		xmlOrderBody.setProductId(String.valueOf(cardInfo.topicId));
		xmlOrderBody.setPayType("1");
		xmlOrderBody.setInDate("");
		xmlOrderBody.setOrderType("gcard");
		xmlOrderBody.setActivityId(String.valueOf(cardInfo.topicId));
		xmlOrderBody.setXmlUser(xmlUser);
		xmlOrderBody.setFeature("");
		String body = XmlRequestUtil.buildOrderBody(xmlOrderBody);

		String requestXml = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.example/api/","submitOrderGcard","http://api.example/api/server.php?wsdl",requestXml,true, REQUEST_SUBMIT_ORDER);
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch (requestCode) {
		case REQUEST_SUBMIT_ORDER:
			// Dismissed before the success check, so the dialog also closes when the request
			// fails.
			customLoadingDialog.dismiss();
			if (!XmlRequestUtil.isSuccess(resultXml)) {
				Toast.makeText(this, "没有找到与您搜索内容相关的信息，请重试", 0).show();
				return;
			}
			mOrderInfo.orderId = XmlRequestUtil.getFieldValue(resultXml,"orderId");
			mOrderInfo.orderTickerNumber = count;
			// The returned settlementPrice is in cents and is divided by 100; for example "1250"
			// gives 12.5, and with count 2 the local orderAmount is 25.0.
			mOrderInfo.settlementPrice = Float.valueOf(XmlRequestUtil.getFieldValue(resultXml,"settlementPrice")) / 100;
			// 用返回的单价在本地计算订单总额
			mOrderInfo.orderAmount = mOrderInfo.settlementPrice * count;
			Log.i(TAG,"calculate locally with returned settlePrice,total is : " + mOrderInfo.orderAmount);
			mOrderInfo.productName = cardInfo.topicName;
			mOrderInfo.phoneNumber = mobile;
			// The first successful submission moves the flow from ORDER_TICKET_STEP_ENTER to
			// ORDER_TICKET_STEP_COMMIT, and the cap stops it from going past
			// ORDER_TICKET_STEP_RESULT.
			if (mStep < 2) {
				mStep++;
			}
			resolveStepView();
			break;
		}
	}
}
