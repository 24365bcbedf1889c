/*
 * Mutable Serializable bean for account data: user id, name, password, new password, verification
 * code, type and purpose. Plain setters and getters store and return each value unchanged. The int
 * constants give named values for type and purpose, but the setters store any int without checking
 * it against them.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Account implements Serializable{

    /**
     * Named values for the type field, written with setType.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DISTRIBUTOR = 2;
    public static final int TYPE_SUPPLIER = 3;

    /**
     * Named values for the purpose field, written with setPurpose.
     */
    public static final int PURPOSE_GET_VERIFYCODE = 1;
    public static final int PURPOSE_SUBMIT_REGISTER = 2;
    public static final int PURPOSE_MODIFY_PASSWORD = 3;
    public static final int PURPOSE_RESET_PASSWORD = 4;

    private int userID;
    private String password;
    private String newPassword;

    private int type;
    private String name;
    private String verifyCode;
    private int purpose;

    public void setUserID(int iUserID) {
        this.userID = iUserID;
    }

    public int getUserID() {
        return userID;
    }

    public void setName(String sName) {
        this.name = sName;
    }

    public String getName() {
        return name;
    }

    public void setPassword(String sPassword) {
        this.password = sPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setNewPassword(String sNewPassword) {
        this.newPassword = sNewPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setVerifyCode(String code) {
        this.verifyCode = code;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setPurpose(int p) {
        this.purpose = p;
    }

    public int getPurpose() {
        return purpose;
    }

    public void setType(int _type) {
        this.type = _type;
    }

    public int getType() {
        return type;
    }

}
