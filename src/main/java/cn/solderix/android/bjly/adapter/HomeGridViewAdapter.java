/*
 * Feeds a home-screen grid from parallel arrays: position n takes its icon, name, description and
 * target class name from index n of each array. Cells are reused through a ViewHolder kept as the
 * view's default tag. An optional fixed cell height, set by setHeight, is applied on every bind.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

/**
 * 
 * HOME GridView Adapter.
 * 
 */
public class HomeGridViewAdapter extends BaseAdapter {
	private static final String TAG = HomeGridViewAdapter.class.getSimpleName();
	// GRIDVIEW ITEM NAMES
	private Context mContext;
	private String[] homeNames;
	private String[] descriptions;
	// GRIDVIEW ITEM ICONS
	private int[] homeNmaesIcon;
	// GRIDVIEW ITEM INTENT CLASS NAMES
	private String[] intentClassNames;
	
	private int mHeight;
	public HomeGridViewAdapter(Context mContext, String[] homeNames,String[] descriptions, int[] homeNmaesIcon,
			String[] intentClassNames) {
		this.mContext = mContext;
		this.homeNmaesIcon = homeNmaesIcon;
		this.homeNames = homeNames;
		this.descriptions = descriptions;
		this.intentClassNames = intentClassNames;
	}

	@Override
	public int getCount() {
		// The count follows homeNames, so the other three arrays must be at least as long.
		return homeNames.length;
	}

	@Override
	public Object getItem(int position) {
		// There are no item objects; callers go by position and by the keyed tag set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_gridview_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.home_gridview_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.home_gridview_txt);
			viewHolder.description = (TextView) convertView.findViewById(R.id.home_gridview_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Zero, the default, keeps the layout's own height; a positive value forces every cell to
		// that many pixels high at full width.
		if(mHeight>0){
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight);  ;
			convertView.setLayoutParams(lp); 
		}
		// A keyed tag, separate from the ViewHolder in the default tag, holding the package name
		// joined directly to the class-name entry. For example, package a.b and entry .Home give
		// a.b.Home.
		convertView.setTag(R.id.home_gridview_description, mContext.getPackageName()+intentClassNames[position]);
		viewHolder.icon.setImageDrawable(convertView.getContext()
				.getResources().getDrawable(homeNmaesIcon[position]));
		viewHolder.name.setText(homeNames[position]);
		viewHolder.description.setText(descriptions[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView description;
		TextView name;
	}
	
	/**
	 * Only cells bound after this call pick up the height, so set it before the grid is shown or
	 * refresh the grid afterwards.
	 */
	public void setHeight(int h){
		mHeight = h;
	}
}
