/*
 * Feedback form. onSubmit requires non-empty trimmed content and sends it, with the optional
 * mobile and email, to the feedback service. onWebServiceCallback closes the screen on success; on
 * failure it shows the server error, or a generic network message.
 */
package cn.solderix.android.bjly.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.XmlFeedbackBody;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 意见反馈：内容必填，联系电话与邮箱选填，提交成功后关闭
 */
public class FeedBackActivity extends BaseActivity {
	private static final int REQUEST_FEEDBACK = 1;
	private EditText contentEditor, mobileEditor, emailEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		contentEditor = (EditText) findViewById(R.id.feedback_content);
		mobileEditor = (EditText) findViewById(R.id.feedback_mobile);
		emailEditor = (EditText) findViewById(R.id.feedback_email);
	}

	/** 提交按钮，在布局中绑定 */
	public void onSubmit(View view) {
		String content = contentEditor.getText().toString().trim();
		// Whitespace-only content is rejected here; mobile and email are sent even when empty.
		if (content.length() == 0) {
			showToast(getString(R.string.feedback_empty));
			return;
		}
		XmlFeedbackBody body = new XmlFeedbackBody();
		body.setContent(content);
		body.setMobile(mobileEditor.getText().toString().trim());
		body.setEmail(emailEditor.getText().toString().trim());

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timestamp);
		// The sign ends with the trimmed content, the same text placed in the body.
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + content);
		String requestXml = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, sign),
				XmlRequestUtil.buildFeedbackBody(body));
		startWebServiceRequest("http://service.example/api/", "feedback", "http://service.example/api/server.php?wsdl",
				requestXml, true, REQUEST_FEEDBACK);
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		// On failure the form stays open with its text, so the user can try again.
		if (XmlRequestUtil.isSuccess(result)) {
			showToast(getString(R.string.feedback_success));
			finish();
		} else {
			String errMsg = XmlRequestUtil.getFieldValue(result, "errorMsg");
			showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.network_exception) : errMsg);
		}
	}
}
