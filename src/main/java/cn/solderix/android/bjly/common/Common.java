/*
 * Static helpers shared across screens. A focus listener moves the cursor to the end of an
 * EditText, and a one-button alert can report its dismissal through onSimpleAlertDismiss. Two SMS
 * helpers turn a received-SMS broadcast Intent into SmsMessage objects and pull a six-digit code
 * from a message body.
 */
package cn.solderix.android.bjly.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用方法
 */
public class Common {

	public interface onSimpleAlertDismiss {
		void onSimpleAlertDismiss();
	}

	/** 输入框获得焦点时把光标移到末尾 */
	public static final OnFocusChangeListener ON_EDIT_FOCUS_CHANGE_LISTENER = new OnFocusChangeListener() {
		// One shared instance for all fields; it ignores views that are not EditText and does
		// nothing when focus is lost.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && v instanceof EditText) {
				EditText edit = (EditText) v;
				edit.setSelection(edit.getText().length());
			}
		}
	};

	public static void showSimpleAlert(Context context, String message, String title) {
		showSimpleAlert(context, message, title, null);
	}

	public static void showSimpleAlert(Context context, String message, String title,
			final onSimpleAlertDismiss listener) {
		// The OK button has no handler of its own and simply closes the dialog. The dismiss
		// listener then runs, as it does for any other way the dialog is closed, and calls back
		// only when a listener was given.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onSimpleAlertDismiss();
				}
			}
		});
		dialog.show();
	}

	/** 从短信广播中取出短信 */
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		// A missing "pdus" extra yields an empty array rather than null. Each PDU is decoded with
		// the broadcast's "format" extra.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return new SmsMessage[0];
		}
		String format = intent.getStringExtra("format");
		SmsMessage[] msgs = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
		}
		return msgs;
	}

	/** 从短信内容中找出6位验证码，没有时返回null */
	public static String matchVerifyCode(String body) {
		if (body == null) {
			return null;
		}
		// The digit guards reject six digits inside a longer run: "1234567" gives no match, while
		// "code 123456." gives "123456". Only the first match is returned.
		Matcher m = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(body);
		return m.find() ? m.group() : null;
	}
}
