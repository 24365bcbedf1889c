package cn.solderix.android.bjly.model;

/**
 * 旅游攻略
 */
public class Raider {
	public String title;				/* 标题 */
	public String content;				/* 内容 */
}
