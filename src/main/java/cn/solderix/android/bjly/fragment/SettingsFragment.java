/*
 * Settings screen that shows the app version and toggles push delivery through PushManager, saving
 * the choice in the package-named shared preferences. It also clears both cache directories after
 * a confirmation dialog and opens the About and Feedback screens. The check-update request sends
 * the installed version code, and its reply, routed back through onCallbackFromThread, either
 * opens UpdateActivity or shows a toast. onResume rebuilds the action bar and listeners and
 * re-reads the push state on every resume.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.more.AboutActivity;
import cn.solderix.android.bjly.activity.more.FeedBackActivity;
import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.activity.push.Utils;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.model.Version;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CheckUpdateResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jraf.android.backport.switchwidget.Switch;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "SettingsFragment";

	/**
	 * Request code passed to startHttpRequst in checkUpdate and matched in onCallbackFromThread.
	 */
	private static final int REQUEST_CHECK_UPDATE = 0;

	private View rootView;
	private Switch pushButton;
	
	private LinearLayout mActionBarLeftLayout;
	private ImageView mActionRightImageView;
	private TextView actionBarTitleView;

	private HomeActivity mActivity;
	private CustomLoadingDialog mLoadingDialg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and shown and dismissed around the update check.
		mLoadingDialg = new CustomLoadingDialog(getActivity(), "", false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the version text and the push switch state are read again
		// whenever the screen returns.
		initVersionInfo();
		initView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mActionRightImageView = (ImageView) rootView.findViewById(R.id.action_bar_right_image);
		mActionRightImageView.setVisibility(View.INVISIBLE);
		
		mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});
		
		actionBarTitleView = (TextView)rootView.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(R.string.settings_fragment_title));
		
		TextView actionBarButton = (TextView)rootView.findViewById(R.id.action_bar_button);
		actionBarButton.setVisibility(View.GONE);
		
		rootView.findViewById(R.id.settings_clean_cache).setOnClickListener(this);
		rootView.findViewById(R.id.settings_about).setOnClickListener(this);
		rootView.findViewById(R.id.settings_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.settings_check_update).setOnClickListener(this);

		pushButton = (Switch)rootView.findViewById(R.id.settings_push);
		final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// A missing preference counts as push on.
		boolean pushOn = sharedPreferences.getBoolean(Constants.KEY_PUSH_STATUS, true);
		// setChecked runs before the new listener is attached.
		pushButton.setChecked(pushOn);
		pushButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The push service is started or stopped only when its current state differs from
				// the switch, so repeated toggles do not issue redundant calls.
				if (isChecked && !PushManager.isPushEnabled(getActivity().getApplicationContext())) {
					PushManager.startWork(getActivity().getApplicationContext(), 0,
							Utils.getMetaValue(getActivity(), "api_key"));
				}
				if (!isChecked && PushManager.isPushEnabled(getActivity().getApplicationContext())) {
					PushManager.stopWork(getActivity().getApplicationContext());
				}
				switch (buttonView.getId()) {
				case R.id.settings_push:
					// The new state is saved only for the push switch, and commit writes it
					// synchronously.
					sharedPreferences.edit().putBoolean(Constants.KEY_PUSH_STATUS, isChecked).commit();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initVersionInfo() {
		TextView version = (TextView) rootView.findViewById(R.id.settings_version);
		try {
			// The package's own info is looked up; if the lookup fails, the version text is left
			// unchanged.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_clean_cache:
			queryToClearCache();
			break;
		case R.id.settings_about:{
			Intent about = new Intent(getActivity(), AboutActivity.class);
			startActivity(about);
			break;
			}
		case R.id.settings_feedback:{
			Intent feedback = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(feedback);
			break;
			}
		case R.id.settings_check_update:
			checkUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * 询问是否要清除缓存
	 */
	private void queryToClearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.query_to_clean_cache));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				cleanCache();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_CHECK_UPDATE:{
			handleCheckUpdateResponse(resultJson);
			break;
			}
		default:
			break;
		}

	}

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		MyApplication app = (MyApplication) getActivity().getApplication();
		String cacheDirSD = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
		String cacheDirFlash = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);
		// Both the external and internal cache directories are cleared, and the toast appears no
		// matter what each delete returned.
		cleanFiles(cacheDirSD);
		cleanFiles(cacheDirFlash);
		showToast(getResources().getString(R.string.clean_cache_prompt));
	}

	/**
	 * Deletes depth first: subdirectories are emptied by recursion before each entry is deleted,
	 * and the directory itself is removed last. A null or nonexistent path does nothing, and a
	 * plain file path is simply deleted.
	 */
	private void cleanFiles(String dir) {
		if (dir == null) {
			return;
		}
		File dirFile = new File(dir);
		if (dirFile.exists()) {
			if (dirFile.isDirectory()) {
				File[] files = dirFile.listFiles();
				for (File file : files) {
					if (file.isDirectory()) {
						cleanFiles(file.getAbsolutePath());
					}
					file.delete();
				}
			}
			dirFile.delete();
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// If the package lookup fails, the request still goes out with code -1 and an empty
		// appName.
		int curVerCode = -1;
		String appName = "";
		try {
			curVerCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
			appName = getActivity().getPackageName();
		} catch (PackageManager.NameNotFoundException e) {

		}
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("m", "content"));
		parameter.add(new RequestParameter("c", "server"));
		parameter.add(new RequestParameter("catid", "29"));
		parameter.add(new RequestParameter("appName", appName));
		parameter.add(new RequestParameter("curVerCode", String.valueOf(curVerCode)));
		// The dialog stays up until handleCheckUpdateResponse dismisses it.
		if (mLoadingDialg != null & !mLoadingDialg.isShowing()) {
			mLoadingDialg.show();
		}
		startHttpRequst("GET", "http://s.travel-portal.example/index.php", parameter, false, REQUEST_CHECK_UPDATE);

	}

	private void handleCheckUpdateResponse(String resultJson) {
		CheckUpdateResponseMessage checkUpdateResponseMessage = new CheckUpdateResponseMessage();
		checkUpdateResponseMessage.parseResponse(resultJson);
		String errMessage = checkUpdateResponseMessage.getMessage();
		if (mLoadingDialg != null & mLoadingDialg.isShowing()) {
			mLoadingDialg.dismiss();
		}
		// An empty message means success; otherwise the server's message text is shown as the
		// toast.
		if (errMessage.isEmpty()) {
			int curVerCode = -1;
			try {
				// The installed code is read again here so it can be compared against the reply.
				curVerCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {

			}
			Version version = checkUpdateResponseMessage.getVersion();
			// A reply without version data is treated as already up to date.
			if (version == null) {
				showToast(getResources().getString(R.string.newest_version));
			} else {
				if (version.content == null) {
					// Missing release notes are replaced by the update_prompt text formatted with
					// the new version name.
					version.content = getResources().getString(R.string.update_prompt, version.newVerName);
				}
				// Only a strictly higher code offers the update: for example 12 over 11 opens
				// UpdateActivity, while 11 against 11 shows the newest-version toast.
				if (version.newVerCode > curVerCode) {
					Intent update = new Intent(getActivity(), UpdateActivity.class);
					update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					update.putExtra("version", version);
					startActivity(update);
				} else {
					showToast(getResources().getString(R.string.newest_version));
				}
			}
		} else {
			showToast(errMessage);
		}

	}
	
	@Override
	protected void showToast(String message) {
		// An empty or null message is replaced with a fixed built-in text, and the toast is
		// centered on screen.
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
				StringUtil.isEmpty(message) ? "\u6ca1\u6709\u627e\u5230\u4e0e\u60a8\u641c\u7d22\u5185\u5bb9\u76f8\u5173\u7684\u4fe1\u606f\uff0c\u8bf7\u91cd\u8bd5" : message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
