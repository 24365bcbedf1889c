/*
 * Serializable product detail model with prices, ticket timing and type, stock counts, descriptive
 * texts and an array of URLs.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class ProductInfo implements Serializable {

    public static final String TAG = "ProductInfo";

    public String productSn;
    public String productName;
    /**
     * retailPrice, salesPrice, discount and save are stored independently; nothing here derives
     * save or discount from the two prices.
     */
    public float retailPrice;
    public float salesPrice;
    public float discount;
    public float save;

    public String pfnerInfo;
    public String ticketTime;
    public int ticketTimeType;

    public int ticketType;
    public String productValidTime;
    public String joinInfo;
    public String confirmInfo;
    public String costIncludes;
    public String importInfo;

    public String usedInfo;
    public String refundInfo;
    /**
     * stockNumber and ticketRest are separate counts with no link kept between them.
     */
    public int stockNumber;
    public int ticketRest;
    public String otherInfo;
    public int isTrue;//是否可以加入购物车

    public String openTime;//景点开放时间

    public int state;//活动中商品的状态，是否可售

    public String productDesc;

    public String[] url;
}
