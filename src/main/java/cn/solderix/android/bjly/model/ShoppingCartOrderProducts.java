/*
 * Groups a cart order's product count, total amount and product list. productList stays null until
 * assigned, because there is no constructor.
 */
package cn.solderix.android.bjly.model;

import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartOrderProducts implements Serializable{

	private static final long serialVersionUID = 1L;
	public int productNumber;
	public float orderAmount;
	public ArrayList<ShoppingCartProduct> productList;
}
