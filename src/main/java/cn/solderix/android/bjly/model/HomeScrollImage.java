/*
 * Holds five String arrays of ad titles, descriptions, image URLs, contents and link keywords.
 * Nothing here checks that their lengths match.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class HomeScrollImage implements Serializable{

    public String[] title;				/* 广告标题 */
    public String[] description;		/* 广告描述 */
    public String[] thumb;				/* 广告图片URL */
    public String[] content;			/* 广告内容 */
    public String[] keywords;			/* 广告链接标签 */

}
