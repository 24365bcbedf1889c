/*
 * An id and name pair whose toString returns the name, or null when the name is unset.
 */
package cn.solderix.android.bjly.model;

public class Label {

    public String labelId;
    public String labelName;

    @Override
    public String toString() {
        return labelName;
    }

}
