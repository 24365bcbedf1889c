/*
 * Shows an update prompt for the Version passed under UpdateService.VERSION. onCreate fills the
 * title and the release notes, or a generic prompt naming the new version when content is null,
 * and labels the cancel button from the mandatory flag. Both buttons go through onClick, which
 * opens update_url only for the OK button and then always calls onBackPressed. A mandatory update
 * therefore closes this screen and the activities below it with the same affinity, while an
 * optional one closes only this screen.
 */
package cn.solderix.android.bjly.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Version;
import cn.solderix.android.bjly.service.UpdateService;

/**
 * 版本更新：显示新版本说明，确认后从 update_url 下载；强制更新（mandatory 非0）不能跳过，取消或返回即退出应用
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
	private Version mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);
		// Every later method dereferences mVersion, so an intent without this extra fails on the
		// next line.
		mVersion = (Version) getIntent().getSerializableExtra(UpdateService.VERSION);
		((TextView) findViewById(R.id.update_title)).setText(getString(R.string.update_title, mVersion.newVerName));
		((TextView) findViewById(R.id.update_content)).setText(mVersion.content != null ? mVersion.content
				: getString(R.string.update_prompt, mVersion.newVerName));
		Button cancel = (Button) findViewById(R.id.update_cancel);
		// A non-zero mandatory flag gets the exit label, because leaving this screen ends the app
		// instead of postponing the update.
		cancel.setText(mVersion.mandatory != 0 ? R.string.update_exit : R.string.update_later);
		cancel.setOnClickListener(this);
		findViewById(R.id.update_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_ok) {
			// 交给浏览器下载安装包
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersion.update_url)));
		}
		// This also runs after OK, so a mandatory update still closes the app's pages once the
		// download has been handed to the viewer.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mVersion.mandatory != 0) {
			// 旧版本不能继续使用：关闭本应用的全部页面
			finishAffinity();
		} else {
			finish();
		}
	}
}
