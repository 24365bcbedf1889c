/*
 * Holds a ticket's full detail page: identity, prices, discount figures, cost and usage notes,
 * timing, location, image URLs and a list of related tickets. It is a standalone class, not a
 * subclass of Ticket or Product, so Product's sorting does not apply to it. Almost every field is
 * public; only relatedTicket is private and is reached through its getter and setter.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketDetail implements Serializable {

	/**
	 * Fixed at 1L so that serialized instances stay readable after compatible class changes;
	 * change it when a change breaks the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ticket_id and ticket_name match concepts in Ticket, though Ticket stores the name in a field
	 * called ticket_title.
	 */
	public int ticket_id;
	public String ticket_name;
	public String ticket_pic;
	/**
	 * shopPrice and marketPrice are Strings, while salesPrice and retailPrice below are floats;
	 * the two sets are stored independently, and nothing here keeps them in step.
	 */
	public String shopPrice;
	/**
	 * discount is a float, while ZheKou and JieSheng further down hold text; no code here derives
	 * one from the other.
	 */
	public float discount;
	/**
	 * costInclude and costIncludes are two separate fields, and only costInclude has accessors.
	 */
	public String costInclude;
	public String costIncludes;
	public String importInfo;
	public String otherInfo;
	public String productDesc;
	public String description;
	public String serialNumber;
	public String marketPrice;
	public String ticketTime;
	public String openTime;

	/**
	 * Private, unlike the other fields; it is null until setRelatedTicket is called.
	 */
	private ArrayList<RelativeTicket> relatedTicket;

	public String name;
	public float salesPrice;
	public float retailPrice;
	public float state;
	public int ticketType;
	public String ticketTimeType;
	public float save;
	public String goodsNumber;
	public String confirmInfo;
	public String joinInfo;
	public String refundInfo;
	public String usedInfo;
	public String pfnerInfo;

	public String Address;
	/**
	 * The coordinates are Strings and use the same field names as Sight, logintude and latitude.
	 */
	public String logintude;
	public String latitude;

	public String ZheKou;
	public String JieSheng;
	
	/**
	 * Has no accessor and stays null until assigned, so readers must check it before indexing.
	 */
	public String[] url;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(float salesPrice) {
		this.salesPrice = salesPrice;
	}

	public float getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(float retailPrice) {
		this.retailPrice = retailPrice;
	}

	public float getState() {
		return state;
	}

	public void setState(float state) {
		this.state = state;
	}

	public int getticketType() {
		return ticketType;
	}

	public void setticketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public String getTicketTimeType() {
		return ticketTimeType;
	}

	public void setTicketTimeType(String ticketTimeType) {
		this.ticketTimeType = ticketTimeType;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public float getSave() {
		return save;
	}

	public void setSave(float save) {
		this.save = save;
	}

	public int getTicket_id() {
		return ticket_id;
	}

	public void setTicket_id(int ticket_id) {
		this.ticket_id = ticket_id;
	}

	public String getTicket_name() {
		return ticket_name;
	}

	public void setTicket_name(String ticket_name) {
		this.ticket_name = ticket_name;
	}

	public String getTicket_pic() {
		return ticket_pic;
	}

	public void setTicket_pic(String ticket_pic) {
		this.ticket_pic = ticket_pic;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getZheKou() {
		return ZheKou;
	}

	public void setZheKou(String zheKou) {
		ZheKou = zheKou;
	}

	public String getJieSheng() {
		return JieSheng;
	}

	public void setJieSheng(String jieSheng) {
		JieSheng = jieSheng;
	}

	public String getTicketTime() {
		return ticketTime;
	}

	public void setTicketTime(String ticketTime) {
		this.ticketTime = ticketTime;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getCostInclude() {
		return costInclude;
	}

	public void setCostInclude(String costInclude) {
		this.costInclude = costInclude;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getLogintude() {
		return logintude;
	}

	public void setLogintude(String logintude) {
		this.logintude = logintude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the stored reference rather than a copy, so changes made to the returned list show
	 * up in this object.
	 */
	public ArrayList<RelativeTicket> getRelatedTicket() {
		return relatedTicket;
	}

	/**
	 * Stores the caller's list as given, so later changes the caller makes to it are visible here.
	 */
	public void setRelatedTicket(ArrayList<RelativeTicket> relatedTicket) {
		this.relatedTicket = relatedTicket;
	}
}
