package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * Serializable so it can travel in Intent extras.
 */
public class BookCover implements Serializable{
    
    public int id;			/** 文章id */
    public String title;		/** 标题 */
    public int issue;		/** 期数 */
    public String desc;		/** 描述 */
    public String thumb;		/** 内容缩略图 */
    public String date_year_m;	/** 年.月 2014.3 */
    public String url;		/** 访问URL */
    public boolean isCategory;	/** 表示是否为系列杂志 */

}
