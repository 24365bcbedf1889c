/*
 * Extends Product with ticket fields, so a ticket also carries all of Product's data and can go
 * through Product's sorting.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Ticket extends Product implements Serializable {

	public int ticket_id;
	public String ticket_title;
	public String marcket_price;
	public String shop_price;
	/**
	 * ticket_type and ticket_comment have no accessors and are used as public fields.
	 */
	public int ticket_type;
	public String ticket_pic;
	public int ticket_comment;

	public int getTicket_id() {
		return ticket_id;
	}

	public void setTicket_id(int ticket_id) {
		this.ticket_id = ticket_id;
	}

	/**
	 * The ticket_name accessors read and write ticket_title.
	 */
	public String getTicket_name() {
		return ticket_title;
	}

	public void setTicket_name(String ticket_name) {
		this.ticket_title = ticket_name;
	}

	/**
	 * The market and shop prices are Strings here, held apart from Product's float salesPrice and
	 * retailPrice.
	 */
	public String getMarketPrice() {
		return marcket_price;
	}

	public void setMarketPrice(String marketPrice) {
		this.marcket_price = marketPrice;
	}

	public String getShopPrice() {
		return shop_price;
	}

	public void setShopPrice(String shopPrice) {
		this.shop_price = shopPrice;
	}

	public String getTicket_pic() {
		return ticket_pic;
	}

	public void setTicket_pic(String ticket_pic) {
		this.ticket_pic = ticket_pic;
	}
}
