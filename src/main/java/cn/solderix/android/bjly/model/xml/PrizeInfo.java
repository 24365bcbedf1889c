/*
 * Holds one page of prize records: prizes holds the entries, pageNo the page number, and
 * hasNextPage whether another page follows.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class PrizeInfo implements Serializable {
	public boolean hasNextPage;
	
	public int pageNo;

    /**
     * Starts as an empty list, so entries can be appended without creating it first.
     */
    public ArrayList<Prize> prizes = new ArrayList<>();

    public static class Prize implements Serializable{
        public String prizeId;
        public String prizeName;
        public String getTime;
        public boolean isGrant;
        public String catId;
    }
}
