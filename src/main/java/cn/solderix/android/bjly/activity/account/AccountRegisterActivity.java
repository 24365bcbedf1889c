/*
 * Runs a phone-number registration screen in two stages. The get-code button validates the number
 * and asks the web service whether it is already registered. If the reply says it is not, a second
 * request asks for an SMS verification code and starts a 60-second countdown that keeps the button
 * disabled. The register button validates all four fields and then submits phone, password and
 * code together. On success the user id, phone and password go into the "account" preferences, and
 * dismissing the success alert closes the screen; each request code sent out comes back in
 * onWebServiceCallback to pick the branch.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

public class AccountRegisterActivity extends BaseActivity {

	private static final String TAG = "AccountRegisterActivity";
	private static final int MSG_UPDATE_TIME = 1000;
	private static final int STEP_INPUT_PHONENUMBER = 1;
	private static final int STEP_INPUT_VERIFYCODE = 2;
	private static final int STEP_INPUT_PASSWORD = 3;
	
	/**
	 * Request codes passed as the last argument of startWebServiceRequest and matched in
	 * onWebServiceCallback; OPT_GET_VERIFYCODE and OPT_SUBMIT_REGISTER also select the body built
	 * in buildRegisterBody.
	 */
	private static final int OPT_GET_VERIFYCODE = 4;
	private static final int OPT_SUBMIT_REGISTER = 5;
	private static final int OPT_CHECK_USER_REGISTER = 6;
	
    private EditText mPhoneView;
    private EditText mVerifyCodeView;
    private EditText mPassWordView;
    private EditText mConfirmPassWordView;
	private Button btnRegister;
    private Button btnGetVerify;
    TextView error;
    private int mStep = STEP_INPUT_PHONENUMBER;
    /**
     * Seconds left before another code may be requested; startTimer resets it to 60 and each
     * handler tick lowers it by one.
     */
    private int mTimer = 60;
    private String mUserId = null;
    
    /**
     * Copies of the field text, filled by CheckValid (mPhone also by the get-code click) and read
     * later by the header and body builders.
     */
    private String mPhone = null;
    private String mVerifyCode = null;
    private String mPassword = null;
    private String mConfirmPassword = null;
    
    /**
     * The register button sends a request only when every field passes CheckValid.
     */
    private View.OnClickListener mStepClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CheckValid()) {
				submitRegister(OPT_SUBMIT_REGISTER);
			}
		}
	};
	
	// Counts down the seconds until a new verification code may be requested
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing pending ticks first keeps at most one queued, so the count drops by one per
			// delivered message; from 60 the button reads 59, 58 and so on, and the tick that
			// reaches 0 restores the label, re-enables the button and queues nothing more.
			mHandler.removeMessages(MSG_UPDATE_TIME);
			mTimer--;
			if (mTimer > 0) {
				String timer = getString(R.string.get_verifycode_prompt, mTimer);
				btnGetVerify.setText(timer);
	    		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
			} else if (mTimer == 0) {
				btnGetVerify.setText(R.string.get_verifycode);
				btnGetVerify.setEnabled(true);
	    	}
		}
	};
	
	/**
	 * Used only for the success alert, so dismissing it leaves the screen after a completed
	 * registration.
	 */
	private Common.onSimpleAlertDismiss mOnAlertDismissListener = new Common.onSimpleAlertDismiss() {
		@Override
		public void onSimpleAlertDismiss() {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		initViews();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so codes are filled in only while this
		// screen is in the foreground, and each registration is paired with exactly one
		// unregister.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(mSmsReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mSmsReceiver);
	}
	
	@Override
	protected void onDestroy() {
		// Removing queued ticks before destruction stops the handler from touching the buttons of
		// a finished activity.
		stopTimer();
		super.onDestroy();
	}
	
	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
        switch (requestCode) {
        case OPT_SUBMIT_REGISTER:
        	if (XmlRequestUtil.isSuccess(resultJson)) {
        		// mUserId must be set here, before saveUserInfo stores it.
        		mUserId = XmlRequestUtil.getFieldValue(resultJson, "userId");
        		
        		String give = XmlRequestUtil.getFieldValue(resultJson, "give");
        		String message;
        		// A non-empty "give" text from the server is shown instead of the default success
        		// message.
        		if (!TextUtils.isEmpty(give)) {
        			message = give;
        		} else {
        			message = getString(R.string.account_register_success_message);
        		}
        		saveUserInfo();
				saveFirstOrderInfo(1);
				Common.showSimpleAlert(this, message , getString(R.string.account_register_success), mOnAlertDismissListener);
        	} else {
        		String errMsg = XmlRequestUtil.getFieldValue(resultJson, "errorMsg");
            	Common.showSimpleAlert(this, errMsg, getString(R.string.account_register_fail));
        	}
        	break;
        case OPT_CHECK_USER_REGISTER:
        	// Only the value "1" blocks the user; any other value goes on to request a code, and
        	// this is the only path that sends OPT_GET_VERIFYCODE.
        	String isExist = XmlRequestUtil.getFieldValue(resultJson, "is_exist");
        	if(isExist.equals("1")) {
        		showToast(getString(R.string.account_already_exist));
        	} else {
        		submitRegister(OPT_GET_VERIFYCODE);
        	}
        	break;
        }
    }

	/**
	 * Stores the phone as "name" together with "userID" and "password" in private mode 0;
	 * BalanceActivity reads "name" and "userID" from this same file.
	 */
	private void saveUserInfo() {
		SharedPreferences preference = getSharedPreferences("account", 0);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("name", mPhone);
		edit.putString("userID", mUserId);
		edit.putString("password", mPassword);
		edit.commit();
	}
	
	/*
	 * 保存首单标记
	 */
	private void saveFirstOrderInfo(int val) {
		// Written with 1 after each successful registration.
		SharedPreferences preference = getSharedPreferences("prefFirstOrder", 0);  
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt("isFirstOrder", val);
		edit.commit();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.account_register);
		((ImageView) findViewById(R.id.action_bar_right_image)).setVisibility(View.INVISIBLE);
		LinearLayout mActionBarLeftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountRegisterActivity.this.finish();
				
			}
		});
	
        mPhoneView = (EditText) findViewById(R.id.phone_editor);
        
        mVerifyCodeView = (EditText) findViewById(R.id.verifycode_editor);
        mPassWordView = (EditText) findViewById(R.id.password_editor);
        mConfirmPassWordView = (EditText) findViewById(R.id.confirm_password_editor);
        mPhoneView.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);
        mVerifyCodeView.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);
        mPassWordView.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);
        mConfirmPassWordView.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);
        btnRegister = (Button) findViewById(R.id.btn_register);
 	    btnRegister.setOnClickListener(mStepClickListener);

        btnGetVerify = (Button) findViewById(R.id.get_verifycode);
        // mPhone is captured here because both the existence check and the later code request sign
        // and send this value.
        btnGetVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhone = mPhoneView.getText().toString();
				if (!ValidateUtil.isMobile(mPhone)) {
					showToast(getString(R.string.account_register_mobile_error));
				} else {
					submitUserExist();
				}
			}
		});
	}
	
	// Fills in the verification code from an incoming SMS
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first message's body is searched; when matchVerifyCode returns null the
			// field is left as it is.
			SmsMessage[] msgs = Common.getMessagesFromIntent(intent);
			if (msgs.length > 0) {
				SmsMessage sms = msgs[0];
				String body = sms.getMessageBody();
				String verifyCode = Common.matchVerifyCode(body);
				if (verifyCode != null) {
					mVerifyCodeView.setText(verifyCode);
				}	
			}
		}	
	};
	
	/**
	 * The header, body and envelope are built in that order; the countdown starts as soon as the
	 * code request is sent, without waiting for the reply.
	 */
	private void submitRegister(int opType) {
		String header = buildRegisterHeader();
        String body = buildRegisterBody(opType);
        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://api.example/api/", "userRegister", "http://api.example/api/service.php?wsdl", param, true, opType);
        if (opType == OPT_GET_VERIFYCODE) {
        	startTimer();
        }
	}
	
	private void startTimer() {
		mTimer = 60;
		String timer = getString(R.string.get_verifycode_prompt, mTimer);
		btnGetVerify.setText(timer);
		btnGetVerify.setEnabled(false);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
	}
	
	private void stopTimer() {
		mHandler.removeMessages(MSG_UPDATE_TIME);
	}
	
	/**
	 * The timestamp is whole seconds, for example 1234567890123 ms becomes "1234567890". The
	 * signed text joins the key, that timestamp and mPhone, so mPhone must already hold the number
	 * being sent.
	 */
	private String buildRegisterHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		
		String signSource = "SIGN_KEY_PLACEHOLDER" + timeStamp + mPhone;
        String signData = XmlRequestUtil.createSign(signSource);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signData);
		return header;
	}
	
	/**
	 * Purpose 1 asks for a code and purpose 2 registers, both with type 1; any other opType yields
	 * null.
	 */
	private String buildRegisterBody(int opType) {
		Account account = new Account();
		if (opType == OPT_GET_VERIFYCODE) {
			account.setName(mPhone);
			account.setPurpose(1);
			account.setType(1);
		} else if (opType == OPT_SUBMIT_REGISTER) {
			account.setName(mPhone);
			account.setPassword(mPassword);
			account.setVerifyCode(mVerifyCode);
			account.setPurpose(2);
			account.setType(1);
		} else {
			return null;
		}
		
		return XmlRequestUtil.buildAccountBody(account);
	}
	
	/**
	 * Uses the same signing scheme as buildRegisterHeader, also over mPhone.
	 */
	private String buildUserExistHeader() {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		
		String signSource = "SIGN_KEY_PLACEHOLDER" + timeStamp + mPhone;
        String signData = XmlRequestUtil.createSign(signSource);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signData);
		return header;
	}
	
	private String buildUserExistBody() {
		return "<body><user><userName>" + mPhone + "</userName></user></body>";
	}
	
	private void submitUserExist() {
		String header = buildUserExistHeader();
        String body = buildUserExistBody();
        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://api.example/api/", "checkUserRegister", "http://api.example/api/service.php?wsdl", param, true, OPT_CHECK_USER_REGISTER);
	}
	
	/**
	 * Reads all four fields into the members, then checks them in order and shows a toast only for
	 * the first failure; with an empty code and an empty password, only the code message appears.
	 * It returns true only when the passwords match exactly.
	 */
	private boolean CheckValid() {
        mPhone = mPhoneView.getText().toString();
        mVerifyCode = mVerifyCodeView.getText().toString();
        mPassword = mPassWordView.getText().toString();
        mConfirmPassword = mConfirmPassWordView.getText().toString();

        if (!ValidateUtil.isMobile(mPhone)) {
            showToast(getString(R.string.account_register_mobile_error));
        } else if (TextUtils.isEmpty(mVerifyCode)) {
        	showToast(getString(R.string.account_register_verifycode_error));
        } else if (TextUtils.isEmpty(mPassword)) {
            showToast(getString(R.string.account_register_password_error));
        } else if (TextUtils.isEmpty(mConfirmPassword)) {
            showToast(getString(R.string.account_register_confirmpassword_error));
        } else if (!mPassword.equals(mConfirmPassword)) {
            showToast(getString(R.string.account_register_confirmpassword_notunique));
        } else {
        	return true;
        }
        return false;
    }
}
