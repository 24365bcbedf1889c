/*
 * Shows the outcome of one shake draw, read from a Windfall extra, in a window with either a win
 * or a miss panel, a category title, a description, the shake count and an icon loaded once layout
 * gives it a size. Claiming a prize depends on the category: categories 1, 4 and 5 open
 * GetWindfallActivity with a WindfallReq, while categories 2 and 3 send a signed getWindfall
 * web-service request at once. A successful category 3 reply starts a second, productInfo request,
 * whose parsed ProductInfo opens EventOrderActivity. A WindfallReq returned through
 * onActivityResult is submitted the same way.
 */
package cn.solderix.android.bjly.activity.shake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.event.EventOrderActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

public class ShakeResultActivity extends BaseActivity {
	public static final String TAG = "ShakeResultActivity";
	private static final int OP_FILL_USER_INFO = 1000;
	/**
	 * Operation code handed to startWebServiceRequest and matched in the two-argument
	 * onWebServiceCallback.
	 */
	private static final int OP_GET_WINDFALL = 101;
	

	private TextView mCateTitle;
	private TextView mWindfallDesc;
	private TextView mShakeCountView;
	private View mMissView;
	private View mWinView;
	private ImageView mWindfallIconView;
	/**
	 * Operation code for the product lookup; it comes back through the three-argument callback
	 * together with the productSn.
	 */
	private static final int REQUEST_PRODUCT_INFO = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_result_layout);		
		// Must run before initViews, which reads mWindfall's fields.
		getDataFromIntent();
		initViews();
	}
	
	private Windfall mWindfall;
	private void getDataFromIntent() {
		// Callers must put a Windfall under Windfall.TAG, because initViews uses it without a null
		// check.
		mWindfall = (Windfall)getIntent().getSerializableExtra(Windfall.TAG);
	}
	
	private void initViews() {
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Takes three quarters of the display height, so a 1280-pixel display gives 960.
		height = (int)(height * 0.75);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = height;
		mMissView = findViewById(R.id.miss);
		mWinView = findViewById(R.id.win);
		// mMiss decides which of the two panels stays visible.
		if(mWindfall.mMiss) {
			mWinView.setVisibility(View.GONE);
			mMissView.setVisibility(View.VISIBLE);
		} else {
			mWinView.setVisibility(View.VISIBLE);
			mMissView.setVisibility(View.GONE);
		}
		mCateTitle = (TextView)findViewById(R.id.title);
		mWindfallDesc = (TextView)findViewById(R.id.windfall_desc);
		mShakeCountView = (TextView)findViewById(R.id.shake_count);
		mWindfallIconView = (ImageView)findViewById(R.id.windfall_icon);
		
		// Guards the index into CATEGORY_DESC; a catId outside the array keeps the layout's own
		// title text.
		if(mWindfall.mCatId >= 0 && mWindfall.mCatId < WindfallReq.CATEGORY_DESC.length)
			mCateTitle.setText(getString(WindfallReq.CATEGORY_DESC[mWindfall.mCatId]));
		mWindfallDesc.setText(mWindfall.mDesc);
		mShakeCountView.setText(getString(R.string.shake_count_prompt, mWindfall.mShakeCount));
		if(!TextUtils.isEmpty(mWindfall.mWindfallIconUrl)) {
			mWindfallIconView.setVisibility(View.VISIBLE);
			// The tag records whether layout has finished; the listener sets it to true.
			mWindfallIconView.setTag(false);
			mWindfallIconView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							mWindfallIconView.setTag(true);
							// The listener removes itself, so the image is requested only on the
							// first layout, when width and height are known.
							ViewTreeObserver.OnGlobalLayoutListener listener = this; 
							mWindfallIconView.getViewTreeObserver().
								removeGlobalOnLayoutListener(listener);
							int width = mWindfallIconView.getWidth();
							int height = mWindfallIconView.getHeight();
							AsyncImageLoader.AsyncSetImage
								(mWindfallIconView, mWindfall.mWindfallIconUrl, width, height);
						}
					});
			// Loads at once only if the tag already reads true; otherwise the listener does the
			// load after layout.
			boolean finishedLayout = (Boolean)mWindfallIconView.getTag();
			if(finishedLayout) {
				AsyncImageLoader.AsyncSetImage
				(mWindfallIconView, mWindfall.mWindfallIconUrl, 
						mWindfallIconView.getWidth(), mWindfallIconView.getHeight());
			}
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void onGetWindfall(View v) {
		getWindfall();
	}
	
	private void getWindfall() {
		// Any catId other than 1 to 5 does nothing.
		switch(mWindfall.mCatId) {
		case 1:
		case 4:
		case 5:
			// Started with startActivity and not for a result.
			Intent intent = new Intent(this, GetWindfallActivity.class);
			WindfallReq windfall = new WindfallReq();
			windfall.catId = mWindfall.mCatId;
			windfall.windfallId = mWindfall.mWindfallId;
			windfall.userId = mWindfall.userId;
			windfall.userName = mWindfall.userName;
			intent.putExtra("WindfallReq", windfall);
			startActivity(intent);
			break;
		case 2:
		case 3:
			// Categories 2 and 3 skip the extra screen and are sent directly.
			windfall = new WindfallReq();
			windfall.catId = mWindfall.mCatId;
			windfall.windfallId = mWindfall.mWindfallId;
			windfall.userId = mWindfall.userId;
			windfall.userName = mWindfall.userName;
			submitWindfall(windfall);
			break;
		}
	}
	
	/**
	 * The signature covers the key, the timestamp, the userId, the catId and the windfallId joined
	 * with no separators, so the server must rebuild the same string in the same order.
	 */
	private String buildWindfallHeader(int catId, String windFallId) {
    	XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("PARTNER_CODE_PLACEHOLDER");//商户编号
		xmlHeader.setProxyId("android_sign");
		// Seconds since the epoch, which is also the value placed in the header.
		String timestamp=String.valueOf(System.currentTimeMillis()/1000);
		xmlHeader.setTimeStamp(timestamp);
		String sign_key = "SIGN_KEY_PLACEHOLDER" + timestamp +
				mWindfall.userId + catId + windFallId;
		String md5_sign = XmlRequestUtil.createSign(sign_key);
		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, md5_sign);
		return xmlHeaderStr;
    }
    
    private String buildWindfallBody(WindfallReq windfall) {
		return XmlRequestUtil.buildWindfallBody(windfall);
	}
    
    /**
     * Sends the request with a progress dialog; the reply comes back as OP_GET_WINDFALL.
     */
    private void submitWindfall(WindfallReq windFall) { 
    	String xmlHeaderStr = buildWindfallHeader(windFall.catId, windFall.windfallId);
    	String xmlBodyStr = buildWindfallBody(windFall);
    	String requestXML = XmlRequestUtil.buildRequestXml(xmlHeaderStr, xmlBodyStr);    	
    	startWebServiceRequest("http://api.travelguide.example/api/", "getWindfall", 
    			"http://api.travelguide.example/api/server.php?wsdl", requestXML, true, OP_GET_WINDFALL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are not checked, so any child activity that returns RESULT_OK must supply
		// data carrying a WindfallReq.
		if(resultCode == Activity.RESULT_OK) {
			WindfallReq windfall = (WindfallReq)data.getSerializableExtra("WindfallReq");
			if(windfall != null) {
				submitWindfall(windfall);
			}
		} 
	}
	
	@Override
	public void onWebServiceCallback(String result, int operaton) {
		switch(operaton) {
		case OP_GET_WINDFALL:
			// On failure a toast is shown and no screen is opened.
			if(!XmlRequestUtil.isSuccess(result)) {
				showToast(getString(R.string.get_windfall_slow));
			} else {
				String cateId = XmlRequestUtil.getFieldValue(result, "catId");
				// The catId is compared as the string "3"; such a prize needs a product lookup by
				// productSn before ordering.
				if(cateId.equals(String.valueOf(3))) {
					String productSn = XmlRequestUtil.getFieldValue(
							result, "productSn");
					getProductInfoFromServer(productSn, true);
				} else {
					Intent intent = new Intent(this, GetWindfallActivity.class);
					// Passes on the original Windfall rather than the reply.
					intent.putExtra(Windfall.TAG, mWindfall);	
					startActivity(intent);
				}
			}
		}
    }
	
	@Override
	public void onWebServiceCallback(String result, int operaton, Object data) {
		switch(operaton) {
		case REQUEST_PRODUCT_INFO:
			XmlParser parser;
			// data is the productSn given as the last argument to startWebServiceRequest.
			String productSn = (String)data;
			parser = new ProductInfoXmlParser();
			parser.parse(result);
			XmlResult xmlResult = parser.getResult();		
			// Only the first parsed item is used.
			if(xmlResult.isSuccess && parser.getData().size() > 0) {
				ProductInfo product = (ProductInfo)parser.getData().get(0);
				if(product != null) {
					Intent intent = new Intent(this, EventOrderActivity.class);
					intent.putExtra("ProductInfo", product);		
					// The order starts at one ticket; FROM and CATEGORY tell EventOrderActivity
					// where the request came from.
					intent.putExtra("ticketCount", 1);
					intent.putExtra("FROM", TAG);
					intent.putExtra("CATEGORY", String.valueOf(Events.CATEGORY_TICKET));
					startActivity(intent);
				}
			}
			break;
		}
	}
	
	public void onClose(View v) {
		finish();
	}
	
	private void getProductInfoFromServer(String productSn, boolean showDialog) {
		// Uses the same signing scheme as buildWindfallHeader, but the signature covers the
		// timestamp and the productSn.
		String timestamp=String.valueOf(System.currentTimeMillis()/1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("PARTNER_CODE_PLACEHOLDER");//商户编号
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		
		String sign_key = "SIGN_KEY_PLACEHOLDER" + timestamp + productSn;
		String md5_sign = XmlRequestUtil.createSign(sign_key);
		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, md5_sign);		
		
		String xmlBodyStr = XmlRequestUtil.buildRequetProductInfoXml(productSn);	
		String requestXML = XmlRequestUtil.buildRequestXml(xmlHeaderStr, xmlBodyStr);
		// The productSn is passed along so that the callback receives it back as data.
		startWebServiceRequest("http://api.travelguide.example/api/", 
				"productInfo", 
				"http://api.travelguide.example/api/server.php?wsdl",
				requestXML, showDialog, REQUEST_PRODUCT_INFO, productSn);
	}
}
