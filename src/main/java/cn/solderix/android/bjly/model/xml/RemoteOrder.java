/*
 * Serializable order summary with an id, amount, ordetTime string, goods name, order number,
 * status and user id.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class RemoteOrder implements Serializable {

    public String orderId;

    public float orderAmount;

    public String ordetTime;

    public String goodsName;

    public String orderSn;

    public int status;

    public int userId;
}
