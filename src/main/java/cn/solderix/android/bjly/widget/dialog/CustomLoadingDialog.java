/*
 * An untitled dialog with a spinner and a message side by side, built in code. The message falls
 * back to Constants.LOADING_CONTENTS when StringUtil.isEmpty reports it empty.
 */
package cn.solderix.android.bjly.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.util.StringUtil;

/**
 * 加载中对话框
 */
public class CustomLoadingDialog extends Dialog {
	private final String message;

	public CustomLoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		// A null, blank or "null" message is replaced by the default text.
		this.message = StringUtil.isEmpty(message) ? Constants.LOADING_CONTENTS : message;
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, so it comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		// Padding values are raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setText(message);
		text.setPadding(20, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
