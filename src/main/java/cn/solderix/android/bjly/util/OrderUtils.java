/*
 * Maps two-character status codes from ticket and order records to the Chinese labels shown in the
 * UI, using plain if-else chains over string equality.
 */
package cn.solderix.android.bjly.util;

public class OrderUtils {
	
	/**
	 * The default is assigned before the chain, so null or any code outside "00" to "11" gets the
	 * same label as "00". The codes "01" and "03" also produce one shared label.
	 */
	public static String getTicketStsNameByCode(String  ticketSts)
	{
		String ticketStsName = "未出票";
		// 票状态代码转换为显示名称
		if("00".equals(ticketSts))
		{
			ticketStsName="未出票";
		}
		else if("01".equals(ticketSts))
		{
			ticketStsName="已出票有效";
		}
		else if("02".equals(ticketSts))
		{
			ticketStsName="有效未使用";
		}
		else if("03".equals(ticketSts))
		{
			ticketStsName="已出票有效";
		}
		else if("04".equals(ticketSts))
		{
			ticketStsName="已使用";
		}
		else if("05".equals(ticketSts))
		{
			ticketStsName="退款申请中";
		}
		else if("06".equals(ticketSts))
		{
			ticketStsName="退票申请中";
		}
		else if("07".equals(ticketSts))
		{
			ticketStsName="已退票";
		}
		else if("08".equals(ticketSts))
		{
			ticketStsName="已改期";
		}
		else if("09".equals(ticketSts))
		{
			ticketStsName="已挂起";
		}
		else if("10".equals(ticketSts))
		{
			ticketStsName="已作废";
		}
		else if("11".equals(ticketSts))
		{
			ticketStsName="改期申请中";
		}
		return ticketStsName;
	}

	public static String getOrderStsNameByCode(String orderSts) {
		// 业务单状态（00：等待支付01：等待出票02: 出票成功 03：出票失败 04：已取消）
		String orderStsName = "等待支付";
		// The constant is the receiver of equals, so a null code throws nothing and, like any
		// unlisted code, keeps the "00" label set above.
		if ("00".equals(orderSts)) {
			orderStsName = "等待支付";
		} else if ("01".equals(orderSts)) {
			orderStsName = "等待出票";
		} else if ("02".equals(orderSts)) {
			orderStsName = "出票成功";
		} else if ("03".equals(orderSts)) {
			orderStsName = "出票失败";
		} else if ("04".equals(orderSts)) {
			orderStsName = "已取消";
		}
		return orderStsName;
	}
}
