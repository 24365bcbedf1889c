/*
 * Holds one evaluation result: a title, text, the two footprint counts and a list of item and
 * description pairs. The list starts empty rather than null.
 */
package cn.solderix.android.bjly.model;

import java.util.ArrayList;

/**
 * 测评结论
 */
public class EvaluationConclusion {
	public static class EvaluationConclusionItem {
		public String item;				/* 标题 */
		public String desc;				/* 描述 */
	}

	public ArrayList<EvaluationConclusionItem> conclusionList = new ArrayList<EvaluationConclusionItem>();
	public String title;				/* 标题 */
	public String content;				/* 描述 */
	public int highlightFeet;				/* 亮脚印数 */
	public int greyFeet;				/* 灰脚印数 */
}
