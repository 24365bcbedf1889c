/*
 * Tests registration by phone number, including reading the verification code from an incoming SMS
 * broadcast. The helper builds a raw SMS as the system would deliver it, and the test broadcasts
 * it after requesting a code, expecting the register screen to fill the code field by itself.
 */
package cn.solderix.android.bjly.account;

import static cn.solderix.android.bjly.account.AccountSupport.text;
import static cn.solderix.android.bjly.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.account.AccountRegisterActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Before
	public void setUp() {
		AccountSupport.fresh();
	}

	/** An incoming SMS (3GPP SMS-DELIVER, GSM 7-bit text) as the system broadcasts it. */
	private static Intent sms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, 4, (byte) 0x81, 0x01, 0x01, 0, 0, 0x31, 0x30, 0x50, 0x21, 0, 0, 0, (byte) text.length() }, 0, 16);
		// Characters are packed seven bits each: the accumulator holds bits not yet written and
		// bits counts them.
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Each character is shifted in above the pending bits; for example 'c' (0x63) then 'o'
			// (0x6F) give 0x63 | 0x6F << 7 = 0x37E3 with 14 pending bits.
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) pdu.write(acc & 0xFF);
		}
		// Up to seven leftover bits go out as a final byte; in the 'co' example that is 0x37 after
		// 0xE3.
		if (bits > 0) pdu.write(acc);
		// The PDU is delivered under the pdus extra as a one-element array, with the format set to
		// 3gpp so it is parsed that way.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", (Serializable) new Object[] { pdu.toByteArray() });
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		AccountRegisterActivity a = AccountSupport.start(AccountRegisterActivity.class);
		type(a, R.id.phone_editor, "13900000001");
		a.findViewById(R.id.get_verifycode).performClick();
		// The button turning disabled shows the code request succeeded; the SMS is sent only after
		// that.
		TestSupport.waitUntil(() -> !a.findViewById(R.id.get_verifycode).isEnabled());
		// The broadcast carries the code 000001 inside the message text, and the register screen
		// must pick it out and put it in the code field.
		RuntimeEnvironment.getApplication().sendBroadcast(sms("code 000001"));
		TestSupport.waitUntil(() -> "000001".equals(text(a, R.id.verifycode_editor)));
		type(a, R.id.password_editor, "abc123");
		type(a, R.id.confirm_password_editor, "abc123");
		a.findViewById(R.id.btn_register).performClick();
		AccountSupport.dismissAlert();
		assertTrue(a.isFinishing());
		assertEquals("13900000001", a.getSharedPreferences("account", 0).getString("name", ""));
		// A new user should be given the next id after the seed user's 10001.
		assertEquals("10002", a.getSharedPreferences("account", 0).getString("userID", ""));
	}

	@Test
	public void aTakenNumberGetsNoCode() throws Exception {
		AccountRegisterActivity a = AccountSupport.start(AccountRegisterActivity.class);
		type(a, R.id.phone_editor, AccountSupport.USER);
		a.findViewById(R.id.get_verifycode).performClick();
		TestSupport.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// A refused number must leave the button enabled so the user can try another.
		assertTrue(a.findViewById(R.id.get_verifycode).isEnabled());
	}
}
