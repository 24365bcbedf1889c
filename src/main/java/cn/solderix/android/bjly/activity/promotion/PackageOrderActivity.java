/*
 * Order screen for a promotion package, built on BaseOrderActivity. onCreate reads the package
 * from the "PromotionPackageInfo" extra and passes its name, price, currency sign, starting count
 * and purchase cap to initOrderViews. onCommitOrder fills the inherited xmlOrderBody with the
 * package id, the price in fen and the order type "package", then submits it.
 */
package cn.solderix.android.bjly.activity.promotion;

import android.os.Bundle;

import cn.solderix.android.bjly.base.BaseOrderActivity;
import cn.solderix.android.bjly.model.xml.PromotionPackageInfo;

/**
 * 礼包下单：extras "PromotionPackageInfo"、"ticketCount"；数量不超过每个用户的限购数
 */
public class PackageOrderActivity extends BaseOrderActivity {
	private PromotionPackageInfo.PackageInfo mPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackage = ((PromotionPackageInfo) getIntent().getSerializableExtra("PromotionPackageInfo")).mPacakgeInfo;
		// A limitNumber of zero or less means there is no limit, so the cap becomes
		// Integer.MAX_VALUE.
		initOrderViews(mPackage.packageName, mPackage.packagePrice, "¥", getIntent().getIntExtra("ticketCount", 1),
				mPackage.limitNumber > 0 ? mPackage.limitNumber : Integer.MAX_VALUE);
	}

	@Override
	protected void onCommitOrder() {
		xmlOrderBody.setProductId(mPackage.packageId);
		// Converts yuan to fen with rounding, so a price of 19.9 becomes 1990.
		xmlOrderBody.setSettlementPrice(String.valueOf(Math.round(mPackage.packagePrice * 100)));
		xmlOrderBody.setOrderType("package");
		submitOrder("http://service.example/api/", "submitOrderPackage", "http://service.example/api/server.php?wsdl");
	}
}
