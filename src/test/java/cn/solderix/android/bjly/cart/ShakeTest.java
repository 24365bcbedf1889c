/*
 * Covers the shake lottery under Robolectric with a logged-in user. The first test registers a
 * fake accelerometer and sends one strong reading to the shake screen. It follows the draw to the
 * result screen and then the claim screen, checking that the remaining daily shakes drop from 3 to
 * 2. The second test draws twice over SOAP directly, claims the second prize, a discount, with a
 * phone number, and waits for the claim screen to reveal its extra section.
 */
package cn.solderix.android.bjly.cart;

import static cn.solderix.android.bjly.cart.CartSupport.next;
import static cn.solderix.android.bjly.cart.CartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.shake.GetWindfallActivity;
import cn.solderix.android.bjly.activity.shake.ShakeMainActivity;
import cn.solderix.android.bjly.activity.shake.ShakeResultActivity;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	@Before
	public void setUp() {
		CartSupport.login();
	}

	@Test
	public void aShakeDrawsCoinsThatAreClaimed() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must be added before the activity is built, or the activity finds no
		// accelerometer to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		ShakeMainActivity shake = Robolectric.buildActivity(ShakeMainActivity.class).setup().get();
		// Registration may happen after setup, so the event is sent only once the activity is a
		// listener.
		TestSupport.waitUntil(() -> shadowOf(sensors).hasListener(shake));
		assertEquals("今天还可以摇3次", text(shake, R.id.shake_count));
		// An x reading of 20 on top of gravity on z is large enough to count as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 9.8f }).build());
		ShakeResultActivity result = Robolectric.buildActivity(ShakeResultActivity.class, next(shake)).setup().get();
		assertEquals("50畅游币", text(result, R.id.windfall_desc));
		assertEquals("今天还可以摇2次", text(result, R.id.shake_count));
		result.onGetWindfall(null);
		GetWindfallActivity claimed = Robolectric.buildActivity(GetWindfallActivity.class, next(result)).setup().get();
		assertEquals("恭喜你获得50畅游币", text(claimed, R.id.windfall_prompt));
	}

	@Test
	public void discountClaimedWithAPhoneNumber() throws Exception {
		String draw = "<body><lottery><userId>10001</userId><requestType>1</requestType></lottery></body>";
		CartSupport.soap("lottery", draw); // the first prize of the seed is coins, the second a discount
		WindfallReq discount = new WindfallReq();
		discount.catId = WindfallReq.CAT_DISCOUNT;
		discount.userId = "10001";
		discount.userName = CartSupport.USER;
		// Reading the id from a second call depends on the earlier call having already taken the
		// first prize.
		discount.windfallId = XmlRequestUtil.getFieldValue(CartSupport.soap("lottery", draw), "windfallId");
		GetWindfallActivity claim = Robolectric.buildActivity(GetWindfallActivity.class, new Intent().putExtra("WindfallReq", discount)).setup().get();
		((EditText) claim.findViewById(R.id.phone)).setText("13911112222");
		claim.onClickGetLottery(null);
		TestSupport.waitUntil(() -> claim.findViewById(R.id.windfall_other).getVisibility() == View.VISIBLE);
	}
}
