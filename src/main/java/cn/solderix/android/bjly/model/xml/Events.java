/*
 * Groups event constants with two nested Serializable records, Activity and Product. Each Product
 * can point to its Activity through mActivity. Every Activity and Product field is a String,
 * including coin, stock and status. A status must therefore be parsed to an int before it can be
 * compared with the EVENT_STATUS_ constants or used as a STATUS index.
 */
package cn.solderix.android.bjly.model.xml;

import cn.solderix.android.bjly.R;

import java.io.Serializable;

public class Events implements Serializable {

    public static final String TAG = "Events";

    public static int CATEGORY_COIN = 1;
    public static int CATEGORY_TICKET = 2;

    public static final int EVENT_STATUS_NOT_STARTED = 1;
    public static final int EVENT_STATUS_UNDER_WAY = 2;
    public static final int EVENT_STATUS_SOLD_OUT = 3;
    public static final int EVENT_STATUS_END = 4;


    /**
     * Indexed by an EVENT_STATUS_ value. For example, EVENT_STATUS_SOLD_OUT (3) selects
     * R.string.event_status_3. Index 0 has no named constant, and an index above 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] STATUS = {
            R.string.event_status_0,
            R.string.event_status_1,
            R.string.event_status_2,
            R.string.event_status_3,
            R.string.event_status_4};

    public static class Activity implements Serializable {

        public String activityId;
        public String categoryId;
        public String activityName;
        public String activityDescription;
        public String coin;
        public String stock;
        public String status;
        public String beginTime;
        public String endTime;
    }

    public static class Product implements Serializable {

        public String productSn;
        public String productTitle;
        public String coin;
        public String productDescription;
        public Activity mActivity;
        public String iconUrl;
    }
}
