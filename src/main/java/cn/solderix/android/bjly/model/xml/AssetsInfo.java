/*
 * Serializable bean that holds a user id and name, an info type, a bonus id and a page number in
 * private fields with plain getters and setters. Nothing checks the values, so any int is accepted
 * for infoType and pageNo. Both ints start at 0, which matches none of the ASSETS_TYPE_ constants
 * until setInfoType is called.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class AssetsInfo implements Serializable{
    /**
     * These are five distinct codes, 1 to 5, meant for infoType.
     */
    public static final int ASSETS_TYPE_ZHYE = 1;
    public static final int ASSETS_TYPE_CYB_DETAIL = 2;
    public static final int ASSETS_TYPE_CYK_DETAIL = 3;
    public static final int ASSETS_TYPE_BONUS_LIST = 4;
    public static final int ASSETS_TYPE_BONUS_DETAIL = 5;

    private String userId;
    private String userName;
    private int infoType;
    private String bonusId;
    private int pageNo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setBonusId(String bonusId) {
        this.bonusId = bonusId;
    }

    public String getBonusId() {
        return bonusId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }
}
