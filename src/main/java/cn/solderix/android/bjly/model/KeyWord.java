/*
 * Holds a search keyword and its search count; the name starts as an empty string, the count as
 * zero.
 */
package cn.solderix.android.bjly.model;

/**
 * 搜索关键字及搜索次数
 */
public class KeyWord {
	private String name = "";
	private int searchNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSearchNum() {
		return searchNum;
	}

	public void setSearchNum(int searchNum) {
		this.searchNum = searchNum;
	}
}
