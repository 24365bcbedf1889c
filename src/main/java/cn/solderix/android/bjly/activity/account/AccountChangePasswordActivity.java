/*
 * Changes the logged-in user's password. onClickSubmit checks the fields, builds an Account from
 * the saved name and user id plus the old and new passwords, signs the request and calls the
 * service. The new password is held in mNewPassword until the reply arrives. On success
 * onWebServiceCallback writes it to the "account" preferences and shows an alert whose dismissal
 * closes the screen; on failure it shows the server errorMsg and the screen stays open.
 */
package cn.solderix.android.bjly.activity.account;

import android.content.SharedPreferences;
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
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 修改密码：原密码 + 新密码，SOAP changePassword，成功后更新保存的密码
 */
public class AccountChangePasswordActivity extends BaseActivity {

	private static final int REQUEST_CHANGE_PASSWORD = 100;

	/**
	 * Kept between the request and its callback, so the password saved is the one that was sent.
	 */
	private String mNewPassword;

	/**
	 * Passed only to the success alert, so dismissing that alert finishes the activity.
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
		setContentView(R.layout.account_change_password);
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.account_change_password);
	}

	/**
	 * Returns untrimmed text, so spaces count as part of a password.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	public void onClickSubmit(View v) {
		String password = text(R.id.password_editor);
		mNewPassword = text(R.id.new_password_editor);
		// Old and new passwords must both be non-empty, and the new one must equal the
		// confirmation, before any request is made.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(mNewPassword)) {
			showToast(getString(R.string.account_register_password_error));
		} else if (!mNewPassword.equals(text(R.id.confirm_password_editor))) {
			showToast(getString(R.string.account_register_confirmpassword_notunique));
		} else {
			SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
			Account account = new Account();
			account.setName(preference.getString("name", ""));
			// A missing or non-numeric userID is ignored, and setUserID is then skipped.
			try {
				account.setUserID(Integer.valueOf(preference.getString("userID", "")));
			} catch (Exception e) {}
			account.setPassword(password);
			account.setNewPassword(mNewPassword);
			account.setPurpose(Account.PURPOSE_MODIFY_PASSWORD);
			account.setType(1);

			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			xmlHeader.setTimeStamp(timeStamp);
			// The sign covers the key, the timestamp and the account name, so the name must be set
			// before this line.
			String sign = XmlRequestUtil.createSign("SIGN_KEY_PLACEHOLDER" + timeStamp + account.getName());
			String param = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, sign),
					XmlRequestUtil.buildAccountBody(account));
			startWebServiceRequest("http://api.example/api/", "changePassword",
					"http://api.example/api/service.php?wsdl", param, true, REQUEST_CHANGE_PASSWORD);
		}
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		if (XmlRequestUtil.isSuccess(result)) {
			// commit writes synchronously, so the saved password is already updated when the alert
			// appears.
			getSharedPreferences("account", MODE_PRIVATE).edit().putString("password", mNewPassword).commit();
			Common.showSimpleAlert(this, getString(R.string.account_password_success),
					getString(R.string.account_change_password), mOnAlertDismissListener);
		} else {
			Common.showSimpleAlert(this, XmlRequestUtil.getFieldValue(result, "errorMsg"),
					getString(R.string.account_change_password));
		}
	}
}
