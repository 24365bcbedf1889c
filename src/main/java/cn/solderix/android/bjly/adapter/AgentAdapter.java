package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Agent;

import java.util.ArrayList;

/**
 * 旅行社查询结果列表
 */
public class AgentAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Agent> mList = new ArrayList<Agent>();

	public AgentAdapter(Context context, ArrayList<Agent> list) {
		mContext = context;
		mList.addAll(list);
	}

	/** 追加下一页的结果 */
	public void setmList(ArrayList<Agent> list) {
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.verify_result_item, parent, false);
		}
		Agent agent = mList.get(position);
		((TextView) convertView.findViewById(R.id.result_name)).setText(agent.getAgencyName());
		((TextView) convertView.findViewById(R.id.result_info)).setText("所在地区：" + agent.getRegion()
				+ "\n许可证号：" + agent.getLicenseNumber() + "\n电话：" + agent.getAgencyTel()
				+ "\n网址：" + agent.getWebsite());
		return convertView;
	}
}
