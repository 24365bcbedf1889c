/*
 * Request carrying the page id of one promotion package, kept private behind a getter and setter.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class PromotionPackageInfoRequest implements Serializable {

	private String pageId;
	
	public PromotionPackageInfoRequest()
	{
	}
	
	public void setPageId(String pageId)
	{
		this.pageId = pageId;
	}
	
	public String getPageId()
	{
		return pageId;
	}
}
