/*
 * Request carrying the page number of a promotion package listing; it stays 0 until set.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class PromotionPackageListRequest implements Serializable {

	private int pageNo;

	public PromotionPackageListRequest()
	{}
	
	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}
	
	public int getPageNo()
	{
		return pageNo;
	}
}
