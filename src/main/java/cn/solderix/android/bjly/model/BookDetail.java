/*
 * Serializable description of a magazine issue and its report views. Each BookDetailViewData holds
 * an id, title, summary, a list of string maps for sight information, and three url arrays.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BookDetail implements Serializable{
	
	public static class BookDetailViewData implements Serializable {
		public int id;					/** 报告视图id */
		public String title;			/** 标题 */
		public String summary;			/** 目的地介绍 */
		/**
		 * Each entry maps string keys to string values. ArrayList, HashMap and String are all
		 * Serializable, so this list serializes with the view data.
		 */
		public ArrayList<HashMap<String, String>> infoList;	/** 景点信息list */
		public String[] urlArray;		/** 一组报告视图url */
		public String[] urlArrayCreate1;
		public String[] urlArrayCreate2;
	}
	
	public int id;			/** 杂志对应的目的地文档ID */
	public int issue;		/** 杂志期数 */
	public String title;	/** 杂志标题 */
	public String summary;	/** 杂志摘要 */
	public String date_year_m;	/** 杂志年 */
	public String thumb;	/** 杂志封面缩略图 */
	public String thumbCreate1;	/** 杂志封面缩略图1*/
	public String thumbCreate2;	/** 杂志封面缩略图2*/
	public ArrayList<BookDetailViewData> detailViewList;	/** 报告视图地点数据列表 */
    
}
