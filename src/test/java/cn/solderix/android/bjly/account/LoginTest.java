/*
 * Drives the account start screen through logging in and out against the stub server. Each test
 * clears state, builds the activity through a controller so the lifecycle can be replayed, and
 * types credentials through a shared helper. Results are read from the screen and from the account
 * preferences the login writes.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static cn.solderix.android.bjly.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept so a test can pause and resume the same activity and see that it redraws from stored
	 * state.
	 */
	private ActivityController<StartAccountActivity> controller;

	@Before
	public void setUp() {
		AccountSupport.fresh();
		// State is cleared before the activity is created, so it always starts logged out.
		controller = Robolectric.buildActivity(StartAccountActivity.class).setup();
	}

	/**
	 * Fills in the seed user's name with the given password and presses login; the caller waits
	 * for any result, since the request is asynchronous.
	 */
	private StartAccountActivity login(String password) {
		StartAccountActivity a = controller.get();
		type(a, R.id.name_editor, AccountSupport.USER);
		type(a, R.id.password_editor, password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void logInShowsCoinsAndMoneyThenLogOut() throws Exception {
		StartAccountActivity a = login("123456");
		// The balance arrives after the login request completes, so the test waits on it before
		// reading the other fields.
		TestSupport.waitUntil(() -> "￥120.5".equals(text(a, R.id.account_balance)));
		assertEquals("860", text(a, R.id.account_changyoubi));
		assertEquals("10001", prefs("account").getString("userID", ""));
		// The first-order flag is written by a later request; -1 is the default for a missing key,
		// so the wait only ends once the value 1 is stored.
		TestSupport.waitUntil(() -> prefs("prefFirstOrder").getInt("isFirstOrder", -1) == 1);
		assertEquals("修改密码", text(a, R.id.action_bar_button));
		a.findViewById(R.id.btn_logout).performClick();
		// Logging out blanks the stored name rather than removing it, so an empty string is
		// expected, not null.
		assertEquals("", prefs("account").getString("name", null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.account_unverified).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		StartAccountActivity a = login("000000");
		assertEquals("用户名或密码错误", AccountSupport.alertMessage());
		// A pause and resume must not bring back a logged-in view after a failed login.
		controller.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.account_unverified).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.account_verified).getVisibility());
	}
}
