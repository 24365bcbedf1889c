/*
 * Serializable holder for one isActivity field, stored as a String.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Event implements Serializable{

    public String isActivity;

}
