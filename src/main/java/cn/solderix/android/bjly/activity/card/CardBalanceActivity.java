/*
 * Reuses the charge screen with query type 1, so the request only reads the card's balance and
 * expiry.
 */
package cn.solderix.android.bjly.activity.card;

/**
 * 畅游卡余额查询：与充值同一页面，queryType 1 只查询卡内余额和有效期
 */
public class CardBalanceActivity extends CardChargeInActivity {

	public CardBalanceActivity() {
		mQueryType = 1;
	}
}
