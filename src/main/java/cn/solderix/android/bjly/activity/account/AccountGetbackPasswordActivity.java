/*
 * Resets a forgotten password in two steps against the same getbackPassword service. First the
 * mobile number requests an SMS code; then the code plus a new password sets the password. Both
 * buttons validate input and call submit with a purpose value, which is also the request code, so
 * onWebServiceCallback knows which step answered. A verify-code reply only shows a toast, while a
 * reset reply shows an alert that closes the screen when dismissed.
 */
package cn.solderix.android.bjly.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 找回密码：手机号取短信验证码，再以验证码设新密码（SOAP getbackPassword）
 */
public class AccountGetbackPasswordActivity extends BaseActivity {

	/**
	 * Account purpose constants reused as request codes, so the two must stay distinct.
	 */
	private static final int OPT_GET_VERIFYCODE = Account.PURPOSE_GET_VERIFYCODE;
	private static final int OPT_RESET_PASSWORD = Account.PURPOSE_RESET_PASSWORD;

	private Common.onSimpleAlertDismiss mOnAlertDismissListener = new Common.onSimpleAlertDismiss() {
		@Override
		public void onSimpleAlertDismiss() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_getback_password);
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.account_forget_password);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Only the mobile number is checked here; the code and passwords are not needed for this step.
	 */
	public void onClickGetVerifyCode(View v) {
		if (!ValidateUtil.isMobile(text(R.id.phone_editor))) {
			showToast(getString(R.string.account_register_mobile_error));
		} else {
			submit(OPT_GET_VERIFYCODE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure: mobile format, non-empty code, non-empty
	 * password, then matching confirmation.
	 */
	public void onClickSubmit(View v) {
		if (!ValidateUtil.isMobile(text(R.id.phone_editor))) {
			showToast(getString(R.string.account_register_mobile_error));
		} else if (TextUtils.isEmpty(text(R.id.verifycode_editor))) {
			showToast(getString(R.string.account_register_verifycode_error));
		} else if (TextUtils.isEmpty(text(R.id.password_editor))) {
			showToast(getString(R.string.account_register_password_error));
		} else if (!text(R.id.password_editor).equals(text(R.id.confirm_password_editor))) {
			showToast(getString(R.string.account_register_confirmpassword_notunique));
		} else {
			submit(OPT_RESET_PASSWORD);
		}
	}

	private void submit(int purpose) {
		Account account = new Account();
		// The mobile number is sent as the account name and also ends the sign text.
		account.setName(text(R.id.phone_editor));
		account.setPurpose(purpose);
		account.setType(1);
		// The code and new password are added only for the reset step; the code request carries
		// just name, purpose and type.
		if (purpose == OPT_RESET_PASSWORD) {
			account.setVerifyCode(text(R.id.verifycode_editor));
			account.setNewPassword(text(R.id.password_editor));
		}
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timeStamp);
		String sign = XmlRequestUtil.createSign("SIGN_KEY_PLACEHOLDER" + timeStamp + account.getName());
		String param = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, sign),
				XmlRequestUtil.buildAccountBody(account));
		// purpose doubles as the request code returned to onWebServiceCallback.
		startWebServiceRequest("http://api.example/api/", "getbackPassword",
				"http://api.example/api/service.php?wsdl", param, true, purpose);
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		// A failure in either step shows errorMsg in an alert that does not close the screen.
		if (!XmlRequestUtil.isSuccess(result)) {
			Common.showSimpleAlert(this, XmlRequestUtil.getFieldValue(result, "errorMsg"),
					getString(R.string.account_forget_password));
		} else if (requestCode == OPT_GET_VERIFYCODE) {
			showToast(getString(R.string.account_verifycode_sent));
		} else {
			Common.showSimpleAlert(this, getString(R.string.account_password_success),
					getString(R.string.account_forget_password), mOnAlertDismissListener);
		}
	}
}
