/*
 * List of guide and team leader results, following the same pattern as the agency list. The
 * constructor sets the data, setmList appends a later page through addData, and getView fills a
 * verify_result_item row with the name above the sex, card number, language and agency lines.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Guide;

import java.util.ArrayList;

/**
 * 导游/领队查询结果列表
 */
public class GuideAdapter extends BaseListAdapter {

	public GuideAdapter(Context context, ArrayList<Guide> list) {
		super(context);
		setData(list);
	}

	/** 追加下一页的结果 */
	public void setmList(ArrayList<Guide> list) {
		addData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycles the row when the list offers one, and otherwise inflates a row without
			// attaching it to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.verify_result_item, parent, false);
		}
		// The cast holds as long as only Guide lists are passed to this adapter.
		Guide guide = (Guide) getItem(position);
		((TextView) convertView.findViewById(R.id.result_name)).setText(guide.getName());
		((TextView) convertView.findViewById(R.id.result_info)).setText("性别：" + guide.getSex()
				+ "\n导游/领队证号：" + guide.getCardId() + "\n语种：" + guide.getLanguage()
				+ "\n隶属旅行社：" + guide.getAgency());
		return convertView;
	}
}
