/*
 * Serializable holder for one room type, with its id, title, price, type and breakfast text kept
 * in public fields.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class AccommodationRoomType implements Serializable {

    public int id;

    public String title;

    public float price;

    public String type;

    public String breakfast;

}
