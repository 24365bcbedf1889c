package cn.solderix.android.bjly.protocol.xml;

/**
 * Fields keep Java defaults, false and null, when the header omits them.
 */
public class XmlResult {
	public boolean isSuccess;	//是否操作成功
	public String errCode;		//错误码
	public String errMsg;		//错误信息
	public String dealTime;		//处理时间
}
