/*
 * Plain title and URL pair; both fields stay null until set, and the accessors keep the upper-case
 * URL spelling.
 */
package cn.solderix.android.bjly.model;

/**
 * 导览站点：名称与网址
 */
public class Navigation {
	private String title;
	private String URL;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
