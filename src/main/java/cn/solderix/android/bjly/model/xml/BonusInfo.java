/*
 * Serializable bonus record holding a name, price, int product number, description and use time.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class BonusInfo implements Serializable {

    public String bonusName;
    public float bonusPrice;
	public int productSn;
	public String bonusDesc;
	public String useTime;
}
