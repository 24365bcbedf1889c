/*
 * Finds nearby scenic spots from the device location and, when the closest one is near enough,
 * posts a status-bar notification that opens MessageActivity. onCreate prepares a notification
 * template, takes a partial wake lock and starts the Baidu location client. Each location fix
 * stores the coordinates, sends an asynchronous GET for nearby spots, and stops the client. The
 * reply comes back through onCallbackFromThread, tagged with REQUEST_SCENIC_SPOTS_AROUND; it
 * checks the first result's distance and the push preference before notifying. onDestroy stops
 * location updates and releases the wake lock.
 */
package cn.solderix.android.bjly.activity.pull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.net.AsyncHttpGet;
import cn.solderix.android.bjly.net.AsyncHttpPost;
import cn.solderix.android.bjly.net.BaseRequest;
import cn.solderix.android.bjly.net.DefaultThreadPool;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.SightResponseMessage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up nearby scenic spots and pops a notification into the status bar
 * When the user clicks the notification a new activity is opened
 * 
 */
public class PollingService extends Service implements ThreadCallBack {
	public static final String ACTION = "cn.solderix.android.bjly.activity.pull.PollingService";

	/**
	 * Tags the nearby-spots request so that onCallbackFromThread can tell its reply apart from any
	 * other request code.
	 */
	private static final int REQUEST_SCENIC_SPOTS_AROUND = 100;
	/**
	 * Written by the location listener on each fix and read by getScenicSpotsAround; both stay 0.0
	 * until the first fix arrives.
	 */
	public double longtitude, latitude;
	private NotificationManager mManager;
	/**
	 * Starts as the template built in initNotifiManager; showNotification reads its icon, ticker,
	 * defaults and time, then replaces it with the built notification, so later calls read those
	 * fields back from that one.
	 */
	private Notification mNotification;

	private final String TAG = "PollingService";

	class PollingThread extends Thread {

		@Override
		public void run() {

		}
	}

	/**
	 * Returning null means clients cannot bind; the service only runs when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * initMaps must run before start(), because mLocationClient is null until initMaps creates it.
	 * The wake lock is taken first so the CPU stays awake while a fix is pending.
	 */
	@Override
	public void onCreate() {
		initNotifiManager();

		acquireWakeLock();

		initMaps();

		mLocationClient.start();
	}

	/**
	 * The listener stops the client after every fix, so each start command restarts it to get one
	 * more fix and one more lookup.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		mLocationClient.start();
	}

	/**
	 * Holds the fields that showNotification copies into the builder; OR-ing DEFAULT_SOUND keeps
	 * any other default bits, while flags is overwritten with auto-cancel only.
	 */
	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;

		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "New Message";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * The title reaches only the intent extras; the visible notification text uses fixed string
	 * resources. Notification id 0 and PendingIntent request code 0 are constant, so a new alert
	 * replaces the previous one in the status bar.
	 */
	private void showNotification(String sTitle) {
		mNotification.when = System.currentTimeMillis();

		Intent i = new Intent(this, MessageActivity.class);
		i.putExtra("title", sTitle);
		i.putExtra("content", getResources().getString(R.string.push_recommendation, sTitle));
		PendingIntent intent = PendingIntent.getActivity(this, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

		mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText)
				.setDefaults(mNotification.defaults).setAutoCancel(true).setWhen(mNotification.when)
				.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.notification_content))
				.setContentIntent(intent).build();

		mManager.notify(0, mNotification);
	}

	/**
	 * Asks the server for page 1 of spots near the stored coordinates. isShowLoadingDialog is
	 * false, so startHttpRequst skips its connectivity check and always sends.
	 */
	private void getScenicSpotsAround() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		parameter.add(new RequestParameter("Searchtype", "2"));
		parameter.add(new RequestParameter("Logintude", String.valueOf(latitude)));
		parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(1)));
		startHttpRequst("GET", "http://s.travel-guide.example/app/resource.php", parameter, false, REQUEST_SCENIC_SPOTS_AROUND);
	}

	/**
	 * The network check runs only when a loading dialog is requested. Four common parameters are
	 * appended to the caller's list itself, and a null list gets none. "POST" in any case selects
	 * AsyncHttpPost and any other value selects GET. The request runs on the shared thread pool,
	 * and its reply returns through this ThreadCallBack with the same requestCode.
	 */
	protected void startHttpRequst(String requestType, String url, List<RequestParameter> parameter, boolean isShowLoadingDialog, int requestCode) {

		if (isShowLoadingDialog && !CheckNetWorkUtil.checkNetWork(this)) {
			return;
		}

		if (parameter != null) {
			parameter.add(new RequestParameter("isource", Constants.SOURCE));// 客户端来源
			parameter.add(new RequestParameter("source", Constants.SOURCE));// 客户端来源
			parameter.add(new RequestParameter("hwId", Constants.HWID));
			parameter.add(new RequestParameter("serviceCode", "21"));
		}

		BaseRequest httpRequest = null;

		if ("POST".equalsIgnoreCase(requestType)) {
			httpRequest = new AsyncHttpPost(this, url, parameter, isShowLoadingDialog, "", false, requestCode);

		} else {
			httpRequest = new AsyncHttpGet(this, url, parameter, isShowLoadingDialog, "", false, requestCode);
		}
		DefaultThreadPool.getInstance().execute(httpRequest);
	}

	/**
	 * Stops location updates, so no new lookup starts, then releases the wake lock taken in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		releaseWakeLock();

	}

	/**
	 * Stays null until initMaps runs; onCreate, onStart, onDestroy and the listener all use it.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Stops the client right after handling a fix, so each start yields one lookup even though a
	 * scan span is set.
	 */
	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			longtitude = bdlocation.getLongitude();
			latitude = bdlocation.getLatitude();

			onLocationReceived(bdlocation);
			mLocationClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	};

	private void onLocationReceived(BDLocation bdlocation) {
		getScenicSpotsAround();
	}

	/**
	 * Coordinates come back in bd09ll. The scan span converts Constants.PULL_PERIOD from seconds
	 * to milliseconds, so a period of 60 gives 60000 ms.
	 */
	private void initMaps() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // set coordinate type GCJ02国测局 BD09ll 百度 GPS
		option.setScanSpan(Constants.PULL_PERIOD * 1000); // set position time interval(ms)
		mLocationClient.setLocOption(option);
	}

	/**
	 * Null whenever no lock is held; the two helpers below keep that rule.
	 */
	PowerManager.WakeLock wakeLock = null;// create wake lock

	// acquire wake lock
	private void acquireWakeLock() {
		// The null check keeps a second call from acquiring another lock on top of the one already
		// held.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	// release wake lock
	private void releaseWakeLock() {
		// Setting the field back to null makes a repeated release a no-op and lets the next
		// acquire create a fresh lock.
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	int count = 0;

	/**
	 * Only the first sight is checked, and its sDistance string is parsed as a float and compared
	 * with Constants.DISTANCE_THRESHOLD. The push setting is read from the preferences file named
	 * after the package and is on by default.
	 */
	@Override
	public void onCallbackFromThread(String result, int requestCode) {
		switch (requestCode) {
		case REQUEST_SCENIC_SPOTS_AROUND:
			ArrayList<Sight> sights = parseSightList(result);
			if (sights != null && !sights.isEmpty()) {
				Sight sight = sights.get(0);
				if (Float.valueOf(sight.sDistance) <= Constants.DISTANCE_THRESHOLD) {
					SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					boolean pushOn = sharedPreferences.getBoolean(Constants.KEY_PUSH_STATUS, true);
					if (pushOn) {
						showNotification(sight.sTitle);
					}
				}
			}
			break;

		}
	}

	/**
	 * Returns null for an empty reply or when the parsed message is non-empty, which is taken as
	 * an error; otherwise it returns the parsed sight list.
	 */
	private ArrayList<Sight> parseSightList(String result) {
		ArrayList<Sight> sightList = null;

		if (!result.isEmpty()) {
			SightResponseMessage responseMessage = new SightResponseMessage();
			responseMessage.parseResponse(result);

			String errMessage = responseMessage.getMessage();
			if (errMessage.isEmpty()) {
				sightList = responseMessage.getSightList();
			}
		}
		return sightList;
	}

	@Override
	public void onCallbackFromThread(String result) {

	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {

	}

	@Override
	public void onWebServiceCallback(String result, int requestCode, Object list) {

	}

}
