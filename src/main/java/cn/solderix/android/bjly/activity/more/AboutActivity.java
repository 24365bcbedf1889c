/*
 * Shows the installed version name, read from the package manager.
 */
package cn.solderix.android.bjly.activity.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;

/**
 * 关于我们：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		try {
			// Looks up the app's own package. If this throws NameNotFoundException, the version
			// text is left as the layout sets it.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
