package cn.solderix.android.bjly.model;

/**
 * 测评详情
 */
public class EvaluationDetail {
	public String title;				/* 标题 */
	public String content;				/* 内容 */
}
