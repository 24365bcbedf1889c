/*
 * Turns a json-simple response into one TicketDetail and a list of related tickets. If the result
 * object is missing, parseBody sets nothing, and the getters return the empty detail and list made
 * in the constructor. Inside result, the ticket object fills the detail's fields. If relatedTicket
 * is a map, each of its entries becomes one RelativeTicket in the list, and the list is then
 * handed to the detail.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.RelativeTicket;
import cn.solderix.android.bjly.model.TicketDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class TicketDetailResponseMessage extends ResponseMessage {

	private TicketDetail ticketDetail;
	private ArrayList<RelativeTicket> relativeTicketList;
	private int recordCount;
	private int pageSize;

	/**
	 * Creates the detail and the list up front, so the getters never return null, even when
	 * parseBody finds no result.
	 */
	public TicketDetailResponseMessage() {
		relativeTicketList = new ArrayList<RelativeTicket>();
		ticketDetail = new TicketDetail();

	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject jResult = (JSONObject) obj.get("result");

		if (jResult != null) {

			if (jResult.containsKey("RecordCount")) {
				// RecordCount may arrive as a number or as a string. Going through String.valueOf
				// lets Integer.parseInt accept both, so 12 and "12" both become 12.
				recordCount = Integer.parseInt(String.valueOf(jResult.get("RecordCount")));
			}
			if (jResult.containsKey("Page")) {
				pageSize = Integer.parseInt(String.valueOf(jResult.get("Page")));
			}

			if (jResult.containsKey("ticket")) {
				JSONObject jTicketObjct = (JSONObject) jResult.get("ticket");

				// String.valueOf turns a missing or null value into the text "null", so the fields
				// set from here hold "null" rather than Java null. For ticket_id, that text makes
				// Integer.valueOf throw NumberFormatException.
				ticketDetail.setTicket_id(Integer.valueOf(String
					.valueOf((jTicketObjct.get("ticket_id")))));
				ticketDetail.setTicket_name(String
					.valueOf((jTicketObjct.get("ticket _name"))));

				ticketDetail.setTicket_pic(String.valueOf((jTicketObjct.get("ticket_pic"))));

				ticketDetail.setMarketPrice(String
					.valueOf((jTicketObjct.get("marketPrice"))));
				ticketDetail.setShopPrice(String
					.valueOf((jTicketObjct.get("shopPrice"))));
				ticketDetail.setZheKou(String.valueOf((jTicketObjct.get("ZheKou"))));
				ticketDetail.setJieSheng(String
					.valueOf((jTicketObjct.get("JieSheng"))));

				ticketDetail.setTicketTime(String
					.valueOf((jTicketObjct.get("ticketTime"))));
				ticketDetail.setOpenTime(String
					.valueOf((jTicketObjct.get("openTime"))));
				ticketDetail.setCostInclude(String
					.valueOf((jTicketObjct.get("costInclude"))));

				ticketDetail.setOtherInfo(String
					.valueOf((jTicketObjct.get("otherInfo"))));

				// Address and the two coordinates are optional. When a key is absent, the detail
				// keeps the value it already had instead of getting the text "null".
				if (jTicketObjct.containsKey("Address")) {
					ticketDetail.setAddress(String.valueOf((jTicketObjct
							.get("Address"))));
				}
				if (jTicketObjct.containsKey("logintude")) {
					ticketDetail.setLogintude(String.valueOf((jTicketObjct
							.get("logintude"))));
				}
				if (jTicketObjct.containsKey("latitude")) {
					ticketDetail.setLatitude(String.valueOf((jTicketObjct
							.get("latitude"))));
				}

			}

			// related tickets are only parsed when given as an object keyed by id
			if (jResult.containsKey("relatedTicket")) {
				Object jrelativeTicket = jResult.get("relatedTicket");
				if (jrelativeTicket instanceof JSONObject) {
					JSONObject jRelateds = (JSONObject) jResult
							.get("relatedTicket");

					// json-simple's JSONObject is a HashMap, so the entries are visited in hash
					// order, which need not be the order they have in the response.
					Set<?> keys = jRelateds.keySet();
					Iterator<?> it = keys.iterator();
					while (it.hasNext()) {
						Object key = it.next();
						RelativeTicket relatvieTicket = new RelativeTicket();

						// Each value is expected to be an object holding the goods_* and price
						// fields. The key itself is used only to look the value up.
						JSONObject jRelativeTicket = (JSONObject) jRelateds
								.get(key.toString());
						relatvieTicket.setGoods_id(String
								.valueOf((jRelativeTicket.get("goods_id"))));
						relatvieTicket
								.setGoods_name(String
										.valueOf((jRelativeTicket
												.get("goods_name"))));
						relatvieTicket
								.setShort_name(String
										.valueOf((jRelativeTicket
												.get("short_name"))));
						relatvieTicket
								.setGoods_thumb(String
										.valueOf((jRelativeTicket
												.get("goods_thumb"))));
						relatvieTicket.setGoods_img(String
								.valueOf((jRelativeTicket.get("goods_img"))));
						relatvieTicket
								.setMarket_price(String
										.valueOf((jRelativeTicket
												.get("market_price"))));
						relatvieTicket
								.setShop_price(String
										.valueOf((jRelativeTicket
												.get("shop_price"))));
						relatvieTicket.setUrl(String.valueOf((jRelativeTicket
								.get("url"))));
						relatvieTicket
								.setPromote_price(String
										.valueOf((jRelativeTicket
												.get("promote_price"))));

						relativeTicketList.add(relatvieTicket);
					}

				}
			}

			// Runs whenever result exists, so the detail gets the list even when no related
			// tickets were parsed.
			ticketDetail.setRelatedTicket(relativeTicketList);

		}

	}

	public ArrayList<RelativeTicket> getRelativeTicketList() {
		return relativeTicketList;
	}

	public TicketDetail getTicketDetail() {
		return ticketDetail;
	}

}
