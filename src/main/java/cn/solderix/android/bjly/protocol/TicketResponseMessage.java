/*
 * Parses a json-simple response into a list of Ticket summaries. parseBody reads the result
 * object, takes RecordCount and Page when they are present, and builds one Ticket per element of
 * the ticket array in array order. getTicketList and getPageSize expose the outcome.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Ticket;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class TicketResponseMessage extends ResponseMessage {

	int pageSize;
	int recordCount;
	ArrayList<Ticket> ticketList;

	public TicketResponseMessage() {
		ticketList = new ArrayList<Ticket>();
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject jResult = (JSONObject) obj.get("result");

		if (jResult != null) {

			if (jResult.containsKey("RecordCount")) {
				recordCount = Integer.parseInt(String
					.valueOf(jResult.get("RecordCount")));

			}
			if (jResult.containsKey("Page")) {
				pageSize = Integer.parseInt(String.valueOf(jResult.get("Page")));

			}

			if (jResult.containsKey("ticket")) {
				// Here ticket must be an array, unlike the single object read by the detail
				// response. Each element supplies the id, name, prices and picture.
				JSONArray jsonArray = (JSONArray) jResult.get("ticket");
				int jsonSize = jsonArray.size();
				for (int i = 0; i < jsonSize; i++) {
					Ticket ticket = new Ticket();

					JSONObject jTicket = (JSONObject) jsonArray.get(i);
					// A missing ticket_id becomes the text "null", which Integer.valueOf rejects
					// with NumberFormatException.
					ticket.ticket_id = Integer.valueOf(String
						.valueOf((jTicket.get("ticket_id"))));
					ticket.setTicket_name(String.valueOf((jTicket
							.get("ticket _name"))));
					ticket.setMarketPrice(String.valueOf((jTicket
							.get("marketPrice"))));
					ticket.setShopPrice(String.valueOf(jTicket
							.get("shopPrice")));
					ticket.setTicket_pic(String.valueOf(((jTicket
							.get("ticket_pic")))));

					ticketList.add(ticket);
				}

			}
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public ArrayList<Ticket> getTicketList() {
		return ticketList;

	}

}
