/*
 * Reuses the parent's whole order detail flow and overrides only its two hooks. The query goes to
 * the hotelOrderInfo action, and AccommodationOrderInfoXmlParser reads the reply, whose first item
 * the parent still casts to OrderInfo.
 */
package cn.solderix.android.bjly.activity.remoteorder;

import cn.solderix.android.bjly.protocol.xml.AccommodationOrderInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;

/**
 * 住宿订单详情：与门票订单详情相同，只是查询接口和解析不同
 */
public class AccomodationOrderDetailActivity extends RemoteTicketAndRouteOrderDetailActivity {
	@Override
	protected void queryOrder(String requestXml) {
		// Request code 3 is the same value as the parent's REQUEST_QUERY_ORDER.
		startWebServiceRequest("http://orders.example/api/", "hotelOrderInfo",
				"http://orders.example/api/server.php?wsdl", requestXml, true, 3);
	}

	@Override
	protected XmlParser newParser() {
		return new AccommodationOrderInfoXmlParser();
	}
}
