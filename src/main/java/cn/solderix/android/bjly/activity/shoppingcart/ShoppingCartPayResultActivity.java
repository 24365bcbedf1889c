/*
 * Reuses the parent's layout and filled-in order fields, then changes the title, hides the pay
 * button and shows the result section, for orders that need no payment.
 */
package cn.solderix.android.bjly.activity.shoppingcart;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

/**
 * 下单结果页（无需支付的订单）：显示订单信息（extra "ORDERINFO"）
 */
public class ShoppingCartPayResultActivity extends ShoppingCartPayActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because it sets the layout these views belong to and fills the order
		// fields.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_content)).setText(R.string.cart_order_result_title);
		findViewById(R.id.pay).setVisibility(View.GONE);
		findViewById(R.id.order_result).setVisibility(View.VISIBLE);
	}
}
