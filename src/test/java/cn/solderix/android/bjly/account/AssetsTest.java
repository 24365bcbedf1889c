/*
 * Robolectric tests of the balance, expense record, coin record and prize screens for the
 * logged-in user. Each test starts from a fresh login through @Before and checks the texts that
 * the server replies fill in.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.BalanceActivity;
import cn.solderix.android.bjly.activity.account.CarefreeCoin;
import cn.solderix.android.bjly.activity.account.ExpenseRecordActivity;
import cn.solderix.android.bjly.activity.account.UserPrizeListActivity;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	@Before
	public void setUp() {
		AccountSupport.login();
	}

	@Test
	public void balanceAndItsRecord() throws Exception {
		BalanceActivity a = AccountSupport.start(BalanceActivity.class);
		// The balance arrives asynchronously; waitUntil runs the looper until the text matches.
		TestSupport.waitUntil(() -> "￥120.50".equals(text(a, R.id.account_balance)));
		// Robolectric only records the started intent, so AccountSupport.next takes it and the
		// record screen is started by hand.
		a.findViewById(R.id.balance_detail).performClick();
		ExpenseRecordActivity r = AccountSupport.start(ExpenseRecordActivity.class, AccountSupport.next(a));
		ListView list = r.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is built straight from the adapter, without any layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("消费", text(row, R.id.type));
		assertEquals("79.5", text(row, R.id.use_money));
		assertEquals("订单201304050001", text(row, R.id.detail));
	}

	@Test
	public void coinRecord() throws Exception {
		CarefreeCoin a = AccountSupport.start(CarefreeCoin.class);
		ListView list = a.getListView();
		// The list fills asynchronously, so the test waits for both rows.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// Index 1 is the second row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("获得：", text(row, R.id.operation_label));
		assertEquals("1000", text(row, R.id.operation));
		assertEquals("注册赠送", text(row, R.id.description));
	}

	@Test
	public void prizeWonByShaking() throws Exception {
		ActivityController<UserPrizeListActivity> c = Robolectric.buildActivity(UserPrizeListActivity.class).setup();
		UserPrizeListActivity a = c.get();
		// Before any draw, the user has no prizes, so the empty view shows.
		TestSupport.waitUntil(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE); // nothing won yet
		// Runs a lottery for user 10001 through the API, reads windfallId from the reply, then
		// sends getWindfall with that id.
		String windfall = XmlRequestUtil.getFieldValue(AccountSupport.soap("lottery",
				"<body><lottery><userId>10001</userId><requestType>1</requestType></lottery></body>"), "windfallId");
		AccountSupport.soap("getWindfall", "<body><windfall><userId>10001</userId><windfallId>" + windfall + "</windfallId></windfall></body>");
		// The list is expected to reload on resume, like returning from another screen.
		c.pause().resume(); // back to the list after shaking
		ListView list = a.getListView();
		// Waits for both one row and the empty view to be gone, since the adapter count and the
		// view's visibility may not change at the same moment.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 && a.findViewById(R.id.empty_view).getVisibility() == View.GONE);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("50畅游币", text(row, R.id.prizeTitle));
		assertEquals("已发放", text(row, R.id.prizeGetStatus));
	}
}
