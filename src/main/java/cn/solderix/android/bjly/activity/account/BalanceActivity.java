/*
 * Shows the signed-in user's balance. The account name and id are read from the "account"
 * preferences on create, and every resume sends a getAssetsInfo request of type 1. The reply is
 * parsed with GetAssetsXmlParser; its first record becomes assetsInfo, whose total is displayed
 * while the progress bar is hidden. Tapping the detail row hands that record to
 * ExpenseRecordActivity, and does nothing until a reply has arrived.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

public class BalanceActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "BalanceActivity";
	private static final int REQUEST_GET_ASSETS_INFO = 100;
	private LinearLayout leftTitleView;
	private TextView balanceView;
	private ProgressBar progressBar;
	private LinearLayout seeDetailLayout;
	/**
	 * Stays null until the first successful reply, which is what the detail click checks.
	 */
	private UserAssetsInfo assetsInfo;
	private String userName;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_layout);
		getAccountInfo();
		initViews();
	}
	
	/**
	 * Missing entries default to empty strings; this must run before any request because the
	 * header signature and the body both use these values.
	 */
	private void getAccountInfo() {
		// 获取用户信息
		SharedPreferences preference = getSharedPreferences("account", 0);
		userName = preference.getString("name", "");
		userId = preference.getString("userID", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting on every resume refreshes the balance after returning from another screen.
		buildGetAssetsInfo(1, "");
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.action_bar_title)).setText(getResources().getString(R.string.balance_activity_title));
		leftTitleView = (LinearLayout) findViewById(R.id.action_bar_left);
		leftTitleView.setVisibility(View.VISIBLE);
		leftTitleView.setOnClickListener(this);
		
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		
		balanceView = (TextView) findViewById(R.id.account_balance);
		progressBar = (ProgressBar) findViewById(R.id.account_balance_progress);
		
		//查看明细
		seeDetailLayout = (LinearLayout) findViewById(R.id.balance_detail);
		seeDetailLayout.setOnClickListener(this);
	}

	
	private String buildGetAssetsInfoHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setMessageId("updateproduct20120525165049665");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		
		// Signs the key, the timestamp in seconds and userName, the same scheme the registration
		// screen uses with the phone number.
		String signSource = "SIGN_KEY_PLACEHOLDER" + timeStamp + userName;
        String signData = XmlRequestUtil.createSign(signSource);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signData);
		return header;
	}
	
	/**
	 * Always asks for page 1; bonusId is set only when type is 5 and is otherwise ignored.
	 */
	private String buildGetAssetsInfoBody(int type, String bonusId) {
		AssetsInfo assets = new AssetsInfo();
		assets.setUserName(userName);
		assets.setUserId(userId);
		assets.setPageNo(1);
		assets.setInfoType(type);
		if (type == 5) {
			assets.setBonusId(bonusId);
		}
		
		return XmlRequestUtil.buildAssetsBody(assets);
	}
	
	public void buildGetAssetsInfo(int type, String bonusId) {
		Log.d(TAG, "[testGetAssetsInfo]");
		String header = buildGetAssetsInfoHeader();
        String body = buildGetAssetsInfoBody(type, bonusId);
        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://api.example/api/", 
        		"getAssetsInfo",
        		"http://api.example/api/service.php?wsdl", param, true, REQUEST_GET_ASSETS_INFO);
	}
	
	
	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_ASSETS_INFO:
			XmlParser parser = new GetAssetsXmlParser();
			parser.parse(resultJson);
			XmlResult result = parser.getResult();
			// A failed result or an empty data list leaves the spinner showing and assetsInfo
			// unchanged.
			if (result.isSuccess) {
				ArrayList<Object> data = parser.getData();
				if (data.size() > 0) {
					assetsInfo = (UserAssetsInfo) data.get(0);
					UserAssetsInfo.BaseInfo assetsBaseInfo = assetsInfo.mBaseInfo;
					balanceView.setVisibility(View.VISIBLE);
					// A total of "12.50" is shown as "￥12.50".
					balanceView.setText("￥" + assetsInfo.mBaseInfo.total);
					progressBar.setVisibility(View.GONE);
					
					switch (assetsBaseInfo.infoType) {
					case 1:
						if (assetsInfo != null && assetsInfo.mAssetsDetailList.size() > 0) {
						}
						break;	
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
			
		case R.id.balance_detail:
			//点击查看明细
			if (assetsInfo == null) {
				break;
			}
			Intent intent = new Intent(BalanceActivity.this, ExpenseRecordActivity.class);
			// The whole record is passed under the "DATA" key for the detail screen to read.
			intent.putExtra("DATA", assetsInfo);
			startActivity(intent);
			break;
		}
	}
	
	
}
