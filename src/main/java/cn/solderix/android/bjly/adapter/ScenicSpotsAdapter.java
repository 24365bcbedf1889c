/*
 * Binds scenic spots to list rows showing a title, impressions, address, sign-in and comment
 * counts, distance, and a picture sized to its ImageView. A Boolean tag on the picture view
 * records whether that view has been laid out. A new row gets false plus a one-shot layout
 * listener that loads the picture once real width and height exist; a reused row loads the picture
 * straight away at its current size. setList replaces the list and addList appends to it. When
 * items exist, both end by showing the ListView and hiding the empty view kept in the ListView's
 * own tag.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;

import java.util.ArrayList;

public class ScenicSpotsAdapter extends BaseAdapter {
	private static final String TAG = "TicketAdapter";

	private ArrayList<Sight> mScenicList;
	private Context mContext;
	private ListView mListView;

	public ScenicSpotsAdapter(Context pContext, ListView pListView) {
		mScenicList = new ArrayList<Sight>();
		mContext = pContext;
		mListView = pListView;
	}

	@Override
	public int getCount() {
		// Zero for a null or empty list, otherwise the list's size.
		return mScenicList != null && mScenicList.size() > 0 ? mScenicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mScenicList != null && mScenicList.size() > 0 ? mScenicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Sight sight = (Sight) getItem(position);
		final String url = sight.sUrl;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sight_item_view, null);
			holder.ticket_hot = (ImageView) convertView.findViewById(R.id.ticket_hot);
			holder.ticket_pic = (ImageView) convertView.findViewById(R.id.ticket_pic);
			holder.ticket_title = (TextView) convertView.findViewById(R.id.ticket_title);
			holder.impression = (TextView) convertView.findViewById(R.id.impression);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.ticket_comment = (TextView) convertView.findViewById(R.id.ticket_comment);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
			// Only rows first created for an item with a picture get the listener. The first bind
			// does not load directly because the view still has zero size.
			if (StringUtil.isNotEmpty(url)) {
				holder.ticket_pic.setTag(false);
				final ViewHolder holder1 = holder;
				holder.ticket_pic.getViewTreeObserver().addOnGlobalLayoutListener(//
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// The listener removes itself so the load runs once, after the
								// first layout. Setting the tag to true lets later binds of this
								// row load immediately.
								holder1.ticket_pic.setTag(true);
								holder1.ticket_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								int width = holder1.ticket_pic.getWidth();
								int height = holder1.ticket_pic.getHeight();
								AsyncImageLoader.AsyncSetImage(holder1.ticket_pic, url, width, height);
							}
						});
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (StringUtil.isNotEmpty(url)) {
			// the tag is unset when the recycled view was created for an item without a picture; it is already laid out
			boolean finishedLayout = !Boolean.FALSE.equals(holder.ticket_pic.getTag());
			if (finishedLayout) {
				AsyncImageLoader.AsyncSetImage(holder.ticket_pic, url, holder.ticket_pic.getWidth(), holder.ticket_pic
						.getHeight());
			}
		}
		if (!TextUtils.isEmpty(sight.sTitle)) {
			holder.ticket_title.setText(Html.fromHtml(sight.sTitle));
		}
		if (!TextUtils.isEmpty(sight.sImpression)) {

			// Each '|' becomes a space; for example, "a|b" is shown as "a b".
			holder.impression.setText(sight.sImpression.replace("|", " "));
			holder.impression.setVisibility(View.VISIBLE);
		} else {
			holder.impression.setVisibility(View.GONE);
		}
		holder.address.setText(sight.sAddress);
		holder.sign.setText(mContext.getResources().getString(R.string.sight_sign, sight.signCount));
		holder.ticket_comment.setText(mContext.getResources().getString(R.string.sight_comment, sight.sCommentCount));
		if (!StringUtil.isEmpty(sight.sDistance)) {

			// The distance is parsed as kilometres. "2.7" truncates to 2 and shows 2km, while
			// "0.35" has an integer part of 0 and shows 0.35 × 1000 = 350m. A non-numeric string
			// makes Float.valueOf throw NumberFormatException.
			float floatDistance = Float.valueOf(sight.sDistance);
			int intDistance = (int) floatDistance;
			if (intDistance > 0) {
				holder.distance.setText("距离" + intDistance + "km");

			} else {
				float float2Distance = Float.valueOf(sight.sDistance) * 1000;
				int int2Distance = (int) float2Distance;
				holder.distance.setText("距离" + int2Distance + "m");
			}
		} else {
			// Cleared so a recycled row does not keep the previous item's distance.
			holder.distance.setText("");
		}

		return convertView;
	}

	public void addList(ArrayList<Sight> pTicketList) {
		// Appends in place and goes through the overridden notifyDataSetChanged, which also
		// updates visibility.
		mScenicList.addAll(pTicketList);
		notifyDataSetChanged();
	}

	public void setList(ArrayList<Sight> pTicketList) {
		// Keeps the caller's list object itself, so later addList and clear calls change that
		// list. notifyDataSetInvalidated bypasses the override, so the visibility update is
		// repeated here; an empty list leaves visibility as it was.
		mScenicList = pTicketList;
		notifyDataSetInvalidated();
		if (mScenicList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			final View emptyView = (View) mListView.getTag();
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mScenicList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			final View emptyView = (View) mListView.getTag();
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	public void clear() {
		// Does not notify; the list view sees the change only after a later notify.
		mScenicList.clear();
	}

	private static class ViewHolder {
		ImageView ticket_hot;
		ImageView ticket_pic;
		TextView ticket_title;
		TextView impression;
		TextView address;
		TextView sign;
		TextView ticket_comment;
		TextView distance;
	}

}
