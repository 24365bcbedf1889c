/*
 * Serializable holder for an accommodation's title, intro, area and image strings.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Accommodation implements Serializable{

    public String title;
    public String intro;
    public String area;
    public String image;

}
