/*
 * Inherits every order field, the nested XmlUser and their defaults from XmlOrderBody and keeps
 * its own serialVersionUID; both added fields start as empty strings.
 */
package cn.solderix.android.bjly.model;

/**
 * 购物车下单报文体：在订单报文体上加总价和购物车条目id（逗号分隔）
 */
public class XmlShoppingCartBody extends XmlOrderBody {
	private static final long serialVersionUID = 1L;
	private String totalPrice = "";
	private String idInCart = "";

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getIdInCart() {
		return idInCart;
	}

	public void setIdInCart(String idInCart) {
		this.idInCart = idInCart;
	}
}
