/*
 * Serializable cart line with a product number, name, retail price, goTime text, stock, isTrue
 * flag, idInCart, quantity in number, and category id.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class ShoppingCartProduct implements Serializable {
    public static final String TAG = "ShoppingCartProduct";
    public String productSn;
    public String productName;
    public float retailPrice;
    public String goTime;
    public int stockNumber;
    public int isTrue;
    public int idInCart;
    public int number;
    public int categoryId;
}
