/*
 * Serializable holder for one public activityId string.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class ActivityInfoRequest implements Serializable{

    public String activityId;

}
