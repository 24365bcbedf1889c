/*
 * Serializable pair of a user id and an int first-order flag.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class IsFirstOrderInfo implements Serializable {

    public int userId;

    public int isFirstOrder;
}
