/*
 * Pay screen. onCreate shows the OrderInfo from the "ORDERINFO" extra, and the pay button calls
 * startPay, which other screens also call with only an order id. startPay puts that id into a
 * LocalTicketOrder as both the server id and the order number. It then opens TicketWebPayActivity
 * with that order under "localTicketOrder", the same extra the ticket order screen uses.
 */
package cn.solderix.android.bjly.activity.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.ticket.TicketWebPayActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.model.xml.OrderInfo;

/**
 * 订单支付页：显示订单信息（extra "ORDERINFO"），点击支付进入支付网页
 */
public class ShoppingCartPayActivity extends BaseActivity {
	/**
	 * Protected so the result subclass can reuse the loaded order and the fields it fills.
	 */
	protected OrderInfo mOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_pay_layout);
		mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("ORDERINFO");
		((TextView) findViewById(R.id.title_content)).setText(R.string.cart_order_pay_title);
		((TextView) findViewById(R.id.order_id_text)).setText(mOrderInfo.orderId);
		((TextView) findViewById(R.id.order_product_name)).setText(mOrderInfo.productName);
		((TextView) findViewById(R.id.order_phone)).setText(mOrderInfo.phoneNumber);
		((TextView) findViewById(R.id.order_amount)).setText("¥" + mOrderInfo.orderAmount);
	}

	public void onClickPay(View v) {
		startPay(this, mOrderInfo.orderId);
	}

	/**
	 * 打开支付网页，支付结果只能在订单详情中查看
	 */
	public static void startPay(Context context, String orderId) {
		// Only the two ids are set; the order's other fields are left unset for the pay page.
		LocalTicketOrder order = new LocalTicketOrder();
		order.setServerId(orderId);
		order.setOrderSn(orderId);
		Intent intent = new Intent(context, TicketWebPayActivity.class);
		intent.putExtra("localTicketOrder", order);
		context.startActivity(intent);
	}
}
