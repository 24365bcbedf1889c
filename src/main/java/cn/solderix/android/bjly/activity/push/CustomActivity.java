/*
 * Uses the same message_layout as the pull message screen but reads the "notification_title" and
 * "notification_content" extras, and fills both views once in onCreate.
 */
package cn.solderix.android.bjly.activity.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

/**
 * 推送消息：显示推送带来的标题和内容
 */
public class CustomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		((TextView) findViewById(R.id.message_title)).setText(getIntent().getStringExtra("notification_title"));
		((TextView) findViewById(R.id.message_content)).setText(getIntent().getStringExtra("notification_content"));
	}
}
