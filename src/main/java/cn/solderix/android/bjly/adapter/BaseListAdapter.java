/*
 * Keeps the rows in one list that setData replaces and addData extends, and both notify the list
 * view; item ids are just positions.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：持有数据，设置或追加数据后刷新列表
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * Private and final, so subclasses change the rows only through setData and addData, which
	 * both notify.
	 */
	private final ArrayList<Object> mData = new ArrayList<Object>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<?> data) {
		mData.clear();
		addData(data);
	}

	public void addData(ArrayList<?> data) {
		// A null list adds nothing but still notifies, so setData(null) leaves an empty list.
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
