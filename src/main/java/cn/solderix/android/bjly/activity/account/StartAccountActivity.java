/*
 * Shows the account screen, switching between a login form and a logged-in panel depending on
 * whether a non-empty name is stored in the "account" preferences. Logging in sends a signed XML
 * request through startWebServiceRequest. Every reply comes back to onWebServiceCallback keyed by
 * its request code, and a successful login saves the credentials, refreshes the views and starts
 * follow-up queries for user info and first-order status. Each request header carries partner
 * code, proxy id, message id, timestamp and a signature over those plus one request-specific
 * value, and XmlRequestUtil.buildRequestXml joins it with a body. The name and userID fields are
 * shared by all builders and are reloaded from preferences by isLogedIn.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.bonus.BonusMainActivity;
import cn.solderix.android.bjly.activity.card.CardManagerActivity;
import cn.solderix.android.bjly.activity.favorite.FavoriteListActivity;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageMainActivity;
import cn.solderix.android.bjly.activity.remoteorder.AccomodationOrderAcitivty;
import cn.solderix.android.bjly.activity.remoteorder.RemoteTicketAndRouteOrderAcitivty;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.FirstOrderInfo;
import cn.solderix.android.bjly.model.PromotionPackageListRequest;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AccountInfo;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.IsFirstOrderInfo;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.AccountInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.FirstOrderInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.PromotionPackageListXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Relies on BaseActivity handing each web-service reply to onWebServiceCallback together with the
 * request code that was passed to startWebServiceRequest.
 */
public class StartAccountActivity extends BaseActivity {

	private static final String TAG = "StartAccountActivity";

	/**
	 * Request codes passed to startWebServiceRequest and switched on in onWebServiceCallback to
	 * tell replies apart, so each value must stay distinct.
	 */
	private static final int REQUEST_LOGIN = 100;
	private static final int REQUEST_USER_INFO = 101;
	private static final int QUERY_FIRST_ORDER_INFO = 102;
	private static final int REQUEST_PROMOTION_PACKAGELIST = 103;
	private static final int REQUEST_GET_ASSETS_INFO = 104;

	private LinearLayout actionBarLeftLayout;
	private Button btnLogIn;
	private TextView btnForgetPassword;

	private View verifiedAccountView;
	private TextView mAccountNameView;
	private TextView mChangyoubiView;
	private ProgressBar mChangyoubiProgressView;
	private TextView mBalanceView;
	private ProgressBar mBalanceProgressView;
	private View unverifiedAccountView;
	private View mRegister;
	private EditText nameEditor;
	private EditText passwordEditor;

	/**
	 * Hold the values last typed at login; isLogedIn also overwrites name with the stored account
	 * name, so after any view refresh it reflects preferences rather than the editor.
	 */
	private String name = "";
	private String password = "";

	/**
	 * Kept as text from the login reply or preferences; the body builders parse it to an int and
	 * leave the id unset when parsing fails.
	 */
	private String userID = "";

	/**
	 * Set from the "FROM" extra; when either flag is true, a successful login finishes this screen
	 * and returns to the caller.
	 */
	private boolean mFromShake = false;
	private boolean mFromOrder = false;
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		getDataFromIntent();

		// Views must be bound here because onResume, which runs after onCreate, calls freshViews,
		// and freshViews touches them.
		initViews();
	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		switch(requestCode) {
		case REQUEST_LOGIN: {

			// On failure the server's errorMsg field is shown in an alert together with the
			// login-failure string, and nothing is saved.
			if (!XmlRequestUtil.isSuccess(resultJson)) {
				String errMsg = XmlRequestUtil.getFieldValue(resultJson, "errorMsg");
				Common.showSimpleAlert(this, errMsg, getString(R.string.account_login_fail));
				break;
			}
			// userID must be set before saveUserInfo so it gets persisted; freshViews then reads
			// the saved name back through isLogedIn, so saving first is what makes the logged-in
			// panel appear.
			userID = XmlRequestUtil.getFieldValue(resultJson, "userId");
			String give = XmlRequestUtil.getFieldValue(resultJson, "give");
			if(!TextUtils.isEmpty(give)) showToast(give);
			saveUserInfo();
			freshViews();
			// When logged in, freshViews has already started one user-info request, so this call
			// issues a second one with the same code.
			submitToGetUserInfo();
			submitToGetFirstOrderInfo();

			// Both flags end the screen after the follow-up requests have been started; their
			// replies are still routed to onWebServiceCallback only while the activity receives
			// them.
			if (mFromShake == true) {
				finish();
			}
			if (mFromOrder == true) {
				finish();
			}
			break;
		}
		case REQUEST_USER_INFO: {
			XmlParser parser = new AccountInfoXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			// Only on success are the coin and balance values shown and their spinners hidden; on
			// failure the spinners stay visible. The first data element is assumed to be present,
			// and a userMoney of 12.5 displays as "￥12.5".
			if (result.isSuccess) {
				AccountInfo accountInfo=(AccountInfo) parser.getData().get(0);
				mChangyoubiView.setText(String.valueOf(accountInfo.coin));
				mChangyoubiView.setVisibility(View.VISIBLE);
				mChangyoubiProgressView.setVisibility(View.GONE);
				mBalanceView.setVisibility(View.VISIBLE);
				mBalanceView.setText("￥" + String.valueOf(accountInfo.userMoney));
				mBalanceProgressView.setVisibility(View.GONE);
			}
			break;
		}
		case QUERY_FIRST_ORDER_INFO: {
			FirstOrderInfoXmlParser firstOrderParser = new FirstOrderInfoXmlParser();
			firstOrderParser.parse(resultJson);
			XmlResult res = firstOrderParser.getResult();
			if (res.isSuccess) {
				IsFirstOrderInfo info = (IsFirstOrderInfo) firstOrderParser.getData().get(0);
				// Stores the flag so other screens can read first-order status from preferences.
				saveFirstOrderInfo(info.isFirstOrder);
			}
			break;
		}
		case REQUEST_PROMOTION_PACKAGELIST: {
			XmlParser parser = new PromotionPackageListXmlParser();
			parser.parse(resultJson);

			XmlResult result = parser.getResult();
			if (!result.isSuccess) {
				showToast(getString(R.string.event_get_detail_error));
				break;
			}
			ArrayList<Object> data = parser.getData();
			// Only the first package is passed, as the serializable "DATA" extra; an empty list
			// opens nothing.
			if (data.size() > 0) {
				Intent intent = new Intent(this, PromotionPackageMainActivity.class);
				intent.putExtra("DATA", (Serializable) data.get(0));
				startActivity(intent);
			}
			break;
		}
		case REQUEST_GET_ASSETS_INFO: {
			XmlParser parser = new GetAssetsXmlParser();

			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			if (!result.isSuccess) {
				showToast(getString(R.string.event_get_detail_error));
				break;
			}
			ArrayList<Object> data = parser.getData();
			if (data.size() > 0) {
				UserAssetsInfo xassetsInfo = (UserAssetsInfo) data.get(0);
				UserAssetsInfo.BaseInfo assetsBaseInfo = xassetsInfo.mBaseInfo;
				// Only infoType 4 opens a screen; any other type is ignored without feedback.
				switch(assetsBaseInfo.infoType) {
				// bonus info
				case 4: {
					Intent intent = new Intent(this, BonusMainActivity.class);
					intent.putExtra("DATA", xassetsInfo);
					startActivity(intent);
					break;
				}
				}
			}
			break;
		}
		}
	}

	/**
	 * commit writes synchronously, so the isLogedIn call inside freshViews right after sees the
	 * new name and userID. The password editor is cleared, but the typed password is still stored.
	 */
	private void saveUserInfo() {
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("name", name);
		edit.putString("userID", userID);
		edit.putString("password", password);
		edit.commit();

		passwordEditor.setText("");
	}

	/**
	 * Normalises the flag: 1 is stored as 1, and any other value, for example 2 or -1, is stored
	 * as 0.
	 */
	private void saveFirstOrderInfo(int first) {
		SharedPreferences prefFirstOrder = getSharedPreferences(
			"prefFirstOrder", MODE_PRIVATE);

		SharedPreferences.Editor edit = prefFirstOrder.edit();
		if (first == 1) {
			edit.putInt("isFirstOrder", 1);
		} else {
			edit.putInt("isFirstOrder", 0);
		}
		edit.commit();
	}

	/**
	 * A null or unrecognised "FROM" value leaves both flags false. The two shake sources set
	 * mFromShake, and the listed detail and order screens, plus "ORDER", set mFromOrder.
	 */
	private void getDataFromIntent() {
		String from = getIntent().getStringExtra("FROM");
		if (from != null && from.equals("ShakeMainActivity")) {
			mFromShake = true;
		} else if (from != null && from.equals("ShakeFragment")) {
			mFromShake = true;
		} else if (from != null && from.equals("TicketDetailActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("ProductDetailActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("TicketOrderActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("RouteOrderActivity")) {
			mFromOrder = true;
		} else if (from != null
			&& from.equals("ScenicSpotsDetailWebViewActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("RouteDetailActivity")) {
			mFromOrder = true;
		} else if (from != null
			&& from.equals("PromotionPackageActivity")) {
			mFromOrder = true;
		} else if (from != null
			&& from.equals("AccommodationDetailActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("EventMainActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("EventOrderActivity")) {
			mFromOrder = true;
		} else if (from != null
			&& from.equals("CommentListActivity")) {
			mFromOrder = true;
		} else if (from != null
			&& from.equals("PromotionPackageActivity")) {
			mFromOrder = true;
		} else if (from != null && from.equals("ORDER")) {
			mFromOrder = true;
		}
	}

	/**
	 * The action bar's right button doubles as the forgot-password or change-password entry;
	 * freshViews sets its text.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.action_bar_title)).setText(getTitle());
		actionBarLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartAccountActivity.this.finish();
			}
		});

		// Exactly one of these two panels is visible at a time, toggled by freshViews.
		verifiedAccountView = findViewById(R.id.account_verified);
		unverifiedAccountView = findViewById(R.id.account_unverified);

		btnLogIn = (Button) findViewById(R.id.btn_login);
		btnLogIn.setOnClickListener(mLogInClickListener);

		btnForgetPassword = (TextView) findViewById(R.id.action_bar_button);
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleRightButtonClick();
			}
		});

		nameEditor = (EditText) findViewById(R.id.name_editor);
		nameEditor.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);

		passwordEditor = (EditText) findViewById(R.id.password_editor);
		passwordEditor.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);

		mRegister = findViewById(R.id.register);
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StartAccountActivity.this, AccountRegisterActivity.class);
				startActivity(intent);
			}
		});

		mAccountNameView = (TextView) findViewById(R.id.account_name);
		mChangyoubiView = (TextView) findViewById(R.id.account_changyoubi);
		mChangyoubiProgressView = (ProgressBar) findViewById(R.id.account_changyoubi_progress);
		mBalanceView = (TextView) findViewById(R.id.account_balance);
		mBalanceProgressView = (ProgressBar) findViewById(R.id.account_balance_progress);
	}

	/**
	 * The destination is chosen at click time by isLogedIn, which also reloads name and userID
	 * from preferences.
	 */
	public void onTitleRightButtonClick() {
		// 右上角按钮: “修改密码” 或 “忘记密码”
		Intent intent = new Intent();
		if (isLogedIn()) {
			// 用户已经登录了, 去修改密码页面
			intent.setClass(this, AccountChangePasswordActivity.class);
		} else {
			// 用户还没有登录, 去找回密码页面
			intent.setClass(this, AccountGetbackPasswordActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Called from onResume, after login success and after logout. The coin and balance views are
	 * not reset to spinners here, so they keep their last values until a new user-info reply
	 * arrives.
	 */
	private void freshViews() {
		if (isLogedIn()) {
			// loged in
			verifiedAccountView.setVisibility(View.VISIBLE);
			unverifiedAccountView.setVisibility(View.GONE);
			btnForgetPassword.setText(R.string.account_change_password);

			mAccountNameView.setText(name);

			submitToGetUserInfo();
		} else {
			// not logged in
			verifiedAccountView.setVisibility(View.GONE);
			unverifiedAccountView.setVisibility(View.VISIBLE);
			btnForgetPassword.setText(R.string.account_forget_password);
		}
	}

	/**
	 * Side effect: name becomes the stored name, or "" if none is stored, and userID becomes the
	 * stored id, keeping the current value only when the key is absent. The user counts as logged
	 * in exactly when the stored name is non-empty; after logout this returns false and leaves
	 * name as "".
	 */
	private boolean isLogedIn() {
		boolean logedIn = false;
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		name = preference.getString("name", "");
		userID = preference.getString("userID", userID);
		if (!name.equals("")) {
			logedIn = true;
		}
		return logedIn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads preferences on every resume, so coming back from any screen started here
		// refreshes the panel and, when logged in, refetches coin and balance.
		freshViews();
	}

	private View.OnClickListener mLogInClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			login();
		}
	};

	/**
	 * Signs the fixed key, message id, partner code, timestamp in seconds and the name editor
	 * text, concatenated in that order. login copies the same editor text into name first, so the
	 * signed name matches the body.
	 */
	private String buildLoginHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
		xmlHeader.setTimeStamp(timestamp);

		// sign
		String signed = XmlRequestUtil
			.createSign("YOUR_APP_KEY" + "updateproduct20120525165049665"
				+ "9000" + timestamp
				+ nameEditor.getText().toString());
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
		return header;
	}

	/**
	 * Reads the name and password fields rather than the editors, so login must assign them before
	 * calling this.
	 */
	private String buildLoginBody() {
		Account account = new Account();
		account.setName(name);
		account.setPassword(password);
		account.setType(1);
		return XmlRequestUtil.buildAccountBody(account);
	}

	/**
	 * Order matters: the fields are captured from the editors, then the header and body are built
	 * from them, then both are wrapped and sent. The reply arrives under REQUEST_LOGIN.
	 */
	private void login() {
		name = nameEditor.getText().toString();
		password = passwordEditor.getText().toString();

		// build header
		String header = buildLoginHeader();

		// build request param: body
		String body = buildLoginBody();

		String param = XmlRequestUtil.buildRequestXml(header, body);

		startWebServiceRequest("http://api.example/api/", "userLogin",
			"http://api.example/api/server.php?wsdl", param, true, REQUEST_LOGIN);
	}

	public void onClickMyMallOrder(View v) {
		Intent i = new Intent(this, RemoteTicketAndRouteOrderAcitivty.class);
		startActivity(i);
	}

	public void onClickMyAccomodationOrder(View v) {
		Intent i = new Intent(this, AccomodationOrderAcitivty.class);
		startActivity(i);
	}

	public void onClickMyPrize(View v) {
		Intent intent = new Intent(this, UserPrizeListActivity.class);
		startActivity(intent);
	}

	public void onClickCart(View v) {
		Intent i = new Intent(this, ShoppingCartActivity.class);
		startActivity(i);
	}

	public void onClickPromotionPackage(View v) {
		// Always requests page 1; the reply opens the first package found, if any.
		buildPromotionPackageList(1);
	}

	public void onClickCard(View v) {
		Intent i = new Intent(this, CardManagerActivity.class);
		startActivity(i);
	}

	public void onClickMyFavorite(View v) {
		Intent i = new Intent(this, FavoriteListActivity.class);
		startActivity(i);
	}

	/**
	 * Logs out by overwriting the keys with empty strings rather than removing them, so isLogedIn
	 * later reads userID as "" instead of falling back to the in-memory value.
	 */
	public void onClickLogout(View v) {
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("name", "");
		edit.putString("userID", "");
		edit.putString("password", "");
		edit.commit();
		freshViews();
	}

	public void onClickCoin(View v) {
		Intent intent = new Intent(this, CarefreeCoin.class);
		startActivity(intent);
	}

	public void onClickBalance(View v) {
		Intent intent = new Intent(this, BalanceActivity.class);
		startActivity(intent);
	}

	/**
	 * The signature ends with the name field, which isLogedIn has just reloaded when this is
	 * reached through freshViews.
	 */
	private String buildUserInfoHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
		xmlHeader.setTimeStamp(timestamp);

		// sign
		String signed = XmlRequestUtil
			.createSign("YOUR_APP_KEY" + "updateproduct20120525165049665"
				+ "9000" + timestamp + name);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
		return header;
	}

	/**
	 * Integer.valueOf throws on "" or non-numeric text; the exception is swallowed and the Account
	 * keeps whatever default its userID has, for example right after logout.
	 */
	private String buildUserInfoBody() {
		Account account = new Account();
		account.setName(name);
		try {
			account.setUserID(Integer.valueOf(userID));
		} catch(Exception e) {}
		account.setType(1);
		return XmlRequestUtil.buildAccountBody(account);
	}

	public void submitToGetUserInfo() {

		// build header
		String header = buildUserInfoHeader();

		// build request param: body
		String body = buildUserInfoBody();

		String param = XmlRequestUtil.buildRequestXml(header, body);

		startWebServiceRequest("http://api.example/api/", "getUserInfo",
			"http://api.example/api/server.php?wsdl", param, false, REQUEST_USER_INFO);
	}

	/**
	 * Unlike the user-info header, this signature ends with userID instead of the name.
	 */
	private String buildFirstOrderInfoHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
		xmlHeader.setTimeStamp(timestamp);

		// sign
		String signed = XmlRequestUtil
			.createSign("YOUR_APP_KEY" + "updateproduct20120525165049665"
				+ "9000" + timestamp + userID);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
		return header;
	}

	/**
	 * OS type 0, the device id from Constants.HWID and the OS release string describe the device
	 * to the server.
	 */
	private String buildFirstOrderInfoBody() {
		FirstOrderInfo firstOrderInfo = new FirstOrderInfo();
		firstOrderInfo.setName(name);
		try {
			firstOrderInfo.setUserID(Integer.valueOf(userID));
		} catch(Exception e) {}
		firstOrderInfo.setOSType(0);
		firstOrderInfo.setPhoneID(Constants.HWID);
		firstOrderInfo.setOSVersion(Build.VERSION.RELEASE);
		return XmlRequestUtil.buildFirstOrderInfoBody(firstOrderInfo);
	}

	public void submitToGetFirstOrderInfo() {

		// build header
		String header = buildFirstOrderInfoHeader();
		// build request param: body
		String body = buildFirstOrderInfoBody();
		String param = XmlRequestUtil.buildRequestXml(header, body);

		startWebServiceRequest("http://api.example/api/",
			"userIsFreshman", "http://api.example/api/server.php?wsdl", param,
			false, QUERY_FIRST_ORDER_INFO);
	}

	private String buildPromotionPackageListHeader(int pageNo) {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		// Uses milliseconds, unlike the login, user-info and first-order headers, which divide by
		// 1000; the same value is both sent and signed, so each request stays self-consistent.
		String timestamp = String.valueOf(System.currentTimeMillis());
		xmlHeader.setTimeStamp(timestamp);

		//sign

		String signed = XmlRequestUtil
			.createSign("YOUR_APP_KEY" + "updateproduct20120525165049665"
				+ "9000" + timestamp + pageNo);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
		return header;
	}

	private String buildPromotionPackageListBody(int pageNo) {
		PromotionPackageListRequest promotionPackageListRequest = new PromotionPackageListRequest();
		promotionPackageListRequest.setPageNo(pageNo);

		return XmlRequestUtil
			.buildPromotionPackageList(promotionPackageListRequest);
	}

	private void buildPromotionPackageList(int pageNo) {
		String header = buildPromotionPackageListHeader(pageNo);
		String body = buildPromotionPackageListBody(pageNo);
		String param = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.example/api/",
			"promotionPackageList", "http://api.example/api/server.php?wsdl",
			param, true, REQUEST_PROMOTION_PACKAGELIST);
	}

	private String buildGetAssetsInfoHeader(){
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timestamp = String.valueOf(System.currentTimeMillis());
		xmlHeader.setTimeStamp(timestamp);

		//sign
		String signed = XmlRequestUtil
			.createSign("YOUR_APP_KEY" + "updateproduct20120525165049665"
				+ "9000"
				+ timestamp + name);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
		return header;
	}

	/**
	 * The bonus id is attached only when type is 5; for any other type it is dropped.
	 */
	private String buildGetAssetsInfoBody(int type, String bonusId) {
		AssetsInfo assets = new AssetsInfo();
		assets.setUserName(name);
		assets.setUserId(userID);
		assets.setPageNo(1);
		assets.setInfoType(type);
		// only the used-bonus detail request carries a bonus id
		if(type == 5) {
			assets.setBonusId(bonusId);
		}

		return XmlRequestUtil.buildAssetsBody(assets);
	}

	/**
	 * The int bonusId is turned into text before the body is built. The reply is handled under
	 * REQUEST_GET_ASSETS_INFO, which opens the bonus screen only for infoType 4.
	 */
	public void buildGetAssetsInfo(int type, int bonusId) {
		Log.d(TAG, "[testGetAssetsInfo]");

		String header = buildGetAssetsInfoHeader();
		String body = buildGetAssetsInfoBody(type, String.valueOf(bonusId));
		String param = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.example/api/",
			"getAssetsInfo", "http://api.example/api/server.php?wsdl",
			param, false, REQUEST_GET_ASSETS_INFO);
	}

	/**
	 * Opens the bonus screen without a "DATA" extra, unlike the assets-reply path, which passes
	 * the parsed UserAssetsInfo.
	 */
	public void onClickBonus(View view) {
		Intent intent = new Intent(this, BonusMainActivity.class);
		startActivity(intent);
	}
}
