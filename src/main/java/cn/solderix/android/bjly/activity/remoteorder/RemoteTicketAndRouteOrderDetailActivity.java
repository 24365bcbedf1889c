/*
 * Order detail screen. onCreate builds a signed query from the "orderID" and "userID" extras and
 * passes it to queryOrder. The reply arrives in onWebServiceCallback, which parses it with
 * newParser, shows the first OrderInfo and its product lines, and shows the pay button only for
 * unpaid orders. queryOrder and newParser are the hooks subclasses override to query another kind
 * of order. onClickPay reads mOrderInfo, so it works only after a successful reply.
 */
package cn.solderix.android.bjly.activity.remoteorder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartPayActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;
import cn.solderix.android.bjly.protocol.xml.OrderInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 景点门票行程订单详情：extras "orderID"、"userID"，未付款的订单可去支付
 */
public class RemoteTicketAndRouteOrderDetailActivity extends BaseActivity {
	private static final int REQUEST_QUERY_ORDER = 3;
	private OrderInfo mOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_order_detail_layout);
		((TextView) findViewById(R.id.title_content)).setText(R.string.cart_order_detail_title);
		String orderId = getIntent().getStringExtra("orderID");
		// If userID is missing or not numeric, the parse fails and userId stays 0, so the query
		// and the signature are built for user 0.
		int userId = 0;
		try {
			userId = Integer.valueOf(getIntent().getStringExtra("userID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Seconds since the epoch; the same string goes into the header and into the signed text,
		// so the two always match.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		// The signed text is a fixed key followed by the timestamp and the user id, so timestamp T
		// and user 42 sign key + T + "42".
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader,
				XmlRequestUtil.createSign("SIGN_SECRET_PLACEHOLDER" + timestamp + userId));
		queryOrder(XmlRequestUtil.buildRequestXml(header, XmlRequestUtil.buildRequetQueryOrderXml(orderId, userId)));
	}

	/**
	 * Subclasses override this to call another action; the request code comes back in
	 * onWebServiceCallback.
	 */
	protected void queryOrder(String requestXml) {
		startWebServiceRequest("http://orders.example/api/", "queryOrder2", "http://orders.example/api/server.php?wsdl",
				requestXml, true, REQUEST_QUERY_ORDER);
	}

	/**
	 * Returns a fresh parser for each reply; whatever the parser returns must have an OrderInfo as
	 * its first data item.
	 */
	protected XmlParser newParser() {
		return new OrderInfoXmlParser();
	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		XmlParser parser = newParser();
		parser.parse(resultXml);
		// On failure only a toast appears: mOrderInfo keeps its previous value (null at first),
		// and the pay button keeps its layout visibility.
		if (!parser.getResult().isSuccess) {
			showToast(getString(R.string.event_get_detail_error));
			return;
		}
		// Only the first parsed item is used, so a successful result with an empty data list fails
		// here.
		mOrderInfo = (OrderInfo) parser.getData().get(0);
		((TextView) findViewById(R.id.order_id_text)).setText(mOrderInfo.orderId);
		((TextView) findViewById(R.id.order_product_name)).setText(mOrderInfo.goodsName);
		((TextView) findViewById(R.id.order_status)).setText(mOrderInfo.orderStatus == 0 ? R.string.cart_order_unpaid : R.string.cart_order_paid);
		((TextView) findViewById(R.id.order_time)).setText(mOrderInfo.orderTime);
		((TextView) findViewById(R.id.order_phone)).setText(mOrderInfo.mobile);
		((TextView) findViewById(R.id.order_amount)).setText("¥" + mOrderInfo.orderAmount);
		// Each product becomes its own line of the form "name ×n  ¥price", for example "X ×2
		// ¥30"; trim then drops the final newline.
		StringBuilder products = new StringBuilder();
		if (mOrderInfo.productList != null) {
			for (ShoppingCartProduct product : mOrderInfo.productList) {
				products.append(product.productName).append(" ×").append(product.number).append("  ¥").append(product.retailPrice).append('\n');
			}
		}
		((TextView) findViewById(R.id.order_products)).setText(products.toString().trim());
		// An orderStatus of 0 means unpaid and shows the pay button; any other value hides it,
		// matching the paid label set above.
		findViewById(R.id.pay).setVisibility(mOrderInfo.orderStatus == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * mOrderInfo is set only by a successful callback, so it is still null before the first reply.
	 */
	public void onClickPay(View v) {
		ShoppingCartPayActivity.startPay(this, mOrderInfo.orderId);
	}
}
