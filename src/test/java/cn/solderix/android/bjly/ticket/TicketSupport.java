package cn.solderix.android.bjly.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import org.robolectric.RuntimeEnvironment;

/** Shared by the ticket/route tests: the seed user logged in on a fresh server, and the server's answers the app passes on. */
final class TicketSupport {

	static void login() {
		TestSupport.startServer();
		stub.StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("name", "13800000000")
				.putString("userID", "10001").commit();
	}

	static String soap(String action, String body) {
		return WebServiceRequest.startWSDLRequest(null, "http://tickets.example/api/", action,
				"http://tickets.example/api/server.php?wsdl", XmlRequestUtil.buildRequestXml("", "<body>" + body + "</body>"));
	}

	private static Object first(XmlParser parser, String action, String body) {
		parser.parse(soap(action, body));
		return parser.getData().get(0);
	}

	/** The resourceInfo answer TicketMainActivity passes to the detail screen. */
	static ResourceInfo resource(int id) {
		return (ResourceInfo) first(new ResourceInfoXmlParser(), "resourceInfo",
				"<resource><resourceId>" + id + "</resourceId><sourceType>1</sourceType></resource>");
	}

	/** The productInfo answer the list screens pass to the product and route detail screens. */
	static ProductInfo product(String sn) {
		return (ProductInfo) first(new ProductInfoXmlParser(), "productInfo", "<product><productSn>" + sn + "</productSn></product>");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the activity to start another one, and returns that intent. */
	static Intent next(Activity activity) throws Exception {
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
