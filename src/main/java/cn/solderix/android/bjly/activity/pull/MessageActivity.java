/*
 * Displays the "title" and "content" string extras of the starting intent in message_layout; if an
 * extra is missing, that field stays empty.
 */
package cn.solderix.android.bjly.activity.pull;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

/**
 * 周边景点提醒：显示通知带来的标题和内容
 */
public class MessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		((TextView) findViewById(R.id.message_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.message_content)).setText(getIntent().getStringExtra("content"));
	}
}
