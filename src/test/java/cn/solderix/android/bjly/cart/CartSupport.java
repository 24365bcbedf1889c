package cn.solderix.android.bjly.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.robolectric.RuntimeEnvironment;

/** Shared by the cart tests: the seed user logged in on a fresh server, and set-up calls made the app's way. */
final class CartSupport {
	static final String USER = "13800000000";

	static void login() {
		TestSupport.startServer();
		stub.StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("name", USER)
				.putString("userID", "10001").putString("password", "123456").commit();
	}

	static String soap(String action, String body) {
		return WebServiceRequest.startWSDLRequest(null, "http://shop.example/api/", action,
				"http://shop.example/api/server.php?wsdl", XmlRequestUtil.buildRequestXml("", body));
	}

	/** Puts a ticket in the seed user's cart; returns its IdInCart. */
	static String addToCart(String productSn, int number) {
		return XmlRequestUtil.getFieldValue(soap("addToCart", XmlRequestUtil.buildRequetAddShoppingCartXml(10001, USER, 1, productSn, number, "")), "IdInCart");
	}

	/** An order of the seed user, by the body's inner elements; returns its orderId. */
	static String order(String action, String fields) {
		return XmlRequestUtil.getFieldValue(soap(action, "<body><order><userId>10001</userId>" + fields + "</order></body>"), "orderId");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the activity to start another one, and returns that intent. */
	static Intent next(Activity activity) throws Exception {
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
