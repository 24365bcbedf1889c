package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Navigation;

import java.util.ArrayList;

/**
 * 导览站点列表，每行显示站点名称
 */
public class NavigationAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Navigation> mList;

	public NavigationAdapter(Context context, ArrayList<Navigation> list) {
		mContext = context;
		mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_text_item, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getTitle());
		return convertView;
	}
}
