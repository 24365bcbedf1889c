/*
 * Holds one product's catalogue data as public fields with accessors, and adds two comparators
 * plus a sort helper that picks one of them by a numeric code. Both comparators cast each element
 * to Product, so the sort works only on lists whose elements are all Product or a subclass, such
 * as Ticket; any other element throws ClassCastException. Sorting rearranges the caller's list in
 * place, and the Product instance that sort is called on plays no part in it.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Product implements Serializable, Comparable<Product> {

	private static final long serialVersionUID = 1L;

	public String productSn;	//商品编号
	public String productName;  //商品名称
	public String unit;			//单位
	public int suppliersId;		//供应商id
	public int catId;			//商品分类ID
	public int saleStatus;		//销售状态
	public float salesPrice;	//销售价格
	public float retailPrice;	//零售价格
	public String picUrl;		//图片地址
	public int timeStamp;		//变更时间戳
	public int popularity;		//商品热度
	/**
	 * Has no accessor pair; it is read and written only as a public field.
	 */
	public String tagId;		//单品标签

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setsuppliersId(int suppliersId) {
		this.suppliersId = suppliersId;
	}

	public int getsuppliersId() {
		return suppliersId;
	}

	public void setCatId(int id) {
		catId = id;
	}

	public int getCatId() {
		return catId;
	}

	public void setSaleStatus(int status) {
		saleStatus = status;
	}

	public int getSaleStatus() {
		return saleStatus;
	}

	public void setSalesPrice(float price) {
		salesPrice = price;
	}

	public float getSalesPrice() {
		return salesPrice;
	}

	public void setRetailPrice(float price) {
		retailPrice = price;
	}

	public float getRetailPrice() {
		return retailPrice;
	}

	public void setPicUrl(String url) {
		picUrl = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setTimeStamp(int stamp) {
		timeStamp = stamp;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public int getPopularity() {
		return popularity;
	}




	@Override
	public int compareTo(Product another) {
		return 0;
	}

	/**
	 * Orders by popularity, highest first: for popularities 5 and 9 it returns 1, so the product
	 * with 9 sorts ahead of the one with 5.
	 */
	public static class SortByPopularityComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			Product product1 = (Product) object1;
			Product product2 = (Product) object2;

			return product1.popularity < product2.popularity ? 1 : (product1.popularity == product2.popularity ? 0 : -1);
		}

	}

	/**
	 * Orders by retailPrice, highest first, in the same way; salesPrice is not consulted.
	 */
	public static class SortByPriceComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			Product product1 = (Product) object1;
			Product product2 = (Product) object2;

			return product1.retailPrice < product2.retailPrice ? 1 : (product1.retailPrice == product2.retailPrice ? 0 : -1);
		}

	}

	/**
	 * A sortby of 0 sorts by popularity and 1 by retail price; any other value leaves the list
	 * unchanged. Collections.sort is stable, so products with equal keys keep their existing
	 * order.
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
