/*
 * Public-field holder for one recommended item: category, link, serial, class name, name,
 * description and price.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Recommendation implements Serializable{

	public int catId;
	public String url;
	public String sn;
	public String className;
	public String name;
	public String desc;
	public float price;
}
