/*
 * Order screen for events, built on BaseOrderActivity. onCreate picks coin mode when the CATEGORY
 * extra equals Events.CATEGORY_COIN, and sets up the order views with a coin or yuan price.
 * onCommitOrder fills the shared xmlOrderBody and sends it to one of three submit calls.
 */
package cn.solderix.android.bjly.activity.event;

import android.os.Bundle;

import cn.solderix.android.bjly.base.BaseOrderActivity;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.ProductInfo;

/**
 * 活动下单：extra "CATEGORY" 为 1 时是金币兑换（"Events"），否则是活动门票（"ProductInfo"，来自活动时另有 "Events"）
 */
public class EventOrderActivity extends BaseOrderActivity {
	private Events.Product mEvent;
	private ProductInfo mProduct;
	private boolean isCoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEvent = (Events.Product) getIntent().getSerializableExtra("Events");
		mProduct = (ProductInfo) getIntent().getSerializableExtra("ProductInfo");
		// Compared as strings, so a missing CATEGORY extra means non-coin mode.
		isCoin = String.valueOf(Events.CATEGORY_COIN).equals(getIntent().getStringExtra("CATEGORY"));
		int count = getIntent().getIntExtra("ticketCount", 1);
		if (isCoin) {
			// Coin mode needs the Events extra with a numeric coin; the other mode needs the
			// ProductInfo extra.
			initOrderViews(mEvent.productTitle, Integer.valueOf(mEvent.coin), "金币", count, Integer.MAX_VALUE);
		} else {
			initOrderViews(mProduct.productName, mProduct.retailPrice, "¥", count, Integer.MAX_VALUE);
		}
	}

	@Override
	protected void onCommitOrder() {
		if (mEvent != null) {
			xmlOrderBody.setActivityId(mEvent.mActivity.activityId);
		}
		xmlOrderBody.setOrderType("activity");
		if (isCoin) {
			xmlOrderBody.setProductId(mEvent.productSn);
			xmlOrderBody.setSettlementPrice(mEvent.coin);
			submitOrder("http://tour-api.example/api/", "submitOrderCoin", "http://tour-api.example/api/server.php?wsdl");
		} else {
			xmlOrderBody.setProductId(mProduct.productSn);
			// The price is sent in fen, so a retailPrice of 45.5 becomes "4550".
			xmlOrderBody.setSettlementPrice(String.valueOf(Math.round(mProduct.retailPrice * 100)));
			// 来自活动的是活动特价票，摇一摇的优惠资格按普通门票下单
			submitOrder("http://tour-api.example/api/", mEvent != null ? "submitOrderActivity" : "submitOrderGeneral",
					"http://tour-api.example/api/server.php?wsdl");
		}
	}
}
