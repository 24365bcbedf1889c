/*
 * Shared order flow for single-product pages. initOrderViews fills the layout and count state, and
 * onClickCount keeps the count between 1 and the maximum. onClickCommit checks the phone number
 * and calls the onCommitOrder hook, where a subclass fills xmlOrderBody and calls submitOrder; the
 * reply arrives in onWebServiceCallback under code 1 and opens the next screen. Separately,
 * getAsset and createView fetch the user's assets and build bonus checkboxes, whose selection is
 * written into the same xmlOrderBody that submitOrder sends.
 */
package cn.solderix.android.bjly.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayActivity;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayResultActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlOrderBody;
import cn.solderix.android.bjly.model.XmlUser;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 下单页面基类：获取用户资产，生成可选的红包行；
 * 单品下单页（simple_order_layout：数量、手机号、提交）的共用流程，提交后收费订单去支付页，免费订单去结果页
 */
public class BaseOrderActivity extends BaseActivity {
	/**
	 * Shared by bonus selection and submitOrder. The bonus ID set by a checkbox goes out with the
	 * order, and an empty string means no bonus.
	 */
	protected XmlOrderBody xmlOrderBody = new XmlOrderBody();

	/** 红包列表容器，由子类绑定 */
	protected LinearLayout bonusListView;

	/**
	 * 依次请求账户余额(1)、畅游卡余额(3)、红包列表(4)，结果以请求码 50000 回调
	 */
	protected void getAsset() {
		// Name and user ID come from the "account" preferences and are empty when missing. Each of
		// the three requests gets its own timestamp and a signature over the key, the fixed
		// string, that timestamp and the user name. All three use code 50000 with no dialog and
		// may arrive in any order, so they must be told apart by content. The onWebServiceCallback
		// below ignores code 50000, so a subclass has to handle it in its own override.
		SharedPreferences preference = getSharedPreferences("account", 0);
		String name = preference.getString("name", "");
		String userId = preference.getString("userID", "");
		int[] types = { AssetsInfo.ASSETS_TYPE_ZHYE, AssetsInfo.ASSETS_TYPE_CYK_DETAIL, AssetsInfo.ASSETS_TYPE_BONUS_LIST };
		for (int type : types) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timeStamp);
			String signed = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct201205251650496659000" + timeStamp + name);
			AssetsInfo assets = new AssetsInfo();
			assets.setUserId(userId);
			assets.setUserName(name);
			assets.setInfoType(type);
			String requestXml = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, signed),
					XmlRequestUtil.buildAssetsBody(assets));
			startWebServiceRequest("http://shop.example/api/", "getAssetsInfo",
					"http://shop.example/api/server.php?wsdl", requestXml, false, 50000);
		}
	}

	/**
	 * 红包行：勾选即使用该红包（只能用一个），取消勾选则不用红包
	 */
	protected View createView(final String bonusID, float oriMoney, String endTime) {
		// bonusListView must be set before any row is checked, or the loop below fails. Unchecking
		// the other rows fires their listeners first. Example: with bonus A stored and B then
		// checked, A's listener sees its own ID stored and clears it to "", and B's ID is written
		// after the loop, so only B remains.
		CheckBox bonusView = new CheckBox(this);
		bonusView.setText("红包 ¥" + oriMoney + "  有效期至 " + endTime);
		bonusView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < bonusListView.getChildCount(); i++) {
						View other = bonusListView.getChildAt(i);
						if (other != buttonView && other instanceof CheckBox) {
							((CheckBox) other).setChecked(false);
						}
					}
					xmlOrderBody.setBonusId(bonusID);
				} else if (bonusID.equals(xmlOrderBody.getBonusId())) {
					xmlOrderBody.setBonusId("");
				}
			}
		});
		return bonusView;
	}

	private static final int REQUEST_SUBMIT_ORDER = 1;
	private String mProductName, mMobile, mPriceUnit;
	private float mUnitPrice;
	private int mCount, mMaxCount;

	/**
	 * 单品下单页：显示商品、单价（priceUnit 为"¥"或"金币"）、数量（1 到 maxCount）
	 */
	protected void initOrderViews(String productName, float unitPrice, String priceUnit, int count, int maxCount) {
		// setContentView comes first so findViewById can find the order views. count is shown as
		// given, so the caller should pass a value from 1 to maxCount; the buttons keep it in that
		// range only from then on.
		setContentView(R.layout.simple_order_layout);
		((TextView) findViewById(R.id.title_content)).setText(R.string.cart_order_create_title);
		mProductName = productName;
		mUnitPrice = unitPrice;
		mPriceUnit = priceUnit;
		mCount = count;
		mMaxCount = maxCount;
		((TextView) findViewById(R.id.order_product_name)).setText(productName);
		((TextView) findViewById(R.id.unitPrice)).setText(priceUnit + unitPrice);
		showCount();
	}

	/**
	 * The total is unit price times count as a float, so 35.5 × 2 shows as ¥71.0.
	 */
	private void showCount() {
		((TextView) findViewById(R.id.ticketCount)).setText(String.valueOf(mCount));
		((TextView) findViewById(R.id.total_price)).setText(mPriceUnit + mUnitPrice * mCount);
	}

	public void onClickCount(View v) {
		// At the limits nothing changes: with maxCount 5, add leaves a count of 5 at 5, and
		// subtract leaves a count of 1 at 1. Any other view only refreshes the display.
		if (v.getId() == R.id.ticket_add && mCount < mMaxCount) {
			mCount++;
		} else if (v.getId() == R.id.ticket_substract && mCount > 1) {
			mCount--;
		}
		showCount();
	}

	public void onClickCommit(View v) {
		// onCommitOrder runs only after the trimmed number passes ValidateUtil.isMobile. mMobile
		// is later used for the order number, the user record and the result screen.
		mMobile = ((EditText) findViewById(R.id.mobile)).getText().toString().trim();
		if (!ValidateUtil.isMobile(mMobile)) {
			showToast("抱歉,请填写正确的手机号码");
			return;
		}
		onCommitOrder();
	}

	/**
	 * 由子类填写 xmlOrderBody 中的商品信息后调用 submitOrder
	 */
	protected void onCommitOrder() {
	}

	protected void submitOrder(String nameSpace, String methodName, String url) {
		// One timestamp in seconds feeds the header, the order number (built with the phone) and
		// the signature, which covers the key, the fixed string, the timestamp and the order
		// number. The count, the SMS flag "1" and Constants.HWID are written over whatever the
		// subclass put in xmlOrderBody. The reply comes back under REQUEST_SUBMIT_ORDER, with a
		// waiting dialog shown.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		String orderNo = XmlRequestUtil.createOrderNumber(timeStamp, mMobile);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		String signed = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct201205251650496659000" + timeStamp + orderNo);
		SharedPreferences preference = getSharedPreferences("account", 0);
		XmlUser xmlUser = new XmlUser();
		xmlUser.setMobile(mMobile);
		xmlUser.setAccountName(preference.getString("name", ""));
		xmlUser.setAccountID(preference.getString("userID", ""));
		xmlOrderBody.setXmlUser(xmlUser);
		xmlOrderBody.setOrderId(orderNo);
		xmlOrderBody.setCount(String.valueOf(mCount));
		xmlOrderBody.setIsSendSms("1");
		xmlOrderBody.setPhoneId(Constants.HWID);
		String requestXml = XmlRequestUtil.buildRequestXml(
				XmlRequestUtil.buildXmlHeader(xmlHeader, signed, "updateproduct20120525165049665"),
				XmlRequestUtil.buildOrderBody(xmlOrderBody));
		startWebServiceRequest(nameSpace, methodName, url, requestXml, true, REQUEST_SUBMIT_ORDER);
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		// Other codes, including the asset replies under 50000, are left to subclass overrides.
		if (requestCode != REQUEST_SUBMIT_ORDER) {
			return;
		}
		// On failure the server's errorMsg field is shown and the form stays open.
		if (!XmlRequestUtil.isSuccess(resultXml)) {
			showToast(XmlRequestUtil.getFieldValue(resultXml, "errorMsg"));
			return;
		}
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.orderId = XmlRequestUtil.getFieldValue(resultXml, "orderId");
		orderInfo.productName = mProductName;
		orderInfo.phoneNumber = mMobile;
		// orderAmount arrives in fen. "1500" becomes 15.0 and opens the payment screen, while "0"
		// becomes 0.0 and goes straight to the result screen. A value that is not a number makes
		// Float.valueOf throw. The form is finished so that Back does not return to it.
		orderInfo.orderAmount = Float.valueOf(XmlRequestUtil.getFieldValue(resultXml, "orderAmount")) / 100; // 单位:分
		Intent intent = new Intent(this, orderInfo.orderAmount > 0 ? ShoppingCartPayActivity.class
				: ShoppingCartPayResultActivity.class);
		intent.putExtra("ORDERINFO", orderInfo);
		startActivity(intent);
		finish();
	}
}
