/*
 * Holds one resource's listing data as public fields and provides comparators plus a sort helper
 * for lists of resources. Both comparators cast each element to Resource, so subclasses such as
 * SightDetail sort as well, but any other element type throws ClassCastException.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Resource implements Serializable, Comparable<Resource> {

	private static final long serialVersionUID = 1L;

	public int resourceId;		// 产品id
	public String resourceName;	//产品名称
	public String address;		//地址
	public String level;		//产品等级
	public float price_rise;	//涨幅
	public String url;
	public String categoryIds;
	public int popularity;
	public String area;			//行政区
	public String city;			//城市
	public String province;		//省份
	public int timeStamp;		//变更时间戳

	@Override
	public int compareTo(Resource another) {
		return 0;
	}

	/**
	 * Orders by popularity, highest first: for popularities 3 and 8 it returns 1, so the resource
	 * with 8 sorts first.
	 */
	public static class SortByPopularityComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			Resource resource1 = (Resource) object1;
			Resource resource2 = (Resource) object2;

			return resource1.popularity < resource2.popularity ? 1 : (resource1.popularity == resource2.popularity ? 0 : -1);
		}

	}

	/**
	 * Unlike the popularity order, this sorts price_rise lowest first: comparing 0.5 with 2.0
	 * returns -1, so 0.5 stays ahead.
	 */
	public static class SortByPriceComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			Resource resource1 = (Resource) object1;
			Resource resource2 = (Resource) object2;

			return resource1.price_rise > resource2.price_rise ? 1 : (resource1.price_rise == resource2.price_rise ? 0 : -1);
		}

	}

	/**
	 * A sortby of 0 picks popularity and 1 picks price_rise; other values leave the list as is.
	 * The sort happens in place and is stable.
	 */
	public void sort(List<Object> list, int sortby) {
		switch (sortby) {
		case 0:
			Collections.sort(list, new SortByPopularityComparator());
			break;
		case 1:
			Collections.sort(list, new SortByPriceComparator());
			break;
		default:
			break;
		}

	}
}
