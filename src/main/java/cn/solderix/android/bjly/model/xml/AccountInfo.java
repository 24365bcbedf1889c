/*
 * Serializable account snapshot with the user's id and name, money balance, coin count, and
 * last-login and registration time strings.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    public int userId;

    public String userName;

    public float userMoney;

    public int coin;

    public String lastLogin;

    public String regTime;
}
