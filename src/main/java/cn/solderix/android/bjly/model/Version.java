/*
 * Update details for a newer app release: the update URL, the new version code and name, release
 * notes, and the mandatory flag.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	public String update_url;
	public int newVerCode;
	/** 非0时必须更新 */
	public int mandatory;
	public String newVerName;
	public String content;

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
