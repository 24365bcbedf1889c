package cn.solderix.android.bjly.model;

/**
 * 杂志简介
 */
public class Introduction {
	public String id;				/* 期号 */
	public String content;				/* 简介 */
}
