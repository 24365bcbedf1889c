/*
 * Serializable order record kept in public fields, covering amounts, payment type, codes, buyer
 * contact and identity data, and the ordered items.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {
    public String orderId;

    public int orderStatus;

    public float orderAmount;

    public String orderTime;

    public String productName;

    public String codeNumber;

    public int orderTickerNumber;

    public int payType;

    public float discount;

    public String goodsName;

    public float orderUnderPay;

    public String productSn;

    public float settlementPrice;

    public String phoneNumber;

    public String mobile;

    public String assistCode;

    public String tCode;

    public String userId;

    public String agentOrderId;

    public String idCard;

    public String name;

    /**
     * Stays null until assigned, unlike the list fields in PrizeInfo and ResourceInfo, which start
     * as empty lists.
     */
    public ArrayList<ShoppingCartProduct> productList;

}
