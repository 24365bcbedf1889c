/*
 * Checks changing and recovering the password against the stub server. Each test starts logged in,
 * drives a password form, and then asks the server directly whether a login with a given password
 * succeeds, so the result is checked at the server and not only on screen.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.AccountChangePasswordActivity;
import cn.solderix.android.bjly.activity.account.AccountGetbackPasswordActivity;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Before
	public void setUp() {
		AccountSupport.login();
	}

	/**
	 * Sends a raw userLogin request for the seed user and reports whether the server answered with
	 * success, independent of any screen.
	 */
	private static boolean canLogIn(String password) {
		return XmlRequestUtil.isSuccess(AccountSupport.soap("userLogin", "<body><user><userName>" + AccountSupport.USER
				+ "</userName><password>" + password + "</password></user></body>"));
	}

	@Test
	public void changePasswordFromTheAccountScreen() throws Exception {
		StartAccountActivity account = AccountSupport.start(StartAccountActivity.class);
		// The account screen's action bar button is the entry to the change-password form.
		account.findViewById(R.id.action_bar_button).performClick();
		AccountChangePasswordActivity a = AccountSupport.start(AccountChangePasswordActivity.class, AccountSupport.next(account));
		type(a, R.id.password_editor, "123456");
		type(a, R.id.new_password_editor, "654321");
		type(a, R.id.confirm_password_editor, "654321");
		a.findViewById(R.id.btn_submit).performClick();
		// The success alert must be dismissed before the form finishes.
		AccountSupport.dismissAlert();
		assertTrue(a.isFinishing());
		assertEquals("654321", a.getSharedPreferences("account", 0).getString("password", ""));
		// The new password must work at the server, and the stored copy must match it too.
		assertTrue(canLogIn("654321"));
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
		AccountChangePasswordActivity a = AccountSupport.start(AccountChangePasswordActivity.class);
		type(a, R.id.password_editor, "999999");
		type(a, R.id.new_password_editor, "654321");
		type(a, R.id.confirm_password_editor, "654321");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("原密码错误", AccountSupport.alertMessage());
		// A rejected change leaves the old password in force.
		assertTrue(canLogIn("123456"));
	}

	@Test
	public void getBackThePasswordWithTheSmsCode() throws Exception {
		AccountGetbackPasswordActivity a = AccountSupport.start(AccountGetbackPasswordActivity.class);
		type(a, R.id.phone_editor, AccountSupport.USER);
		a.findViewById(R.id.get_verifycode).performClick();
		// The code must only be entered once the server has confirmed it was sent, which the toast
		// signals.
		TestSupport.waitUntil(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.verifycode_editor, "000000");
		type(a, R.id.password_editor, "111111");
		type(a, R.id.confirm_password_editor, "111111");
		a.findViewById(R.id.btn_submit).performClick();
		AccountSupport.dismissAlert();
		assertTrue(a.isFinishing());
		assertTrue(canLogIn("111111"));
	}
}
