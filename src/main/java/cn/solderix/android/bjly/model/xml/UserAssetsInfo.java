/*
 * Holds a user's asset summary, made of a BaseInfo header and a list of detail entries, and
 * renders it as XML-like text framed by separator lines. The list is typed by the AssetsDetail
 * marker interface, so it can mix any of the five detail classes. toString relies on each entry's
 * own toString for that entry's block. Every nested class prints a null String field as the text
 * null and prints floats in Java's default form.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAssetsInfo implements Serializable {
    public BaseInfo mBaseInfo;
    /**
     * Starts empty; toString prints the entries front to back in list order.
     */
    public ArrayList<AssetsDetail> mAssetsDetailList = new ArrayList<AssetsDetail>();



    /**
     * mBaseInfo must be set first: a null header throws NullPointerException. The header block is
     * followed by a newline, then the details wrapped in details tags. An empty list leaves only
     * those two tags between the separators. The separators carry no newline, so the first one
     * runs straight into the header's leading newline.
     */
    public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("UserAssetsInfo ========================================");
            buffer.append(mBaseInfo.toString());
            buffer.append("\n");
            buffer.append("<details>\n");
            for (AssetsDetail pInfo : mAssetsDetailList) {
                    buffer.append(pInfo.toString());
            }
            buffer.append("</details>\n");
            buffer.append("UserAssetsInfo ========================================");
            return buffer.toString();
    }

    /**
     * Header record in which total and isPage are kept as Strings and only infoType is an int.
     */
    public static final class BaseInfo implements Serializable {
            public String userId;
            public String total;
            public String isPage;
            public int	infoType;
            /**
             * Writes userId, total, isPage and infoType, in that order, between user tags. With
             * infoType set to 3 and the other fields unset, the lines read null, null, null and 3.
             */
            public String toString() {
            	String _packageId="\t<userId>" + userId + "</userId>\n";
            	String _packageName="\t<total>" + total + "</total>\n";
            	String _onSaleTime="\t<isPage>" + isPage + "</isPage>\n";
            	String _limitNumber="\t<infoType>" + infoType + "</infoType>\n";
                return "\n<user>\n" + _packageId + _packageName + _onSaleTime + _limitNumber + "</user>\n" ;
            }
    }


    /**
     * Has the same five fields and the same output layout as CYKDetail, so entries of the two
     * classes with equal values print identical text.
     */
    public static final class ZHYEDetail implements AssetsDetail {
            public String chgTime;
            public String chgType;
            public float chgMoney;
            public float useMoney;
            public String desc;
            
            /**
             * A chgMoney of 5 prints as 5.0, and 12345678 prints as 1.2345678E7, because float
             * concatenation switches to exponent form at ten million and above.
             */
            public String toString() {
            	String _chgTime="\t<chgTime>" + chgTime + "</chgTime>\n";
            	String _chgType="\t<chgType>" + chgType + "</chgType>\n";
            	String _chgMoney="\t<chgMoney>" + chgMoney + "</chgMoney>\n";
            	String _useMoney="\t<useMoney>" + useMoney + "</useMoney>\n";
            	String _desc="\t<desc>" + desc + "</desc>\n";
                return "\n<detail>\n" + _chgTime + _chgType + _chgMoney + _useMoney + _desc + "</detail>\n" ;
            }
    }


    /**
     * The counts here are ints, so getCyb and useCyb print without a decimal point, unlike the
     * float amounts in the other detail classes.
     */
    public static final class CYBDetail implements AssetsDetail {
            public String chgDate;
            public int getCyb;
            public int useCyb;
            public String desc;
            /**
             * Writes chgDate, getCyb, useCyb and desc in that order; a getCyb of 20 and a useCyb
             * of 0 print as 20 and 0.
             */
            public String toString() {
            	String _chgDate="\t<chgDate>" + chgDate + "</chgDate>\n";
            	String _getCyb="\t<getCyb>" + getCyb + "</getCyb>\n";
            	String _useCyb="\t<useCyb>" + useCyb + "</useCyb>\n";
            	String _desc="\t<desc>" + desc + "</desc>\n";
                return "\n<detail>\n" + _chgDate + _getCyb + _useCyb + _desc + "</detail>\n" ;
            }
    }


    /**
     * Field-for-field twin of ZHYEDetail but a separate type, so instanceof can tell the two apart
     * even though their toString output cannot.
     */
    public static final class CYKDetail implements AssetsDetail {
            public String chgTime;
            public String chgType;
            public float chgMoney;
            public float useMoney;
            public String desc;
            public String toString() {
            	String _chgTime="\t<chgTime>" + chgTime + "</chgTime>\n";
            	String _chgType="\t<chgType>" + chgType + "</chgType>\n";
            	String _chgMoney="\t<chgMoney>" + chgMoney + "</chgMoney>\n";
            	String _useMoney="\t<useMoney>" + useMoney + "</useMoney>\n";
            	String _desc="\t<desc>" + desc + "</desc>\n";
                return "\n<detail>\n" + _chgTime + _chgType + _chgMoney + _useMoney + _desc + "</detail>\n" ;
            }
    }


    /**
     * Bonus summary entry with the original and remaining amounts as floats and the status as a
     * String.
     */
    public static final class BonusListDetail implements AssetsDetail {
            public String bonusID;
            public String sendTime;
            public String endTime;
            public float oriMoney;
            public float remMoney;
            public String status;
            /**
             * An oriMoney of 50 and a remMoney of 12.5 print as 50.0 and 12.5.
             */
            public String toString() {
            	String _bonusID="\t<bonusID>" + bonusID + "</bonusID>\n";
            	String _sendTime="\t<sendTime>" + sendTime + "</sendTime>\n";
            	String _endTime="\t<endTime>" + endTime + "</endTime>\n";
            	String _oriMoney="\t<oriMoney>" + oriMoney + "</oriMoney>\n";
            	String _remMoney="\t<remMoney>" + remMoney + "</remMoney>\n";
            	String _status="\t<status>" + status + "</status>\n";
                return "\n<detail>\n" + _bonusID + _sendTime + _endTime + _oriMoney + _remMoney + _status + "</detail>\n" ;
            }
    }


    /**
     * Carries every BonusListDetail field plus five usage fields, but it is a separate class
     * rather than a subclass. An instanceof BonusListDetail test therefore does not match it.
     */
    public static final class BonusDetail implements AssetsDetail {
            public String bonusID;
            public String sendTime;
            public String endTime;
            public float oriMoney;
            public float remMoney;
            public String status;
            public String useDesc;
            public String useOrderSn;
            public String useTime;
            public float orderTotal;
            public float useMoney;

            /**
             * Prints the six shared fields in the same order as BonusListDetail, then useDesc,
             * useOrderSn, useTime, orderTotal and useMoney.
             */
            public String toString() {
            	String _bonusID="\t<bonusID>" + bonusID + "</bonusID>\n";
            	String _sendTime="\t<sendTime>" + sendTime + "</sendTime>\n";
            	String _endTime="\t<endTime>" + endTime + "</endTime>\n";
            	String _oriMoney="\t<oriMoney>" + oriMoney + "</oriMoney>\n";
            	String _remMoney="\t<remMoney>" + remMoney + "</remMoney>\n";
            	String _status="\t<status>" + status + "</status>\n";
            	String _useDesc="\t<useDesc>" + useDesc + "</useDesc>\n";
            	String _useOrderSn="\t<useOrderSn>" + useOrderSn + "</useOrderSn>\n";
            	String _useTime="\t<useTime>" + useTime + "</useTime>\n";
            	String _orderTotal="\t<orderTotal>" + orderTotal + "</orderTotal>\n";
            	String _useMoney="\t<useMoney>" + useMoney + "</useMoney>\n";
                return "\n<detail>\n" + _bonusID + _sendTime + _endTime + _oriMoney + _remMoney + _status + _useDesc + _useOrderSn + _useTime + _orderTotal + _useMoney + "</detail>\n" ;
            }
    }

    /**
     * Empty marker interface that lets mAssetsDetailList hold all five detail classes. Through its
     * extends clause, it also makes each of them Serializable.
     */
    public interface AssetsDetail extends Serializable {}
}
