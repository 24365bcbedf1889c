/*
 * Sends a card number and password to the cardQuery service and shows the outcome in the
 * card_result view. mQueryType decides what is asked of the server and, passed as the request
 * code, how the reply is shown: 2 shows the charged amount and the account total, and any other
 * value shows the card balance and end time. Subclasses change behaviour only by setting
 * mQueryType in their constructor.
 */
package cn.solderix.android.bjly.activity.card;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 畅游卡充值：卡号和密码提交（SOAP cardQuery，queryType 2），卡内金额充入账户的畅游卡余额
 */
public class CardChargeInActivity extends BaseActivity {

	/** 2 充值到账户，1 只查询卡内余额（CardBalanceActivity） */
	protected int mQueryType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_query_layout);
		((TextView) findViewById(R.id.title_content)).setText(getTitle());
	}

	/**
	 * Trimmed, so input made only of spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void onClickSubmit(View v) {
		String cardNo = text(R.id.card_no_editor);
		String password = text(R.id.card_password_editor);
		if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(password)) {
			showToast(getString(R.string.card_input_error));
			return;
		}
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		String name = preference.getString("name", "");
		// Stays 0 when no numeric userID is saved; the request is still sent.
		int userId = 0;
		try {
			userId = Integer.valueOf(preference.getString("userID", ""));
		} catch (Exception e) {}
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		// The sign ends with the card number, so it must match the cardNo placed in the body.
		String sign = XmlRequestUtil.createSign("YOUR_PARTNER_SECRET" + "YOUR_AA_CLIENT_ID" + "9000" + timestamp + cardNo);
		String param = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, sign),
				XmlRequestUtil.buildRequestCardQuery(userId, name, mQueryType, cardNo, password));
		startWebServiceRequest("http://api.example/api/", "cardQuery", "http://api.example/api/server.php?wsdl",
				param, true, mQueryType);
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		TextView resultView = (TextView) findViewById(R.id.card_result);
		// On failure the server errorMsg replaces any earlier result text.
		if (!XmlRequestUtil.isSuccess(result)) {
			resultView.setText(XmlRequestUtil.getFieldValue(result, "errorMsg"));
			return;
		}
		// money 为分
		String money = String.format("%.2f", Long.valueOf(XmlRequestUtil.getFieldValue(result, "money")) / 100.0);
		// money was converted above from fen, so 12345 reads "123.45". Code 2 means a charge; any
		// other code is shown as a balance query.
		if (requestCode == 2) {
			resultView.setText(getString(R.string.card_charge_in_result, money, XmlRequestUtil.getFieldValue(result, "total")));
		} else {
			resultView.setText(getString(R.string.card_balance_result, money, XmlRequestUtil.getFieldValue(result, "endTime")));
		}
	}
}
