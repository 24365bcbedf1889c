package cn.solderix.android.bjly.model;

/**
 * Does not implement Serializable, unlike the other models here.
 */
public class UserPrize {
	
	/**userId 用户ID*/
	public String userId;
	
	/** userName 用户名称*/
	public String userName;
	
	/**pageNo 页码*/
	public int pageNo;
	
}
