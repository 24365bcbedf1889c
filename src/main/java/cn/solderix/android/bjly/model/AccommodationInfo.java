/*
 * Extends Accommodation with hotel fields: id, name, url, coordinates, hotline, traffic, price and
 * description. It also keeps a roomList of RoomType entries, each with an id, type, price, title,
 * description and url. RoomType is static and Serializable, so a roomList of RoomType objects can
 * be serialized along with its parent.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AccommodationInfo extends Accommodation{

    public static class RoomType implements Serializable{
        public int id;
        public String type;
        public float price;
        public String title;
        public String desc;
        public String url;
    }
    
    public int hotelId;
    public String name;
    public String url;
    public double longitude;
    public double latitude;
    public String hotline;
    public String traffic;
    public float hotelPrice;
    public String desc;

    public ArrayList<RoomType> roomList;

}
