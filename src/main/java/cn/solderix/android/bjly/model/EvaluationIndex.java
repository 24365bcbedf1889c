/*
 * A titled group of evaluation items, each holding item, level and description strings. The item
 * list starts empty rather than null.
 */
package cn.solderix.android.bjly.model;

import java.util.ArrayList;

public class EvaluationIndex {
    
	public static class EvaluationIndexItem {
		public String item;				/* 标题 */
		public String level;			/* 级别 */
		public String desc;				/* 描述 */
	}
	
	public String title;				/* 标题 */
	public ArrayList<EvaluationIndexItem> evaluationIndexItemList = new ArrayList<EvaluationIndexItem>();
}
