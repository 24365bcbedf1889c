/*
 * List of travel agency results built on BaseListAdapter. The constructor replaces the data,
 * setmList appends a later page, and getView reuses or inflates a verify_result_item row that
 * shows the agency name above four lines: region, license number, phone and website.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Agent;

import java.util.ArrayList;

/**
 * 旅行社查询结果列表
 */
public class AgentAdapter extends BaseListAdapter {

	public AgentAdapter(Context context, ArrayList<Agent> list) {
		super(context);
		setData(list);
	}

	/** 追加下一页的结果 */
	public void setmList(ArrayList<Agent> list) {
		addData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the list's layout params apply and
			// the list attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.verify_result_item, parent, false);
		}
		// The cast holds as long as only Agent lists are passed to this adapter.
		Agent agent = (Agent) getItem(position);
		((TextView) convertView.findViewById(R.id.result_name)).setText(agent.getAgencyName());
		((TextView) convertView.findViewById(R.id.result_info)).setText("所在地区：" + agent.getRegion()
				+ "\n许可证号：" + agent.getLicenseNumber() + "\n电话：" + agent.getAgencyTel()
				+ "\n网址：" + agent.getWebsite());
		return convertView;
	}
}
