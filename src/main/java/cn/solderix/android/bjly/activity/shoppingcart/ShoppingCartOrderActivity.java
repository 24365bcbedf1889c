/*
 * Drives the checkout screen for items already chosen in the shopping cart: it reads the chosen
 * products from the launching Intent, lists them with their line totals and sums the order price.
 * Placing an order is a two-step exchange with one web service: a click on submit first re-sends
 * the stored account name and password through login(), and only a successful login reply leads
 * through makeOrder() to commitOrder(). Both replies arrive in onWebServiceCallback, routed by
 * request code, which also fills in the balance, card and bonus sections from the reply with code
 * 50000. The checkboxes write their choices into xmlOrderBody, which onCreate points at the same
 * object commitOrder fills and submits.
 */
package cn.solderix.android.bjly.activity.shoppingcart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseOrderActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.ShoppingCartOrderProducts;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlShoppingCartBody;
import cn.solderix.android.bjly.model.XmlUser;
import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

/**
 * ClassName: ShoppingCartOrderActivity
 * ClassFunction: 购物车下单页
 * 
 */
public class ShoppingCartOrderActivity extends BaseOrderActivity implements
		View.OnClickListener {
	
	private static final String TAG = "ShoppingCartOrderActivity";
	/**
	 * 下单请求
	 */
	private static final int REQUEST_SUBMIT_ORDER = 1;
	/**
	 * 登陆请求
	 */
	private static final int REQUEST_LOGIN = 100;
	/**
	 * Balance and card checkboxes and views start out unused; they are shown only when the asset
	 * reply reports a positive amount.
	 */
	private CheckBox cykCheck ,userBalanceCheck ;
	private LinearLayout cykView ,userBalanceView ;
	private TextView cykBalance,userBalance ;

	private LayoutInflater mInflater;
	private LinearLayout mEmptyView;
	
	/**
	 * Comma-separated cart ids of the chosen items, built once in onCreate and sent with the
	 * order.
	 */
	private String orderIdsString;
	
	
	// 默认手机号码
	private String mobileNumber;
	
	private TextView toSettlement;

	// 手机号码输入框
	private EditText mobileText;
	
	ShoppingCartOrderProducts orderProducts;
	
	private ArrayList<ShoppingCartProduct> orderProductList = new ArrayList<ShoppingCartProduct>();
	
	/**
	 * Running sum of retailPrice × number over all chosen products, added up while the rows are
	 * built in initViews.
	 */
	private float orderTotalSettlement;
	

	private EditText receiverName;

	private EditText receiverId;
	
	

	/**
	 * Visitor name and ID number for real-name tickets; read from the inputs on each submit click,
	 * empty otherwise.
	 */
	private String trueNameName = "";
	private String trueNameId = "";

	/**
	 * Request body shared with the superclass field xmlOrderBody (set in onCreate), so checkbox
	 * choices and commitOrder's fields end up in the same object.
	 */
	XmlShoppingCartBody xmlShoppingCartBody = new XmlShoppingCartBody();
	
	
	private LinearLayout trueNameLayout;
	
	private int isTrueName; // 1 是,其他值否
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopping_cart_order_layout);
		// Must run before the list check below, since it replaces orderProductList with the list
		// from the Intent.
		getDataFromIntent();
		mInflater = LayoutInflater.from(this);

		// The views and the id string are built only when there is at least one product;
		// getIdsInCarts and getOrderProductName both rely on a non-empty list.
		if (orderProductList != null && orderProductList.size() > 0) { // 显示主页面
			initViews();
			orderIdsString = getIdsInCarts();
		} 
		getAsset() ;
		// The checkbox listeners call xmlOrderBody only on later user toggles, so pointing it here
		// at xmlShoppingCartBody is early enough for their flags to reach the submitted body.
		xmlOrderBody = xmlShoppingCartBody ;
	} 
	
	private void getDataFromIntent(){
		// Expects a ShoppingCartOrderProducts under the key "ORDER"; the cast and the field access
		// assume it is present.
		orderProducts = (ShoppingCartOrderProducts)getIntent().getSerializableExtra("ORDER"); // 获取购物车的下单数据
		orderProductList = orderProducts.productList;
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		((TextView)findViewById(R.id.action_bar_title)).setText(getTitle());
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		leftLayout.setOnClickListener(this);
		
		mobileText = (EditText)findViewById(R.id.mobile) ; 
		mobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText)v ;
				// Moves the hint into the view's tag while the field has focus and puts it back on
				// blur; the null check covers a blur with no earlier focus.
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else if (textView.getTag() != null) {
					textView.setHint((CharSequence) textView.getTag());
				}
			}
		});
		
		
		// 实名票需填写入园人姓名和身份证号
		trueNameLayout = (LinearLayout)findViewById(R.id.real_name_layout) ;
		receiverName = (EditText)findViewById(R.id.receiver_name) ;
		receiverId = (EditText)findViewById(R.id.receiver_id_card) ;
		hasTrueNameProduct() ;
		// The real-name inputs are shown only if at least one product needs them, as decided by
		// hasTrueNameProduct just above.
		trueNameLayout.setVisibility(isTrueName == 1 ? View.VISIBLE : View.GONE) ;
		
		toSettlement = (TextView)findViewById(R.id.commit_order) ; // 提交订单
		toSettlement.setOnClickListener(this);
		mEmptyView = (LinearLayout) findViewById(R.id.shopping_art_empty_view);
		
		LinearLayout ticketContainer = (LinearLayout)findViewById(R.id.ticket_container) ;
		for (ShoppingCartProduct product : orderProductList) {
			View view = mInflater.inflate(R.layout.shoppingcart_order_item_layout, null);
			TextView tickerNameView = (TextView)view.findViewById(R.id.ticket_title) ;
			TextView tickerCountView = (TextView)view.findViewById(R.id.ticket_number) ;
			TextView tickerTotalView = (TextView)view.findViewById(R.id.ticket_total_settlement) ;
			tickerNameView.setText(product.productName) ;
			tickerCountView.setText("共" + String.valueOf(product.number) + "张");
			// Example: retailPrice 12.5 and number 2 give 25.0, shown as "￥25.0" and added to
			// orderTotalSettlement.
			float totalSettlement = product.retailPrice * product.number ;
			tickerTotalView.setText("￥" + String.valueOf(totalSettlement));
			orderTotalSettlement += totalSettlement;
			ticketContainer.addView(view) ;
		}
		
		//3种营销方式的逻辑处理
		bonusListView = (LinearLayout)findViewById(R.id.bonus_list) ;
		
		cykView = (LinearLayout)findViewById(R.id.cyk) ;
		cykBalance = (TextView)findViewById(R.id.CYK_balance) ;
		cykCheck = (CheckBox)findViewById(R.id.CYK_check) ;
		// Checked sends "1", unchecked "0" as the card-money flag of the order body.
		cykCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					xmlOrderBody.setUseCardMoney("1") ;
				}else {
					xmlOrderBody.setUseCardMoney("0") ;
				}
			}
		});  
		userBalanceView = (LinearLayout)findViewById(R.id.user_balance_view) ;
		userBalance = (TextView)findViewById(R.id.user_balance) ;
		userBalanceCheck = (CheckBox)findViewById(R.id.user_balance_check) ;
		// Same "1"/"0" convention, for the user-money flag.
		userBalanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					xmlOrderBody.setUseUserMoney("1") ;
				}else {
					xmlOrderBody.setUseUserMoney("0") ;
				}
			}
		});
		
		
		
	} 
	
	
	
	
	/**
	 * 获取购物车中选中items id 以逗号分格
	 * @return
	 */
	private String getIdsInCarts(){
		int length = orderProductList.size() ;
		StringBuffer sb = new StringBuffer() ;
		for (int i = 0; i < length; i++) {
			ShoppingCartProduct product = orderProductList.get(i);
			sb.append(product.idInCart) ;
			sb.append(",") ;
		}
		// Example: ids 7 and 9 build "7,9," and removing the last comma gives "7,9". With an empty
		// list lastIndexOf gives -1, so this needs at least one product.
		int location = sb.lastIndexOf(",") ;
		sb.deleteCharAt(location) ;	//去掉最后一个逗号
		return sb.toString() ;
	}
	
	
	/**
	 * 获取购物车订单商品名称
	 * @return
	 */
	private String getOrderProductName(){
		// Reads item 0 without a size check, so the list must be non-empty. One product yields its
		// name; two or more yield the first name plus "...", e.g. "A...".
		int length = orderProductList.size() ;
		StringBuffer sb = new StringBuffer() ;
		ShoppingCartProduct product = orderProductList.get(0) ;
		if (length > 1) {
			sb.append(product.productName) ;
			sb.append("...") ;
		}
		if (length == 1) {
			sb.append(product.productName) ;
		}
		String productName = sb.toString() ;
		return productName ;
	}
	
	/**
	 * 购物车中是否有实名票 1 是
	 */
	private void hasTrueNameProduct(){
		int length = orderProductList.size() ;
		for (int i = 0; i < length; i++) {
			ShoppingCartProduct product = orderProductList.get(i);
			// Stops at the first real-name product; isTrueName is 0 only if none has isTrue equal
			// to 1.
			if (product.isTrue == 1) {
				isTrueName = 1 ;
				return ;
			}
		}
		isTrueName = 0 ;
	}
	
	/**
	 * Runs after a successful login reply; if the stored name or userID has been cleared in the
	 * meantime, it quietly submits nothing.
	 */
	private void makeOrder(){
		SharedPreferences preference = getSharedPreferences("account", 0) ;
		String name = preference.getString("name", "") ;
		String userId = preference.getString("userID", "") ;
		if (name.equals("") || userId.equals("")) {
			return ;
		}
		commitOrder() ;
	}
	
	
	/**
	 * 提交订单
	 */
	private void commitOrder() {
		// The same seconds-based timestamp feeds the header, the order number and the signed text,
		// so it is computed once here and reused.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000) ;
		String orderNo = XmlRequestUtil.createOrderNumber(timeStamp, mobileNumber) ;
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);

		// The signed text joins the key, a fixed message string, the timestamp and the new order
		// number in this order; changing any part changes the sign.
		String signed = XmlRequestUtil.createSign("YOUR_SIGN_KEY"
				+ "updateproduct201205251650496659000" + timeStamp + orderNo);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed,
				"updateproduct20120525165049665");

		XmlUser xmlUser = new XmlUser();
		xmlUser.setMobile(mobileNumber);
		SharedPreferences preference = getSharedPreferences("account",
				0); // 如果账号未登陆，则 accountName,accountId为空
		String accountName = preference.getString("name", "");
		String accountId = preference.getString("userID", "");
		xmlUser.setAccountName(accountName);
		xmlUser.setAccountID(accountId);
		
		// Both stay empty strings unless the user filled the real-name inputs before the last
		// submit click.
		xmlUser.setName(trueNameName); // 实名票限定的入园人 姓名
		xmlUser.setIdCard(trueNameId); // 实名票限定的入园人票面信息

		xmlShoppingCartBody.setXmlUser(xmlUser);
		xmlShoppingCartBody.setOrderId(orderNo);
		// Sent as the client-side sum from initViews; the amount used afterwards comes from the
		// server reply.
		xmlShoppingCartBody.setTotalPrice(String.valueOf(orderTotalSettlement));
		xmlShoppingCartBody.setIsSendSms("1");
		xmlShoppingCartBody.setIdInCart(orderIdsString);
		xmlShoppingCartBody.setPhoneId(Constants.HWID) ;
		xmlShoppingCartBody.setOrderType("") ;
		xmlShoppingCartBody.setActivityId("") ; 

		String body = XmlRequestUtil.buildShoppingCartOrderBody(xmlShoppingCartBody) ;
		String requestXml = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://shop.example/api/", "cartSubmitOrder",
				"http://shop.example/api/server.php?wsdl", requestXml, true, REQUEST_SUBMIT_ORDER);
	}
	
	
	

	@Override
	public void onClick(View v) {
		// A click on submit leads to login() only when a name and userID are stored, the mobile
		// number passes ValidateUtil.isMobile and, for real-name orders, both visitor fields are
		// filled.
		switch (v.getId()) {
		case R.id.commit_order:
			SharedPreferences preferences = getSharedPreferences("account",
					0);
			String name = preferences.getString("name", "");
			String userId = preferences.getString("userID", "");
			if (!name.equals("") && !userId.equals("")) { // 已经登录，去登录请求下单
				// Saved in the field because commitOrder uses it for the order number and the
				// submit reply copies it into OrderInfo.
				mobileNumber = mobileText.getText().toString().trim() ;
				Log.d(TAG, "onclick") ;
				if (ValidateUtil.isMobile(mobileNumber)) { //手机号
					trueNameName = receiverName.getText().toString().trim() ;
					trueNameId = receiverId.getText().toString().trim() ;
					if (isTrueName == 1 && (trueNameName.equals("") || trueNameId.equals(""))) {
						showToast("抱歉,请填写实名票游客的姓名和身份证号码") ;
						return ;
					}
					// Does not submit directly; the order goes out only after the REQUEST_LOGIN
					// reply reports success.
					login() ;
				} else { //不是手机号，提示
					showToast("抱歉,请填写正确的手机号码") ;
					return ;
				}
			} else { // 未登录，跳转登陆页面
				// "FROM" = "ORDER" tells the account screen where the user came from.
				Intent intent = new Intent(this, StartAccountActivity.class) ;
				intent.putExtra("FROM", "ORDER") ;
				startActivity(intent) ;
			}
			break;
		case R.id.action_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch (requestCode) {
		case REQUEST_SUBMIT_ORDER:
			if (XmlRequestUtil.isSuccess(resultXml)) {
				OrderInfo orderInfo = new OrderInfo() ;
				orderInfo.orderId = XmlRequestUtil.getFieldValue(resultXml, "orderId") ;
				orderInfo.productName = getOrderProductName() ;
				orderInfo.phoneNumber = mobileNumber ;
				// The server amount is in fen and is divided by 100, e.g. "1500" becomes 15.0.
				orderInfo.orderAmount = Float.valueOf(XmlRequestUtil.getFieldValue(resultXml, "orderAmount")) / 100 ; // 金额,单位:分
				// A positive amount opens the payment screen, zero or less goes straight to the
				// result screen; either way this screen then finishes.
				if (orderInfo.orderAmount > 0) { // 收费，跳转到支付页
					Intent intent = new Intent(this, ShoppingCartPayActivity.class) ;
					intent.putExtra("ORDERINFO", orderInfo) ;
					startActivity(intent) ;		
				} else if (orderInfo.orderAmount <= 0) { // 免费
					Intent intent = new Intent(this, ShoppingCartPayResultActivity.class) ;
					intent.putExtra("ORDERINFO", orderInfo) ;
					startActivity(intent) ;	
					
				}
				finish() ; 
			} else {
				// On failure the screen stays open and shows the server's errorMsg text.
				String errorMsg = XmlRequestUtil.getFieldValue(resultXml, "errorMsg"); // 其他错误信息
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
			break;

		case REQUEST_LOGIN: // 登陆请求
			// Success continues the chain through makeOrder to commitOrder.
			if (XmlRequestUtil.isSuccess(resultXml)) { // 登陆成功 ,去请求下单 
				makeOrder() ;
			} else { // 账号未登陆，跳转登陆页面
				String errMsg = XmlRequestUtil.getFieldValue(resultXml, "errorMsg");
				showToast(errMsg);
				SharedPreferences preference = getSharedPreferences("account",
						0);
				// A failed login clears the stored name, userID and password, so the next submit
				// click goes to the account screen instead of retrying.
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("name", "");
				edit.putString("userID", "");
				edit.putString("password", "");
				edit.commit();

				Intent intent = new Intent(this, StartAccountActivity.class) ;
				intent.putExtra("FROM", "ORDER") ;
				startActivity(intent) ;
			} 	
            break;
            
            
            // Handles the asset reply; only the first parsed entry is used, and its infoType picks
            // which section it fills.
            case 50000 : //获取用户资产
               XmlParser parser = new GetAssetsXmlParser(); 
               parser.parse(resultXml);
               XmlResult xmlResult = parser.getResult();
				if (!xmlResult.isSuccess) {
					showToast(getString(R.string.event_get_detail_error)) ;
					return ;
				}
				ArrayList<Object> asstesInfoList = parser.getData();
				// An empty result leaves all asset sections hidden.
				if (asstesInfoList.size() <= 0) { // 未获取到数据
					return ;
				}
				UserAssetsInfo assetsInfo = (UserAssetsInfo)asstesInfoList.get(0) ; // 只有一条
				switch (assetsInfo.mBaseInfo.infoType) {
				case 1: // 账户余额
					// The balance row appears only for an amount above zero; total is parsed as a
					// float here and shown as received.
					if (Float.valueOf(assetsInfo.mBaseInfo.total) > 0.0) {
						userBalanceView.setVisibility(View.VISIBLE) ;
						userBalance.setText("¥" + assetsInfo.mBaseInfo.total) ;
					}
					break;
				case 3: // 畅游卡余额
					if (Float.valueOf(assetsInfo.mBaseInfo.total) > 0.0) {
						cykView.setVisibility(View.VISIBLE) ;
						cykBalance.setText("¥" + assetsInfo.mBaseInfo.total) ;
					}
					break;
				// The bonus list is shown for this type, and only entries with status "0" get a
				// row added.
				case 4: // 红包列表
					bonusListView.setVisibility(View.VISIBLE) ;
					for (int i = 0; i < assetsInfo.mAssetsDetailList.size(); i++) {
						UserAssetsInfo.BonusListDetail bonusDetail = (UserAssetsInfo.BonusListDetail)assetsInfo.mAssetsDetailList.get(i) ;
						if (bonusDetail.status.equals("0")) { // 未使用
							bonusListView.addView(createView(bonusDetail.bonusID,bonusDetail.oriMoney,bonusDetail.endTime)) ; 
						}
					}
					break;
				default:
					break;
				}
			break;
		}

	}
	
	
	/**
	 * 用户登陆信息验证
	 */
	private void login() {
		// Reuses the stored name and password; the sign covers the key, the fixed message string,
		// the timestamp and the account name.
		SharedPreferences preferences = getSharedPreferences("account",
				0);
		String name = preferences.getString("name", "");
		String pwd = preferences.getString("password", "");
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");

		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);

		String signed = XmlRequestUtil.createSign("YOUR_SIGN_KEY"
				+ "updateproduct201205251650496659000" + timeStamp + name);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);

		Account account = new Account();
		account.setName(name);
		account.setPassword(pwd);
		account.setType(1);

		String body = XmlRequestUtil.buildAccountBody(account);

		String param = XmlRequestUtil.buildRequestXml(header, body);
		// The last argument tags the reply so onWebServiceCallback routes it to the REQUEST_LOGIN
		// branch.
		startWebServiceRequest("http://shop.example/api/", "userLogin",
				"http://shop.example/api/server.php?wsdl", param, false, REQUEST_LOGIN);
	}




}
