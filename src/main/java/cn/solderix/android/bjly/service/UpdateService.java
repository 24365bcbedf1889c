/*
 * Receives a Version through the start intent and opens UpdateActivity with it under the key
 * VERSION, starting the activity from a new thread.
 */
package cn.solderix.android.bjly.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.model.Version;

public class UpdateService extends Service {

	private static String TAG = "UpdateService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Extra key under which UpdateActivity receives the version.
	 */
	public static String VERSION = "version";

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.v(TAG, "onStart");
		if (intent == null) { // 系统重启被杀掉的粘性服务时不带意图，也就没有版本信息
			return;
		}
		// A missing extra yields null, which is passed on to the activity unchanged.
		final Version updateVersion = (Version) intent
				.getSerializableExtra("updateVersion"); // 有更新的应用的版本信息
		// 启动一个线程
		new Thread() {
			public void run() {
				// 得到升级意图
				Intent update = new Intent(UpdateService.this,
						UpdateActivity.class);
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
				update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 加入参数传递升级版本
				update.putExtra(VERSION, updateVersion);
				// 启动升级activity
				UpdateService.this.startActivity(update);
			}
		}.start();

	}

}
