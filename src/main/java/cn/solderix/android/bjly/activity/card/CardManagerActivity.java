/*
 * Shows the user's card balance and links to the other card screens. Each time the screen resumes
 * it reads the stored account name and ID, fills the shared AssetsInfo and sends a signed
 * getAssetsInfo request through the BaseActivity web-service helper. The reply comes back in
 * onWebServiceCallback under REQUEST_CARD_BALANCE. There GetAssetsXmlParser either yields an error
 * message for a toast or the total that replaces the progress bar. The title back button finishes
 * the screen, and four public handlers each open one card screen.
 */
package cn.solderix.android.bjly.activity.card;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class CardManagerActivity extends BaseActivity implements View.OnClickListener{
	private static final int REQUEST_CARD_BALANCE = 0;
	private static final String TAG = "CardManagerActivity";
	private ImageView leftIcon;
	private TextView mTitleView;
	private ImageView rightIcon;
	private TextView mChangyoukaView;
	private ProgressBar mChangyoukaProgressView;
	private String name;       
	private String ID;
	
	/**
	 * One instance is reused for every request, and onResume overwrites all four of its fields
	 * before each send.
	 */
	private AssetsInfo assetsInfo = new AssetsInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_manager_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		// Because this runs on every resume, the balance is fetched again when the user returns
		// from any card screen; if no account is stored, both values are empty strings.
		SharedPreferences preference = getSharedPreferences("account", 0);
		name = preference.getString("name", "");
		ID = preference.getString("userID", "");
		assetsInfo.setUserName(name);
		assetsInfo.setUserId(ID);
		assetsInfo.setInfoType(3);
		assetsInfo.setPageNo(1);
		getTotalCardBalance(assetsInfo);
		super.onResume();
	}

	public void initViews(){
		leftIcon = (ImageView)findViewById(R.id.title_left_button);
		leftIcon.setImageResource(R.drawable.ic_back);
		leftIcon.setOnClickListener(this);
		
		mTitleView = (TextView)findViewById(R.id.title_content);
		mTitleView.setText(getTitle());
        
		rightIcon = (ImageView)findViewById(R.id.title_right_button);
		rightIcon.setVisibility(View.INVISIBLE);
		
		mChangyoukaView = (TextView)findViewById(R.id.account_changyouka);
		mChangyoukaProgressView = (ProgressBar)findViewById(R.id.account_changyouka_progress);
	}

	/**
	 * 获取畅游卡总余额
	 */
	public void getTotalCardBalance(AssetsInfo assetsInfo){
		// Taken in milliseconds, and the same string is used in the header and in the signed data,
		// so the two always agree.
		String timestamp = String.valueOf(System.currentTimeMillis());
		    
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		
		// The signature covers, in this order, two fixed strings, the partner code, the timestamp
		// and the user name; changing any piece or the order changes the sign value.
		String data = "YOUR_PARTNER_SECRET" + "YOUR_AA_CLIENT_ID" + "9000" + timestamp + assetsInfo.getUserName();
		String signValue = XmlRequestUtil.createSign(data);
		    
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signValue);
		String body = XmlRequestUtil.buildAssetsBody(assetsInfo);
		String requestEnvelop = XmlRequestUtil.buildRequestXml(header, body);
		// REQUEST_CARD_BALANCE is handed back to onWebServiceCallback, which uses it to pick the
		// branch that parses the reply.
		startWebServiceRequest("http://api.example/api/","getAssetsInfo","http://api.example/api/server.php?wsdl",requestEnvelop,false, REQUEST_CARD_BALANCE);
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch (requestCode) {
		case REQUEST_CARD_BALANCE:
			XmlParser getAssetsXmlParser = new GetAssetsXmlParser();
			getAssetsXmlParser.parse(resultXml);
			XmlResult result = getAssetsXmlParser.getResult();
			// On failure the progress bar is left showing and only the server's error message is
			// toasted.
			if(!result.isSuccess){
				Toast.makeText(getApplicationContext(), result.errMsg, 0).show();
				return;
			}
			ArrayList<Object> data = getAssetsXmlParser.getData();
			// Only the first parsed element is used and cast to UserAssetsInfo, so a successful
			// reply must carry at least one such entry.
			UserAssetsInfo userAssetsInfo = (UserAssetsInfo) data.get(0);
			mChangyoukaView.setText(userAssetsInfo.mBaseInfo.total);
			//让进度条隐藏，显示信息
			mChangyoukaView.setVisibility(View.VISIBLE);
			mChangyoukaProgressView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * These four handlers are not registered anywhere in this class; each opens its screen with no
	 * extras.
	 */
	public void onClickCardChargeIn(View v){
		Intent i = new Intent(this, CardChargeInActivity.class);
		startActivity(i);
	}
	
	public void onClickCardBalance(View v){
		Intent i = new Intent(this, CardBalanceActivity.class);
		startActivity(i);
	}
	
	public void onClickCardRecord(View v){
		Intent i = new Intent(this, CardRecordActivity.class);
		startActivity(i);
	}
	
	public void onClickCardStore(View v){
		Intent i = new Intent(this, CardMainActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back button is the only view whose clicks reach this listener in this class.
		case R.id.title_left_button:
			finish();
			break;
		}
	} 
}
