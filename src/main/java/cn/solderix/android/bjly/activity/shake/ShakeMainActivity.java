/*
 * Runs a shake-to-draw lottery for the account stored in the "account" preferences. Each resume
 * re-reads that account, shows either the login prompt or the shake area, and asks the server for
 * the remaining shake count. The accelerometer listener is registered only while that count is
 * positive. A strong enough shake unregisters the listener, vibrates and sends a draw request. The
 * reply's prize fields are copied into a Windfall and shown by ShakeResultActivity. mRunning, set
 * on each request and cleared on each reply, keeps a second draw from starting while one is
 * pending.
 */
package cn.solderix.android.bjly.activity.shake;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseMapActivity;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Lottery;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

public class ShakeMainActivity extends BaseMapActivity implements
        SensorEventListener {

    public static final String TAG = "ShakeMainActivity";
    private static final int REQUEST_LOGIN = 1001;

    private static final String SHAKE_INFO_FILE = "SHAKE_INFO_FILE";
    private static final String KEY_SHAKE_INFO_COUNT = "KEY_SHAKE_INFO_COUNT";

    // current status
    private boolean mRunning = false;
    /**
     * Shakes are ignored while this is true; it is set by startAnimation and cleared by mHandler.
     */
    private boolean mAnimationRunning = false;
    /**
     * Holds the last "surplus" value from the server. It is 0 until the first reply, so on a fresh
     * start the registration in onResume is skipped until the count reply arrives.
     */
    private int mLeftShakeCount = 0;
    /**
     * Guards the registration in the count callback, since that reply can arrive after onPause has
     * already unregistered the listener.
     */
    private boolean mResumed = false;

    private SensorManager mSensorManager;
    private Vibrator mVibrator;

    private View mNoLoginView;
    private View mLoginView;

    private TextView mShakeCountView;
    private ImageView mShakeView;

    private String mUserId;
    private String mUserName;
    private String mDesc;
    private String mWindfallId;
    private int mCatId;
    private String mWindfallIconUrl;
    private String mWindfallTitle;

    private static final int OP_GET_LOTTERY = 100;
    /**
     * This is a request code for startActivityForResult, not a web-service operation, unlike its
     * neighbours.
     */
    private static final int OP_FILL_USER_INFO = 1000;
    private static final int OP_GET_WINDFALL = 101;

    private static final int OP_GET_LOTTERY_COUNT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_layout);
        getUserInfo();

        initViews();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Re-read each time, because the login screen may have changed the stored account since
        // the last resume.
        getUserInfo();

        // register sensor again
        if (mLeftShakeCount > 0) {
            mSensorManager.registerListener(this, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

        // Refreshes with the current count first; the count reply then updates the text and may
        // register the sensor.
        refreshViews();
        submitLottery(OP_GET_LOTTERY_COUNT);
    }

    @Override
    protected void onPause() {
        mResumed = false;
        // Unregisters before super.onPause so no shake is handled while the screen is in the
        // background.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onWebServiceCallback(String result, int op) {
        // Cleared on every reply, including count replies, so a count reply also re-enables
        // shaking.
        mRunning = false;

        switch (op) {
        case OP_GET_LOTTERY:
            try {
                // get the surplus
                String surplus = XmlRequestUtil
                        .getFieldValue(result, "surplus");
                // A missing or non-numeric field throws and is caught below, so the count becomes
                // 0 and later refreshes show the "try tomorrow" text.
                mLeftShakeCount = Integer.valueOf(surplus);
            } catch (Exception e) {
                // ignore the exception, just treat the surplus as 0.
                mLeftShakeCount = 0;
            }

            Windfall windfall = new Windfall();
            windfall.userId = mUserId;
            windfall.userName = mUserName;
            windfall.mShakeCount = mLeftShakeCount;

            // A failed draw is passed on as a miss, and mCatId keeps the Windfall default.
            if (!XmlRequestUtil.isSuccess(result)) {
                XmlRequestUtil.getFieldValue(result, "errorMsg");
                windfall.mMiss = true;
            } else {
                try {
                    // If catId cannot be parsed, the Windfall keeps its default category.
                    windfall.mCatId = Integer.valueOf(XmlRequestUtil
                            .getFieldValue(result, "catId"));
                } catch (Exception e) {
                    // ignore
                }
                windfall.mMiss = false;
                windfall.mDesc = XmlRequestUtil.getFieldValue(result, "desc");
                windfall.mWindfallId = XmlRequestUtil.getFieldValue(result,
                        "windfallId");
                windfall.mWindfallTitle = XmlRequestUtil.getFieldValue(result,
                        "windfallTitle");
                windfall.mWindfallIconUrl = XmlRequestUtil.getFieldValue(
                        result, "windfallIconUrl");
            }

            Intent intent = new Intent(this, ShakeResultActivity.class);
            intent.putExtra("Windfall", windfall);
            // NO_HISTORY keeps the result screen out of the back stack. The listener stays
            // unregistered after the shake, and onResume registers it again when the count is
            // still positive.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            break;
        case OP_GET_WINDFALL:
            if (!XmlRequestUtil.isSuccess(result)) {
                showToast("你下手太晚了，被别人领走了！");
            } else {
                showToast("恭喜你领奖成功！");
            }
            break;
        case OP_GET_LOTTERY_COUNT:
            try {
                // If parsing fails, the previous count is kept. The listener is registered only
                // while the count is positive and the activity is resumed.
                mLeftShakeCount = Integer.valueOf(XmlRequestUtil.getFieldValue(
                        result, "surplus"));
                if (mLeftShakeCount > 0 && mResumed) {
                    mSensorManager
                            .registerListener(
                                    this,
                                    mSensorManager
                                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                    SensorManager.SENSOR_DELAY_UI);
                }
            } catch (Exception e) {
                // ignore exception
            }
            // Runs even after a parse failure, so the text shows whatever count is now held.
            refreshCountView();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens, or screens that return no OK result, are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case OP_FILL_USER_INFO:
            // Arrives from the form started by getWindfall under OP_FILL_USER_INFO. The returned
            // WindfallReq is submitted only if one was put into the result.
            WindfallReq windfall = (WindfallReq) data
                    .getSerializableExtra("WindfallReq");
            if (windfall != null) {
                submitWindfall(windfall);
            }
            break;
        case REQUEST_LOGIN:
            refreshViews();
            submitLottery(OP_GET_LOTTERY_COUNT);
            break;
        }
    }

    private void initViews() {
        // title
        ((TextView) findViewById(R.id.title_content)).setText(getTitle());
        mNoLoginView = findViewById(R.id.no_login);
        mLoginView = findViewById(R.id.login);
        mShakeCountView = (TextView) findViewById(R.id.shake_count);
        mShakeView = (ImageView) findViewById(R.id.shake);
        // around the shake image view
        Animation shakeAnim = new RotateAnimation(0, 45,
        // axis x
                Animation.RELATIVE_TO_SELF, 0.5f,
                // axis y
                Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnim.setDuration(3000);
        mShakeView.setAnimation(shakeAnim);
        shakeAnim.setRepeatCount(Animation.INFINITE);
        shakeAnim.setRepeatMode(Animation.REVERSE);
        shakeAnim.setStartOffset(10);
        shakeAnim.startNow();
    }

    private void refreshViews() {
        if (!isLogedIn()) {
            mNoLoginView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
        } else {
            mNoLoginView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
            refreshCountView();
        }
    }

    private void refreshCountView() {
        // A zero or negative count shows the "try tomorrow" text and unregisters the listener, so
        // further shakes cannot start a draw.
        if (mLeftShakeCount <= 0) {
            mShakeCountView.setText(getString(R.string.shake_try_tomorrow));
            mSensorManager.unregisterListener(this);
        } else {
            mShakeCountView.setText(getString(R.string.shake_count_prompt,
                    mLeftShakeCount));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        // simple shake detect algorithm using sensor directly
        if (sensorType == Sensor.TYPE_ACCELEROMETER
                && (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
                        .abs(values[2]) > 14)) {

            // isLogedIn also reloads mUserId and mUserName, so the draw request below uses the
            // current account.
            if (isLogedIn() && !mRunning && !mAnimationRunning) {
                // Unregistering first means one shake sends one draw request, however many further
                // events the sensor delivers.
                mSensorManager.unregisterListener(this);
                // shake succeed
                mVibrator.vibrate(500);
                submitLottery(OP_GET_LOTTERY);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void getUserInfo() {
        SharedPreferences preference = getSharedPreferences("account",
                MODE_PRIVATE);

        mUserId = preference.getString("userID", "");
        mUserName = preference.getString("name", "");
    }

    /**
     * The op argument is not used. The signature input is the secret, then the timestamp in
     * seconds, then the user ID, then Constants.HWID.
     */
    private String buildLotteryHeader(int op) {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timestamp);
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_SECRET"
                + timestamp + mUserId + Constants.HWID);
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return header;
    }

    private String buildLotteryBody(int op) {
        Lottery lottery = new Lottery();
        lottery.userId = mUserId;
        lottery.userName = mUserName;
        lottery.phoneId = Constants.HWID;
        lottery.phoneType = "android";
        // longtitude and latitude are not declared here, so they come from BaseMapActivity and are
        // sent as they stand at call time.
        lottery.longitude = longtitude;
        lottery.latitude = latitude;
        // Request type 2 only asks for the remaining count; type 1 performs a draw.
        if (OP_GET_LOTTERY_COUNT == op) {
            lottery.requestType = 2;
        } else {
            lottery.requestType = 1;
        }
        return XmlRequestUtil.buildLotteryBody(lottery);
    }

    /**
     * Login depends only on a non-empty stored name; the user ID is not checked. Both fields are
     * refreshed as a side effect.
     */
    private boolean isLogedIn() {
        boolean ret = false;
        SharedPreferences preference = getSharedPreferences("account",
                MODE_PRIVATE);
        mUserName = preference.getString("name", "");
        mUserId = preference.getString("userID", "");
        if (!mUserName.equals("")) {
            ret = true;
        }
        return ret;
    }

    private void submitLottery(int op) {
        String header = buildLotteryHeader(op);
        String body = buildLotteryBody(op);
        String xmlRequest = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://service.example/api/", "lottery",
                "http://service.example/api/server.php?wsdl", xmlRequest,
                false, op);

        // Set after the request is started and cleared in onWebServiceCallback; while it is set,
        // onSensorChanged starts no draw.
        mRunning = true;
    }

    private void startAnimation() {
        mAnimationRunning = true;
        mHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private Common.onSimpleAlertDismiss mOnAlertDismissListener = new Common.onSimpleAlertDismiss() {

        @Override
        public void onSimpleAlertDismiss() {
            mSensorManager.registerListener(ShakeMainActivity.this,
                    mSensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mAnimationRunning = false;
        }

    };

    /**
     * An OK result comes back through the REQUEST_LOGIN branch of onActivityResult, which
     * refreshes the views and the count.
     */
    public void onClickLogin(View v) {
        Intent intent = new Intent(this, StartAccountActivity.class);
        intent.putExtra("FROM", TAG);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Uses the mUserId field rather than windfall.userId; getWindfall sets both to the same value.
     */
    private String buildWindfallHeader(int catId, String windFallId) {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timestamp);
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_SECRET"
                + timestamp + mUserId + catId + windFallId);
        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return header;
    }

    private String buildWindfallBody(WindfallReq windfall) {
        return XmlRequestUtil.buildWindfallBody(windfall);
    }

    private void submitWindfall(WindfallReq windfall) {
        String header = buildWindfallHeader(windfall.catId, windfall.windfallId);
        String body = buildWindfallBody(windfall);
        String xmlRequest = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://service.example/api/", "getWindfall",
                "http://service.example/api/server.php?wsdl", xmlRequest,
                true, OP_GET_WINDFALL);
    }

    /**
     * Categories 1, 4 and 5 open the details form for a result. Category 2 is submitted at once
     * with only the IDs and names. Category 3 and any other value do nothing.
     */
    private void getWindfall(int catId, String windFallId) {
        switch (catId) {
        case 1:
        case 4:
        case 5:
            Intent intent = new Intent(this, GetWindfallActivity.class);
            WindfallReq windfall = new WindfallReq();
            windfall.catId = catId;
            windfall.windfallId = windFallId;
            windfall.userId = mUserId;
            windfall.userName = mUserName;
            intent.putExtra("WindfallReq", windfall);
            startActivityForResult(intent, OP_FILL_USER_INFO);
            break;
        case 2:
            WindfallReq windFall = new WindfallReq();
            windFall.catId = catId;
            windFall.windfallId = windFallId;
            windFall.userId = mUserId;
            windFall.userName = mUserName;
            submitWindfall(windFall);
        default:
            break;
        }
    }

    /**
     * Both buttons dismiss the dialog and register the accelerometer again. The claim button also
     * passes the stored mCatId and mWindfallId to getWindfall.
     */
    private void showLottery(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.get_lottery, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getWindfall(mCatId, mWindfallId);
                mSensorManager.registerListener(ShakeMainActivity.this,
                        mSensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        });
        builder.setPositiveButton(R.string.shake_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // still care what user clicks
                mSensorManager
                        .registerListener(
                                ShakeMainActivity.this,
                                mSensorManager
                                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                SensorManager.SENSOR_DELAY_UI);
            }
        });
        builder.create().show();
    }

}
