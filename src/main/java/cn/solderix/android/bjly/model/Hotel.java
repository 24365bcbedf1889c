/*
 * Serializable hotel summary: id, title, address, price, url, distance text, and latitude and
 * longitude as doubles.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Hotel implements Serializable {

    public int sId;
    public String sTitle;
    public String sAddress;
    public double sPrice;
    public String sUrl;
    public String sDistance;
    public double latitude;
    public double longitude;

}
