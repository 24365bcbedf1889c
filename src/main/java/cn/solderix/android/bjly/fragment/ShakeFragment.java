/*
 * Turns a phone shake into a server lottery draw and shows how many draws the user has left. On
 * resume it reads the saved account, shows either a login prompt or the remaining count, and asks
 * the server for that count. The accelerometer listener is registered only while the count is
 * positive. A strong shake unregisters the listener, vibrates and posts a draw request.
 * onWebServiceCallback dispatches each server reply by the operation code that was passed as its
 * request code; mRunning blocks a second draw while one is pending, and a draw result opens
 * ShakeResultActivity with a Windfall built from the reply.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.shake.GetWindfallActivity;
import cn.solderix.android.bjly.activity.shake.ShakeResultActivity;
import cn.solderix.android.bjly.activity.shake.Windfall;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Lottery;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

/**
 * 摇摇乐
 */
public class ShakeFragment extends BaseMapFragment implements
		SensorEventListener {
	public static final String TAG = "ShakeFragment";

	/** 获取一次服务器随机产生的红包 */
	private static final int OP_GET_LOTTERY = 100;
	/** 领取一次服务器产生的红包 */
	private static final int OP_GET_WINDFALL = 101;
	/** 获得红包支援次数 */
	private static final int OP_GET_LOTTERY_COUNT = 102;

	/**
	 * Request code used when onClickLogin starts the login screen.
	 */
	private static final int REQUEST_LOGIN = 1001;

	/**
	 * Request code for the form that collects user details before a prize of category 1, 4 or 5 is
	 * claimed.
	 */
	private static final int OP_FILL_USER_INFO = 1000;

	/** 签名用密钥 */
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	private static final String WEB_SERVICE_NAMESPACE = "http://service.example/api/";

	private static final String WEB_SERVICE_URL = "http://service.example/api/server.php?wsdl";

	private Vibrator mVibrator;

	private View rootView;
	private View mLoginView;
	private TextView mShakeCountView;
	private View mNoLoginView;
	private Button shakeLogInButton;
	private ImageView mShakeView;
	private SensorManager mSensorManager;

	/**
	 * True from submitLottery until the next onWebServiceCallback; while set, shakes do not start
	 * another draw.
	 */
	private boolean mRunning = false;
	private String mUserName;
	private String mUserId;
	private HomeActivity mActivity;
	/**
	 * While true, shakes are ignored; startAnimation sets it and mHandler clears it five seconds
	 * later.
	 */
	private boolean mAnimationRunning=false;

	private ImageView mActionRightImageView;

	private TextView mActionbarButton;

	/**
	 * Draws left, as last reported in the server's "surplus" field; zero or less makes
	 * refreshCountView stop sensor listening.
	 */
	private int mLeftShakeCount = 0;

	private LinearLayout mActionLeftLayout;

	// 提示框关闭后重新开启传感器
	private Common.onSimpleAlertDismiss mOnAlertDismissListener = new Common.onSimpleAlertDismiss() {
		@Override
		public void onSimpleAlertDismiss() {
			mSensorManager.registerListener(ShakeFragment.this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the user id and name early so the request builders have them; they are read again
		// on resume and on each login check.
		getUserInfo();
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		mVibrator=(Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, since the cast throws otherwise; the action bar's left
		// button calls its showMenu.
		mActivity = (HomeActivity) activity;
	}

	// fragment的布局
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lottery_layout, container, false);
		return rootView;
	}

	// 当这个fragment被启动
	@Override
	public void onResume() {
		// Runs before super.onResume and on every resume, so the view lookups and the swinging
		// icon animation are redone each time the page returns.
		initView();
		super.onResume();
		getUserInfo();
		// 进入页面开启传感器
		if(mLeftShakeCount>0){
			// Uses the count kept from the last reply, so a user with draws left can shake at once
			// without waiting for the fresh count.
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
		// Shows the cached count first; the count reply requested next updates it.
		refreshViews();
		// Its reply also registers the sensor if draws remain and the fragment is still resumed.
		submitLottery(OP_GET_LOTTERY_COUNT);
	}

	@Override
	public void onPause() {
		// Stops sensor events while the page is not in front, so no draw is posted from the
		// background.
		super.onPause();
		// 暂停页面则取消
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 从sharePreference里面获取用户信息
	 */
	private void getUserInfo() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"account", Context.MODE_PRIVATE);
		// Empty strings stand for no saved login; isLogedIn treats an empty name as logged out.
		mUserId = sp.getString("userID", "");
		mUserName = sp.getString("name", "");
	}

	/**
	 * 设置页面显示内容
	 */
	private void initView() {
		TextView title = (TextView) rootView
				.findViewById(R.id.action_bar_title);
		title.setText(getResources().getString(R.string.shake_fragment_title));
		mActionRightImageView = (ImageView) rootView
				.findViewById(R.id.action_bar_right_image);
		mActionRightImageView.setVisibility(View.INVISIBLE);
		mActionbarButton = (TextView) rootView.findViewById(R.id.action_bar_button);
		mActionbarButton.setVisibility(View.GONE);

		mActionLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_left);
		mActionLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});

		mNoLoginView = rootView.findViewById(R.id.no_login);
		mLoginView = rootView.findViewById(R.id.login);
		mShakeCountView = (TextView) rootView.findViewById(R.id.shake_count);

		shakeLogInButton = (Button) rootView
				.findViewById(R.id.shakeLogInButton);
		shakeLogInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin(v);
			}
		});

		mShakeView = (ImageView) rootView.findViewById(R.id.shake);
		// Rotates the icon between 0 and 45 degrees about its centre; with REVERSE and INFINITE
		// repeats it swings back and forth, each leg taking 3000 ms.
		Animation ani = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(3000);
		mShakeView.setAnimation(ani);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);
		ani.setStartOffset(10);
		ani.startNow();
	}

	/**
	 * 刷新界面显示
	 */
	private void refreshViews() {
		// isLogedIn rereads the account preferences, so a login made on another screen shows here
		// on the next resume.
		if (!isLogedIn()) {
			mNoLoginView.setVisibility(View.VISIBLE);
			mLoginView.setVisibility(View.GONE);
		} else {
			mNoLoginView.setVisibility(View.GONE);
			mLoginView.setVisibility(View.VISIBLE);
			refreshCountView();
		}
	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode) {
		// Cleared before the switch so any reply, failed or not, lets the next shake post a draw.
		mRunning = false;
		switch (requestCode) {
		case OP_GET_LOTTERY: {// 摇一次后的结果
			// A missing or non-numeric "surplus" field sets the count to zero, so the result
			// screen is told no draws remain.
			try {
				mLeftShakeCount = Integer.valueOf(XmlRequestUtil.getFieldValue(
						resultJson, "surplus"));
			} catch (Exception e) {
				mLeftShakeCount = 0;
			}
			Windfall windFall = new Windfall();
			windFall.userId = mUserId;
			windFall.userName = mUserName;
			windFall.mShakeCount = mLeftShakeCount;

			// On failure the Windfall is only marked as a miss and its prize fields are left
			// unset.
			boolean isSuccess = XmlRequestUtil.isSuccess(resultJson);
			if (!isSuccess) {
				String errorMsg = XmlRequestUtil.getFieldValue(resultJson,
						"errorMsg");
				windFall.mMiss = true;
			} else {
				// An unparsable catId is ignored and the Windfall keeps its default.
				try {
					windFall.mCatId = Integer.valueOf(XmlRequestUtil
							.getFieldValue(resultJson, "catId"));
				} catch (Exception e) {
				}
				windFall.mMiss = false;
				windFall.mDesc = XmlRequestUtil.getFieldValue(resultJson,
						"desc");
				windFall.mWindfallId = XmlRequestUtil.getFieldValue(resultJson,
						"windfallId");
				windFall.mWindfallTitle = XmlRequestUtil.getFieldValue(
						resultJson, "windfallTitle");
				windFall.mWindfallIconUrl = XmlRequestUtil.getFieldValue(
						resultJson, "windfallIconUrl");
			}
			Intent intent = new Intent(getActivity(), ShakeResultActivity.class);
			intent.putExtra("Windfall", windFall);
			// Keeps the result screen out of the back stack, so leaving it returns here and
			// onResume asks for the count again.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;
		}
		case OP_GET_WINDFALL: {// 领取一次红包；
			// The claim result is only logged; no view changes.
			boolean b = XmlRequestUtil.isSuccess(resultJson);
			if (!b) {
				Log.i(TAG, "你下手太晚了，被别人领走了！");
			} else {
				Log.i(TAG, "恭喜你领奖成功！");
			}
			break;
		}
		case OP_GET_LOTTERY_COUNT: {
			try {
				mLeftShakeCount = Integer.valueOf(XmlRequestUtil.getFieldValue(
						resultJson, "surplus"));
				// isResumed stops a reply that arrives after onPause from turning the sensor back
				// on in the background. If parsing throws, the old count is kept and no listener
				// is added.
				if(mLeftShakeCount>0 && isResumed()){
					mSensorManager.registerListener(this,
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_UI);
				}
			} catch (Exception e) {
			}
			// Runs even after a parse failure, showing the kept count; a count of zero or less
			// also unregisters the sensor.
			refreshCountView();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns true when the saved name is non-empty, and as a side effect refreshes mUserName and
	 * mUserId from preferences, so request builders see the current account.
	 */
	private boolean isLogedIn() {
		boolean loginFlag = false;
		SharedPreferences sp = getActivity().getSharedPreferences(
				"account", Context.MODE_PRIVATE);
		mUserName = sp.getString("name", "");
		mUserId = sp.getString("userID", "");
		if (!mUserName.equals("")) {
			loginFlag = true;
		}
		return loginFlag;
	}

	private void refreshCountView() {
		// Example: surplus "3" shows the prompt with 3; surplus "0" shows the try-tomorrow text
		// and stops listening.
		if (mLeftShakeCount <= 0) {
			mShakeCountView.setText(getString(R.string.shake_try_tomorrow));
			// 关闭服务
			mSensorManager.unregisterListener(this);
		} else {
			mShakeCountView.setText(getString(R.string.shake_count_prompt,
					mLeftShakeCount));
		}
	}

	/**
	 * The operation code doubles as the request code, which is how onWebServiceCallback tells a
	 * draw from a count query.
	 */
	private void submitLottery(int lottery) {
		String reqHeader = buildLotteryHeader(lottery);
		String reqBody = buildLotteryBody(lottery);
		String postData = XmlRequestUtil.buildRequestXml(reqHeader, reqBody);
		startWebServiceRequest(WEB_SERVICE_NAMESPACE,
				"lottery",
				WEB_SERVICE_URL, postData, false, lottery);
		mRunning = true;
	}

	private String buildLotteryHeader(int lotteryType) {
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		// Seconds since the epoch; for example 12345678 ms gives "12345".
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		header.setTimeStamp(timeStamp);
		// The signature input is the key, this same header timestamp, the user id and the device
		// id, concatenated in that order.
		String sign = XmlRequestUtil.createSign(SIGN_KEY + timeStamp
				+ mUserId + Constants.HWID);
		return XmlRequestUtil.buildXmlHeader(header, sign);
	}

	private String buildLotteryBody(int lotteryType) {
		Lottery lottery = new Lottery();
		lottery.userId = mUserId;
		lottery.userName = mUserName;
		lottery.phoneId = Constants.HWID;
		lottery.phoneType = "android";
		lottery.longitude = longtitude;
		lottery.latitude = latitude;
		// requestType 2 asks only for the remaining count; any other operation, here
		// OP_GET_LOTTERY, sends 1 for a draw.
		if (OP_GET_LOTTERY_COUNT == lotteryType) {
			lottery.requestType = 2;
		} else {
			lottery.requestType = 1;
		}
		return XmlRequestUtil.buildLotteryBody(lottery);
	}

	/**
	 * Blocks draws for five seconds: the delayed message to mHandler clears mAnimationRunning.
	 */
	private void startAnimation() {
		mAnimationRunning=true;
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment, so the flag
	 * is cleared on that thread.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mAnimationRunning=false;
		}
	};

	/**
	 * The "FROM" extra names this fragment to the login screen, which is started under
	 * REQUEST_LOGIN.
	 */
	public void onClickLogin(View view) {
		Intent intent = new Intent(getActivity(), StartAccountActivity.class);
		intent.putExtra("FROM", "ShakeFragment");
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	private String buildWindfallHeader(int catId, String windfallId) {
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("9000");
		header.setProxyId("android_sign");
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		header.setTimeStamp(timeStamp);
		// Unlike the draw signature, this one uses the prize category and prize id in place of the
		// device id.
		String sign = XmlRequestUtil.createSign(SIGN_KEY + timeStamp
				+ mUserId + catId + windfallId);
		return XmlRequestUtil.buildXmlHeader(header, sign);
	}

	private String buildWindfallBody(WindfallReq windfallReq) {
		return XmlRequestUtil.buildWindfallBody(windfallReq);
	}

	private void submitWindfall(WindfallReq windfallReq) {
		String postData = XmlRequestUtil.buildRequestXml(
				buildWindfallHeader(windfallReq.catId, windfallReq.windfallId),
				buildWindfallBody(windfallReq));
		// Sent under OP_GET_WINDFALL, so the reply is handled by that branch of
		// onWebServiceCallback.
		startWebServiceRequest(WEB_SERVICE_NAMESPACE,
				"getWindfall", WEB_SERVICE_URL, postData, true,
				OP_GET_WINDFALL);
	}

	/**
	 * 根据红包类别领取红包：需填写信息的跳转到填写页面，其余直接提交
	 */
	private void getWindfall(int catId, String windFallId) {
		// Categories 1, 4 and 5 first go to GetWindfallActivity to collect details, category 2 is
		// claimed straight away, and any other category does nothing.
		switch (catId) {
		case 1:
		case 4:
		case 5: {
			Intent intent = new Intent(getActivity(), GetWindfallActivity.class);
			WindfallReq windfallReq = new WindfallReq();
			windfallReq.catId = catId;
			windfallReq.windfallId = windFallId;
			windfallReq.userId = mUserId;
			windfallReq.userName = mUserName;
			intent.putExtra("WindfallReq", windfallReq);
			startActivityForResult(intent, OP_FILL_USER_INFO);
			break;
		}
		case 2:
			WindfallReq windfallReq = new WindfallReq();
			windfallReq.catId = catId;
			windfallReq.windfallId = windFallId;
			windfallReq.userId = mUserId;
			windfallReq.userName = mUserName;
			submitWindfall(windfallReq);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		float[] values = event.values;

		if (type == Sensor.TYPE_ACCELEROMETER) {
			// The threshold is 14 on any axis, in m/s²; resting gravity of about 9.8 stays below
			// it, so only a sharp shake crosses it. Short-circuit evaluation means isLogedIn reads
			// preferences only after the threshold is passed.
			if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
					.abs(values[2]) > 14)
					&& isLogedIn()) {
				if (!mRunning && !mAnimationRunning) {
					// Unregistered before the request so further events from the same shake cannot
					// queue more draws; onResume, the count reply or the alert-dismiss listener
					// registers it again.
					mSensorManager.unregisterListener(this);
					//震动测试
					mVibrator.vibrate(500);
					submitLottery(OP_GET_LOTTERY);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
