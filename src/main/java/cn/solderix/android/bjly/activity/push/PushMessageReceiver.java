/*
 * Routes Baidu push broadcasts by action. A pushed message opens CustomActivity with an empty
 * title and the message as content. A notification click opens CustomActivity with the
 * notification's title and content. The bind-result branch only reads its extras.
 */
package cn.solderix.android.bjly.activity.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
	AlertDialog.Builder builder;
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// Each branch compares the action string; an intent with no action would fail here.
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) { // 获取消息内容

			String message = intent.getExtras().getString("message_string");// 消息的用户自定义内容读取方式

			Intent myIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
			// NEW_TASK is needed because the receiver's context is not an Activity, so
			// startActivity requires a new task.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setClass(context, CustomActivity.class);
			myIntent.putExtra("notification_title", "");
			myIntent.putExtra("notification_content", message);
			context.startActivity(myIntent);

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) { // onBind返回后接收到的绑定信息
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = new String(intent.getByteArrayExtra("content"));

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// Passes the clicked notification's title and content straight through to
			// CustomActivity under the same extra names.
			Intent aIntent = new Intent();
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 打开自定义的Activity
			aIntent.setClass(context, CustomActivity.class);
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			context.startActivity(aIntent);

		}
	}

}
