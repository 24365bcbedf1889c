/*
 * Serializable card topic record with an id, price, image URL, validity text, category, name and
 * description.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class CardInfo implements Serializable {

    public int topicId;
    public float price;
    public String imgUrl;
    public String indate;
    public String topicCat;
    public String topicName;
    public String gcardTopicDesc;
}
