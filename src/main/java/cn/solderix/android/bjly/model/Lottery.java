/*
 * Serializable record of a request type, user and phone identifiers, phone type and location
 * coordinates.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Lottery implements Serializable{

    public int requestType;
    public String userId;
    public String userName;
    public String phoneId;
    public String phoneType;
    public double longitude;
    public double latitude;

}
