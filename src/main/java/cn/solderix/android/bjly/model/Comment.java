/*
 * Serializable comment record: an int rating, the content, the user name and an update time stored
 * as text.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Comment implements Serializable{

    public int rating;
    public String content;
    public String userName;
    public String updateTime;

}
