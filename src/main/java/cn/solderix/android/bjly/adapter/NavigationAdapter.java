/*
 * List of navigation points, one simple_text_item row per Navigation showing its title. The data
 * is set once in the constructor through setData; the inherited addData can append more.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Navigation;

import java.util.ArrayList;

/**
 * 导览站点列表，每行显示站点名称
 */
public class NavigationAdapter extends BaseListAdapter {

	public NavigationAdapter(Context context, ArrayList<Navigation> list) {
		super(context);
		setData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root view must be a TextView, because the row is cast to one directly
			// below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_text_item, parent, false);
		}
		((TextView) convertView).setText(((Navigation) getItem(position)).getTitle());
		return convertView;
	}
}
