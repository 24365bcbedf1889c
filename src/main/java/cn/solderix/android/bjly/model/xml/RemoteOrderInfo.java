/*
 * Extends RemoteOrder with payment, product, pricing, usage-count and mobile details.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class RemoteOrderInfo extends RemoteOrder implements Serializable {

    public int payType;

    public String productSn;

    public int count;

    public float goodsPrice;

    public float goodsNum;

    public float retailPrice;

    public float settelmentPrice;

    public int usedNum;

    /**
     * status, orderAmount, userId and goodsName are declared again here and hide the RemoteOrder
     * fields of the same names. Code that reads this object through a RemoteOrder reference sees
     * the inherited copies, not these.
     */
    public int status;

    public float orderAmount;

    public int userId;

    public String mobile;

    public String goodsName;
}
