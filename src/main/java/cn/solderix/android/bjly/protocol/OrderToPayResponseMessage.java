/*
 * Reads a successful order-to-pay reply into one FlightBookingModel2, taking fields straight from
 * the top-level object rather than from a "result" child. parseBody runs only when the base class
 * sees status "0", so getBookingModel stays null for failed or unparseable replies.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.FlightBookingModel2;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class OrderToPayResponseMessage extends ResponseMessage {

	/**
	 * Null until parseBody runs, so callers must check the status before using it.
	 */
	FlightBookingModel2 bookingModel;
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		
		// A fresh model is made for each parse, so a second parse replaces the first rather than
		// merging with it.
		bookingModel = new FlightBookingModel2();
		
		// These six fields are read unconditionally; an absent key is stored as the text "null".
		bookingModel.setCode(String.valueOf(obj.get("code")));
		bookingModel.setTotalMoney(String.valueOf(obj.get("totalMoney")));	
		bookingModel.setAllTotalMoney(String.valueOf(obj.get("allTotalMoney")));
		bookingModel.setWebAccount(String.valueOf(obj.get("webAccount")));
		bookingModel.setXlbAccount(String.valueOf(obj.get("xlbAccount")));
		bookingModel.setXlbLimit(String.valueOf(obj.get("xlbLimit")));
		
		// Optional fields keep the model's own default when the key is missing.
		if(obj.containsKey("webAccountLimit"))
			bookingModel.setWebAccountLimit(String.valueOf(obj.get("webAccountLimit")));
		if(obj.containsKey("goldLimit"))
			bookingModel.setGoldLimit(String.valueOf(obj.get("goldLimit")));
		if(obj.containsKey("silverLimit"))
			bookingModel.setSilverLimit(String.valueOf(obj.get("silverLimit")));
		if(obj.containsKey("flightOrgin"))
			bookingModel.setFlightOrgin(String.valueOf(obj.get("flightOrgin")));
		if(obj.containsKey("promotionMessage")) // 促销
		{
			// A cast, unlike String.valueOf: a non-string value throws ClassCastException, which
			// parseResponse catches, and a JSON null is stored as null.
			String promotionMessageStr = (String)obj.get("promotionMessage");
			bookingModel.setPromotionMessage(promotionMessageStr);
		}
		
		if(obj.containsKey("payMessage")) // 支付要求
		{
			String payMessageStr = (String)obj.get("payMessage");
			bookingModel.setPayMessage(payMessageStr);
		}
		
	}

	public FlightBookingModel2 getBookingModel() {
		return bookingModel;
	}

}
