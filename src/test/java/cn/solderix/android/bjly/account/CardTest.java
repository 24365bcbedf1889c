/*
 * Exercises the card account screens, all entered from the card manager, which each test opens
 * logged in with the account total already loaded. Buttons on the manager queue an intent, and the
 * test starts that screen itself from the intent. Charge-in and balance lookups share one form, so
 * a helper fills card number and password, submits, and returns the result line.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static cn.solderix.android.bjly.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.card.CardBalanceActivity;
import cn.solderix.android.bjly.activity.card.CardChargeInActivity;
import cn.solderix.android.bjly.activity.card.CardMainActivity;
import cn.solderix.android.bjly.activity.card.CardManagerActivity;
import cn.solderix.android.bjly.activity.card.CardOrderActivity;
import cn.solderix.android.bjly.activity.card.CardRecordActivity;
import cn.solderix.android.bjly.database.LocalCardListDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Opened fresh before each test; every test starts from this screen's buttons.
	 */
	private CardManagerActivity manager;

	@Before
	public void setUp() throws Exception {
		AccountSupport.login();
		manager = AccountSupport.start(CardManagerActivity.class);
		// The total is fetched in the background, so tests could otherwise click before the
		// manager has its data.
		TestSupport.waitUntil(() -> "300.00".equals(text(manager, R.id.account_changyouka)));
	}

	/**
	 * Clicks one of the manager's buttons, checks it leads to the expected screen class, fills the
	 * shared card form and returns the text the server's answer leaves in the result view. It
	 * blocks until that text is non-empty, so a request that never answers makes the wait fail
	 * rather than return an empty string.
	 */
	private String query(int button, Class<? extends CardChargeInActivity> screen, String cardNo, String password) throws Exception {
		manager.findViewById(button).performClick();
		android.content.Intent intent = AccountSupport.next(manager);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		CardChargeInActivity a = AccountSupport.start(screen, intent);
		type(a, R.id.card_no_editor, cardNo);
		type(a, R.id.card_password_editor, password);
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(() -> !text(a, R.id.card_result).isEmpty());
		return text(a, R.id.card_result);
	}

	@Test
	public void totalAndRecord() throws Exception {
		manager.findViewById(R.id.card_record).performClick();
		ListView list = AccountSupport.start(CardRecordActivity.class, AccountSupport.next(manager)).getListView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("300.0", text(row, R.id.changeMoney));
		assertEquals("畅游卡8800000009充值", text(row, R.id.desc));
	}

	@Test
	public void buyACardFromTheList() throws Exception {
		manager.findViewById(R.id.card_store).performClick();
		CardMainActivity a = AccountSupport.start(CardMainActivity.class, AccountSupport.next(manager));
		TestSupport.waitUntil(() -> a.getListView().getAdapter().getCount() == 3);
		// The three cards shown must also have been stored in the local card table, not just
		// displayed.
		assertEquals(3, LocalCardListDatabase.getInstance(a).selectAll().getCount());
		a.getListView().performItemClick(null, 0, 0);
		CardOrderActivity o = AccountSupport.start(CardOrderActivity.class, AccountSupport.next(a));
		assertEquals("畅游卡100元", text(o, R.id.card_name));
		// One press of the add button should raise the count from one to two, so a ¥100 card
		// totals ¥200.00.
		o.findViewById(R.id.ticket_add).performClick();
		assertEquals("¥200.00", text(o, R.id.total_price));
		type(o, R.id.receiver_mobile, "13900000002");
		type(o, R.id.receiver_name, "张三");
		o.findViewById(R.id.commit_order).performClick();
		TestSupport.waitUntil(() -> o.findViewById(R.id.order_card_step_two_layout).getVisibility() == View.VISIBLE);
		assertEquals("¥200.0", text(o, R.id.order_amount));
		// Any progress dialog shown while the order was submitted must have been dismissed once
		// step two appears.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}

	@Test
	public void chargeInThenQueryBalance() throws Exception {
		// The same card form serves both purposes: a charge-in reports the amount added and the
		// new balance, a balance query reports balance and expiry, and a wrong password gets the
		// server's error text.
		assertEquals("已充入100.00元，畅游卡余额400.00元", query(R.id.card_charge_in, CardChargeInActivity.class, "8800000001", "111111"));
		assertEquals("卡内余额200.00元，有效期至2099-12-31", query(R.id.card_balance, CardBalanceActivity.class, "8800000002", "222222"));
		assertEquals("卡号或密码错误", query(R.id.card_balance, CardBalanceActivity.class, "8800000002", "000000"));
	}
}
