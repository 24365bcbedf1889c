/*
 * Collects a prize winner's contact details and sends them to a web service, or shows a prize
 * result that has already been decided. The launching intent carries either a WindfallReq or a
 * Windfall extra. With a WindfallReq, initViews shows the form and inflates an input layout for
 * that category into a ViewStub. onClickGetLottery then validates the same category's fields,
 * writes them into the shared mWindfall and passes it to submitWindfall. With a Windfall, the
 * result panel is shown instead, and onWebServiceCallback later switches to that panel or shows
 * the server's error text.
 */
package cn.solderix.android.bjly.activity.shake;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.account.UserPrizeListActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.ValidateUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

public class GetWindfallActivity extends BaseActivity {
	private static final String TAG = "GetWindfallActivity";
	private WindfallReq mWindfall;
	private Windfall mWindfallResult;

	private View mWindfallCoinView;
	private View mWindfallOtherView;

	private View mResultView;
	private View mInfoView;

	private EditText mPhoneView;
	private EditText mNameView;
	private EditText mCardView;
	private EditText mAddressView;

	private static final int OP_GET_WINDFALL = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_windfall_layout);
		getDataFromIntent();
		initViews();
	}

	private void getDataFromIntent() {
		mWindfall = (WindfallReq) getIntent().getSerializableExtra(
				"WindfallReq");
		mWindfallResult = (Windfall) getIntent().getSerializableExtra(
				"Windfall");
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_content)).setText(getTitle());

		// With neither extra, only the title is set, and every view field stays null.
		if (mWindfall == null && mWindfallResult == null) {
			return;
		}
		mResultView = findViewById(R.id.windfall_result);
		mInfoView = findViewById(R.id.fill_info);
		mWindfallCoinView = findViewById(R.id.windfall_coin);
		mWindfallOtherView = findViewById(R.id.windfall_other);

		if (mWindfall != null) {
			mResultView.setVisibility(View.GONE);
			mInfoView.setVisibility(View.VISIBLE);

			ViewStub stub = (ViewStub) findViewById(R.id.stub);

			// The category picks the layout: 1 and 3 get a phone field; 4 gets phone, name and ID
			// card; 5 gets phone, name and address. For any other value the stub is not inflated,
			// so all EditText fields stay null.
			switch (mWindfall.catId) {
			case 1:
			case 3:
				stub.setLayoutResource(R.layout.windfall_phone);
				View mView = stub.inflate();
				mPhoneView = (EditText) mView.findViewById(R.id.phone);
				break;
			case 4:
				stub.setLayoutResource(R.layout.windfall_phone_name_card);
				mView = stub.inflate();

				mPhoneView = (EditText) mView.findViewById(R.id.phone);
				mNameView = (EditText) mView.findViewById(R.id.name);
				mCardView = (EditText) mView.findViewById(R.id.card);
				break;

			case 5:
				stub.setLayoutResource(R.layout.windfall_phone_name_address);
				mView = stub.inflate();

				mPhoneView = (EditText) mView.findViewById(R.id.phone);
				mNameView = (EditText) mView.findViewById(R.id.name);
				mAddressView = (EditText) mView.findViewById(R.id.address);
				break;
			default:
				break;
			}
		} else if (mWindfallResult != null) {
			mResultView.setVisibility(View.VISIBLE);
			mInfoView.setVisibility(View.GONE);
			// Only category 2 reveals the coin panel and fills its prompt with mDesc; other
			// categories leave the result panel as the layout defines it.
			if (mWindfallResult.mCatId == 2) {
				mWindfallCoinView.setVisibility(View.VISIBLE);
				TextView descView = (TextView) findViewById(R.id.windfall_prompt);
				descView.setText(getString(R.string.get_windfall_coin_success,
						mWindfallResult.mDesc));
			}
		}

	}

	/**
	 * Needs the activity to have been opened with a WindfallReq, because mWindfall and the
	 * category's EditText fields are set only on that path in initViews.
	 */
	public void onClickGetLottery(View v) {
		String phone, name, card, address;

		// These cases mirror the ones in initViews, so each case reads only the fields inflated
		// there. For any other category nothing is read, and the request is sent unchanged.
		switch (mWindfall.catId) {
		case 1:
		case 3:
			phone = mPhoneView.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				showToast(getString(R.string.phone_empty));
				return;
			}

			if (!ValidateUtil.isMobile(phone)) {
				showToast(getString(R.string.input_correct_phone));
				return;
			}
			mWindfall.phoneNumber = phone;
			break;
		case 4:
			phone = mPhoneView.getText().toString();
			name = mNameView.getText().toString();
			card = mCardView.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				showToast(getString(R.string.phone_empty));
				return;
			}

			if (!ValidateUtil.isMobile(phone)) {
				showToast(getString(R.string.input_correct_phone));
				return;
			}

			if (TextUtils.isEmpty(name)) {
				showToast(getString(R.string.name_empty));
				return;
			}

			if (TextUtils.isEmpty(card)) {
				showToast(getString(R.string.card_empty));
				return;
			}

			// simple validate
			if (card.length() != 18) {
				// Only the length is checked, so a 15-character number is rejected here, while 18
				// letters would pass.
				showToast(getString(R.string.input_correct_id));
				return;
			}

			mWindfall.phoneNumber = phone;
			mWindfall.name = name;
			mWindfall.idCard = card;
			break;
		case 5:
			phone = mPhoneView.getText().toString();
			name = mNameView.getText().toString();
			address = mAddressView.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				showToast(getString(R.string.phone_empty));
				return;
			}

			if (!ValidateUtil.isMobile(phone)) {
				showToast(getString(R.string.input_correct_phone));
				return;
			}

			if (TextUtils.isEmpty(name)) {
				showToast(getString(R.string.name_empty));
				return;
			}

			if (TextUtils.isEmpty(address)) {
				showToast(getString(R.string.address_empty));
				return;
			}

			mWindfall.phoneNumber = phone;
			mWindfall.name = name;
			mWindfall.address = address;
			break;
		default:
			break;
		}
		// Runs only after every check for the category has passed; each failed check shows a toast
		// and returns before this point.
		submitWindfall(mWindfall);
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	public void onGotoAccount(View v) {
		Intent intent = new Intent(this, StartAccountActivity.class);
		startActivity(intent);
	}

	public void onGotoPrize(View v) {
		Intent intent = new Intent(this, UserPrizeListActivity.class);
		startActivity(intent);
	}

	/**
	 * The timestamp is whole seconds, so 12345678 ms becomes "12345". The same string goes into
	 * both the header and the signature input, followed by userId, catId and windfallId in that
	 * order. Computing it twice could let the two values differ.
	 */
	private String buildWindfallHeader(int catId, String windFallId) {
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		xmlHeader.setTimeStamp(timestamp);
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_SECRET"
				+ timestamp + mWindfall.userId + catId
				+ windFallId);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		return header;
	}

	private String buildWindfallBody(WindfallReq windfall) {
		return XmlRequestUtil.buildWindfallBody(windfall);
	}

	private void submitWindfall(WindfallReq windfall) {
		String header = buildWindfallHeader(windfall.catId, windfall.windfallId);
		String body = buildWindfallBody(windfall);
		String xmlRequest = XmlRequestUtil.buildRequestXml(header, body);
		// The reply arrives in onWebServiceCallback. OP_GET_WINDFALL is passed as the operation
		// code, but this class's callback does not read it.
		startWebServiceRequest("http://service.example/api/", "getWindfall",
				"http://service.example/api/server.php?wsdl", xmlRequest,
				true, OP_GET_WINDFALL);
	}

	@Override
	public void onWebServiceCallback(String result, int opType) {
		// On success the result panel switches from the coin panel to the other-prize panel. On
		// failure the server's errorMsg is shown, or a generic message if that field is empty.
		if (XmlRequestUtil.isSuccess(result)) {
			mResultView.setVisibility(View.VISIBLE);
			mInfoView.setVisibility(View.GONE);
			mWindfallCoinView.setVisibility(View.GONE);
			mWindfallOtherView.setVisibility(View.VISIBLE);
		} else {
			String msg = XmlRequestUtil.getFieldValue(result, "errorMsg");
			if (!TextUtils.isEmpty(msg)) {
				showToast(msg);
			} else {
				showToast(getString(R.string.get_windfall_slow));
			}
		}
	}
}
