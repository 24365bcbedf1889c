/*
 * Comment submission payload: the text, its target object, id, title, URL and IP as strings, plus
 * an integer info type, an integer type and a float total.
 */
package cn.solderix.android.bjly.model;

/**
 * 发表评论的请求内容
 */
public class XmlCommentBody {
	private int infoType;
	private String infoCont = "";
	private String infoObjt = "";
	/**
	 * infoId has a getter but no setter, so it stays the empty string it starts with.
	 */
	private String infoId = "";
	private String infoTitle = "";
	private String infoUrl = "";
	private String infoIp = "";
	private int type;
	/**
	 * total and the two int fields default to zero, while the strings default to empty rather than
	 * null.
	 */
	private float total;

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public String getInfoCont() {
		return infoCont;
	}

	public void setInfoCont(String infoCont) {
		this.infoCont = infoCont;
	}

	public String getInfoObjt() {
		return infoObjt;
	}

	public void setInfoObjt(String infoObjt) {
		this.infoObjt = infoObjt;
	}

	public String getInfoId() {
		return infoId;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getInfoIp() {
		return infoIp;
	}

	public void setInfoIp(String infoIp) {
		this.infoIp = infoIp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}
}
