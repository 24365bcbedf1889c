/*
 * Parses ticket detail from the ticket object inside the result body that the base preParse
 * supplies. ticketDetail is created up front, so getTicketDetail never returns null, and parseBody
 * fills its fields in place.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.TicketDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "ticket";
	private static final String TAG = "TicketDetailResponseMessage";

	private TicketDetail ticketDetail = new TicketDetail();

	@Override
	protected void parseBody(JSONObject body) throws JSONException {

		if (body == null) {
			// parseResponse catches this, so a status of "0" with no result object ends with
			// message "parse error!" and an unfilled ticketDetail.
			throw new JSONException("No result in response");
		}
		JSONObject ticket = body.getJSONObject(KEY_BODY);

		// These keys are required; a missing one throws after the earlier fields were set, which
		// leaves the object partly filled.
		ticketDetail.costInclude = ticket.getString("costInclude");
		ticketDetail.description = ticket.getString("desc");
		ticketDetail.JieSheng = ticket.getString("JieSheng");
		ticketDetail.marketPrice = ticket.getString("marketPrice");
		ticketDetail.openTime = ticket.getString("openTime");
		ticketDetail.otherInfo = ticket.getString("otherInfo");
		ticketDetail.shopPrice = ticket.getString("shopPrice");
		ticketDetail.ticket_id = ticket.getInt("ticket_id");
		ticketDetail.ticket_name = ticket.getString("ticket _name");
		ticketDetail.ticket_pic = ticket.getString("ticket_pic");
		ticketDetail.ticketTime = ticket.getString("ticketTime");
		ticketDetail.ZheKou = ticket.getString("ZheKou");
		
		// The location and stock fields are optional and keep their defaults when absent.
		if (ticket.has("Address")) {
			ticketDetail.Address = ticket.getString("Address");
		}
		if (ticket.has("latitude")) {
			ticketDetail.latitude = ticket.getString("latitude");
		}
		if (ticket.has("logintude")) {
			ticketDetail.logintude = ticket.getString("logintude");
		}
		if (ticket.has("goodsNumber")) {
			ticketDetail.goodsNumber = ticket.getString("goodsNumber");
		}
	}

	public TicketDetail getTicketDetail() {
		return ticketDetail;
	}
}
