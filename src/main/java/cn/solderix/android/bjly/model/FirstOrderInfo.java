/*
 * Serializable bean holding a user id, name, phone id, OS type and OS version behind plain getters
 * and setters. The TYPE_ and PURPOSE_ constants repeat the values from Account, and no member of
 * this class reads them.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class FirstOrderInfo implements Serializable{
    
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DISTRIBUTOR = 2;
    public static final int TYPE_SUPPLIER = 3;
     
    public static final int PURPOSE_GET_VERIFYCODE = 1;
    public static final int PURPOSE_SUBMIT_REGISTER = 2;
    public static final int PURPOSE_MODIFY_PASSWORD = 3;
    public static final int PURPOSE_RESET_PASSWORD = 4; 
     
    private int userID;
    private int OSType;
    private String phoneID;
    
    private String name;
    private String version;
    
    public void setUserID(int iUserID) {
        userID = iUserID;
    }
    
    public int getUserID() {
        return userID;
    }
    
    public void setName(String sName) {
        name = sName;
    }
    
    public String getName() {
        return name;
    }

    public void setPhoneID(String iPhoneID) {
        phoneID = iPhoneID;
    }
    
    public String getPhoneID() {
        return phoneID;
    }
    
    public int getOSType() {
    	return OSType;
    }
    
    public void setOSType(int iOSType) {
    	OSType = iOSType;
    }
    
    /**
     * Returns the version field, which only setOSVersion writes.
     */
    public String getOSVersion() {
    	return version;
    }
    
    public void setOSVersion(String iversion) {
    	version = iversion;
    }


}
