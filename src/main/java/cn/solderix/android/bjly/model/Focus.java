package cn.solderix.android.bjly.model;

/**
 * 杂志焦点图
 */
public class Focus {
	public String URL;				/* 图片地址 */
	public String content;				/* 说明 */
}
