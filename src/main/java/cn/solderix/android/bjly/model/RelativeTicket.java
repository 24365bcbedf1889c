/*
 * Serializable description of a related ticket, with snake_case field names such as goods_id and
 * shop_price, and setters only.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 门票详情中的相关门票
 */
public class RelativeTicket implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All values, including the three prices, are strings left null until their setters run, and
	 * the names match keys spelled with the same underscores.
	 */
	private String goods_id;
	private String goods_name;
	private String short_name;
	private String goods_thumb;
	private String goods_img;
	private String market_price;
	private String shop_price;
	private String url;
	private String promote_price;

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}
}
