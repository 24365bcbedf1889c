/*
 * Serializable model of one resource, holding descriptive texts, location names, contact details,
 * coordinates, and the products sold for it. Those products are kept as instances of the nested
 * Product class.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceInfo implements Serializable {

    public int resourceId;

    public String resourceName;

    public String description;

    public String address;

    public String traffic;

    public String liveInfo;

    public String busInfo;

    public String touristSeason;

    public String qualification;

    /**
     * Starts as an empty list of the nested Product type, not the top-level ProductInfo.
     */
    public ArrayList<Product> products = new ArrayList<>();

    public int categoryIds;

    public String provinceName;

    public String cityName;

    public String areaName;

    public String guestPrompt;

    public int level;

    public String url;

    public String telephone;

    public String openTime;

    /**
     * latitude and longitude are doubles and stay 0.0 until set.
     */
    public double latitude;

    public double longitude;

    /**
     * Repeats many ProductInfo fields under different names, such as ticketTimeInfo and
     * costInclude, and adds checkGate. It is a separate type, so values must be copied field by
     * field to move between the two.
     */
    public static class Product implements Serializable {

        public String productSn;

        public String productName;

        public String productDesc;

        public float retailPrice;
        public float salesPrice;

        public float discount;
        public float save;

        public int state;
        public String ticketTimeInfo;
        public int ticketTimeType;
        public int ticketType;
        public String usedInfo;
        public String importInfo;
        public String checkGate;
        public String pfnerInfo;
        public String costInclude;
        public String otherInfo;
        public int isTrue;
    }
}
