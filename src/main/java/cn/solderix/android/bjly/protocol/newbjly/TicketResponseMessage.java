/*
 * Turns the JSON body of a ticket list response into Ticket objects plus two paging numbers.
 * parseBody, an override of ResponseMessage, fills the three fields, and the getters then return
 * them. Every key is read with a throwing getter, so any absent or mistyped value ends parsing
 * with a JSONException.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketResponseMessage extends ResponseMessage {

	// json
	
	private static final String KEY_RECORD_COUNT = "RecordCount";
	private static final String KEY_PAGE_NUM = "Page";
	private static final String KEY_BODY = "ticket";

	/**
	 * Each parseBody call appends to this list and never clears it, and getTicketList returns this
	 * same list rather than a copy.
	 */
	private ArrayList<Ticket> ticketList = new ArrayList<Ticket>();

	private int pageSize;
	private int recordCount;

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		// A null body is reported as a JSONException, the same exception type the getters below
		// throw when a key is absent or has the wrong type.
		if (body == null) {
			throw new JSONException("missing body");
		}
		recordCount = body.getInt(KEY_RECORD_COUNT);
		pageSize = body.getInt(KEY_PAGE_NUM);
		JSONArray jsonTickets = body.getJSONArray(KEY_BODY);
		int size = jsonTickets.length();
		// Each array element becomes one Ticket. If one element fails, the loop stops, and tickets
		// from earlier elements stay in ticketList.
		for (int i = 0; i < size; i++) {
			Ticket ticket = new Ticket();
			JSONObject jsonTicket = jsonTickets.getJSONObject(i);
			ticket.marcket_price = jsonTicket.getString("marketPrice");
			ticket.shop_price = jsonTicket.getString("shopPrice");
			ticket.ticket_comment = jsonTicket.getInt("CommentNum");
			ticket.ticket_type = jsonTicket.getInt("ticket_type");
			ticket.ticket_id = jsonTicket.getInt("ticket_id");
			ticket.ticket_pic = jsonTicket.getString("ticket_pic");
			ticket.ticket_title = jsonTicket.getString("ticket _name");
			ticketList.add(ticket);
		}
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public int getCount() {
		return recordCount;
	}

	public ArrayList<Ticket> getTicketList() {
		return ticketList;
	}

}
