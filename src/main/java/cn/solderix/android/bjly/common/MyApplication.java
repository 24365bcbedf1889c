/*
 * Sets up the process once at start: onCreate stores the device ID and this instance in Constants,
 * copies a bundled database and a home image out of raw resources if they are missing, initializes
 * the map manager and starts three services. onLowMemory and onTerminate both shut down
 * DefaultThreadPool. getCacheDirPath resolves external or internal cache and also feeds the image
 * copy.
 */
package cn.solderix.android.bjly.common;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.pull.PollingService;
import cn.solderix.android.bjly.net.DefaultThreadPool;
import cn.solderix.android.bjly.service.GetListDataService;
import cn.solderix.android.bjly.service.LocationService;
import cn.solderix.android.bjly.util.LogUtil;

import com.baidu.mapapi.BMapManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 全局变量
 * 
 */
public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	private BMapManager mBMapMan = null;
	public static int CACHE_INTERNAL = 0;
	public static int CACHE_SDCARD = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Constants.HWID keeps its earlier value when the telephony service reports no device ID.
		if (tm.getDeviceId() != null) {
			Constants.HWID = tm.getDeviceId();
		}
		Constants.appInstance = this;
		// Both copies run synchronously here, so they finish before the services below are
		// started.
		copyDatabase();
		copyHomeViewImg();
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		// 附近景点提醒、定位、本地门票与线路列表
		startService(new Intent(this, PollingService.class));
		startService(new Intent(this, LocationService.class));
		startService(new Intent(this, GetListDataService.class));
	}

	@Override
	public void onLowMemory() {
		DefaultThreadPool.shutdown();
		LogUtil.i(getClass().getName(),
				MyApplication.class.getSimpleName() + "  onError  onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		DefaultThreadPool.shutdown();
		LogUtil.i(getClass().getName(),
				MyApplication.class.getSimpleName() + "  onError  onTerminate");
		super.onTerminate();
	}

	public BMapManager getMapManager() {
		return mBMapMan;
	}

	private void copyDatabase() {
		try {
			String databaseDirPath = getFilesDir().getAbsolutePath();
			// Cuts the last segment off the files directory, e.g. /data/data/pkg/files becomes
			// /data/data/pkg, then appends databases, giving /data/data/pkg/databases/tempflowdb.
			databaseDirPath = databaseDirPath.substring(0,
					databaseDirPath.lastIndexOf(File.separator));
			databaseDirPath += File.separator + "databases";
			String databaseFilename = databaseDirPath + File.separator;
			databaseFilename += "tempflowdb";
			File dir = new File(databaseDirPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Copies only when the file is absent, so a database already on disk is never
			// overwritten.
			if (!(new File(databaseFilename)).exists()) {
				InputStream is = getResources().openRawResource(
						R.raw.tempflowdb);
				FileOutputStream fos = null;
				boolean copied = false;
				try {
					fos = new FileOutputStream(databaseFilename);
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					copied = true;
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					// copied turns true only after the whole stream is written and closed;
					// otherwise the partial file is deleted, so the next start tries again.
					if (!copied) {
						new File(databaseFilename).delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copyHomeViewImg() {
		try {
			String dirPath = getCacheDirPath(CACHE_SDCARD);
			// dirPath is null when external storage isn't mounted, and then the image copy is
			// skipped.
			if (dirPath != null) {
				String filePath = dirPath;
				filePath += "home_view.png";
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				if (!(new File(filePath)).exists()) {
					InputStream is = getResources().openRawResource(
							R.raw.home_view);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(filePath);
						byte[] buffer = new byte[8192];
						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.close();
					} finally {
						closeQuietly(fos);
						closeQuietly(is);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close errors are swallowed so that one stream failing to close still lets the other close
	 * and doesn't hide an earlier exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public String getCacheDirPath(int id) {
		String cacheDirPath = null;
		if (id == CACHE_SDCARD) {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// getExternalCacheDir can return null; the resulting exception is caught and
					// null is returned.
					cacheDirPath = getExternalCacheDir().getAbsolutePath()
							+ File.separator;
				}
			} catch (Exception e) {
			}
		} else if (id == CACHE_INTERNAL) {
			cacheDirPath = getCacheDir().getAbsolutePath() + File.separator;
		}
		// Returns a path ending in the separator, or null for an unknown id or unavailable
		// external storage.
		return cacheDirPath;
	}

}
