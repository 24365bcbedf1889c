/*
 * Serializable pair of a card class id and its name.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class CardClass implements Serializable{

    public int classId;
    public String className;

}
