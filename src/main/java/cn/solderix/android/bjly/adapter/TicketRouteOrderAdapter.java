/*
 * Binds server-side orders to list rows. The screen hands over pages of RemoteOrder objects
 * through setTicketList and addTicketList, which pass them to the base adapter's setData and
 * addData. getView reads each row back with getItem and fills in the goods name, order number,
 * order time, amount and paid state.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.xml.RemoteOrder;

import java.util.ArrayList;

/**
 * 服务器订单列表（门票、行程、住宿）
 */
public class TicketRouteOrderAdapter extends BaseListAdapter {

	public TicketRouteOrderAdapter(Context pContext, ListView pListView) {
		super(pContext);
	}

	/**
	 * 复制列表：调用方之后还会向自己的列表追加并调用 addTicketList，持有同一引用会使数据重复
	 */
	public void setTicketList(ArrayList<RemoteOrder> orderList) {
		// Hands this list to the base class's setData, which supplies the rows that getView later
		// reads through getItem.
		setData(orderList);
	}

	public void addTicketList(ArrayList<RemoteOrder> orderList) {
		addData(orderList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when the list has no recycled one to offer. A recycled row keeps
			// its views, and every field is overwritten below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ticket_route_order_item_view, null);
		}
		// A status of 0 shows the unpaid text, and any other value, such as 1 or 2, shows paid.
		// The amount is shown as received with a "¥" prefix, so 88.5 displays as ¥88.5.
		RemoteOrder order = (RemoteOrder) getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(order.goodsName);
		((TextView) convertView.findViewById(R.id.order_ID)).setText(order.orderSn);
		((TextView) convertView.findViewById(R.id.deal_time)).setText(order.ordetTime);
		((TextView) convertView.findViewById(R.id.total_price)).setText("¥" + order.orderAmount);
		((TextView) convertView.findViewById(R.id.status)).setText(order.status == 0 ? R.string.cart_order_unpaid : R.string.cart_order_paid);
		return convertView;
	}
}
