/*
 * Holds one comment on a sight: id, author name, update time, text and reply info, all as Strings
 * with getters and setters.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class SightComment implements Serializable {

	private String cmnt_id;

	private String member_name;

	/**
	 * The update time is kept as an unparsed String.
	 */
	private String Updtime;

	private String content;

	private String ReplyInfo;

	public String getCmnt_id() {
		return cmnt_id;
	}

	public void setCmnt_id(String cmnt_id) {
		this.cmnt_id = cmnt_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getUpdtime() {
		return Updtime;
	}

	/**
	 * Assigns the capitalised field directly; the parameter updtime differs only in case, so no
	 * this is needed.
	 */
	public void setUpdtime(String updtime) {
		Updtime = updtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyInfo() {
		return ReplyInfo;
	}

	public void setReplyInfo(String replyInfo) {
		ReplyInfo = replyInfo;
	}
}
