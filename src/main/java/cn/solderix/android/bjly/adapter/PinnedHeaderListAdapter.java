/*
 * Maps flat list positions onto ordered partitions, where each partition takes rows() positions,
 * starting with its header when hasHeader is set. Every position lookup walks the partitions from
 * the first, so its cost grows with the number of partitions. The adapter owns the cursors:
 * changeCursor closes the one it replaces, and clearPartitions closes them all. Subclasses supply
 * the create and bind methods for headers and for data rows.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分区列表适配器：每个分区一个 Cursor，可带一行分区头。getItem 对数据行返回移到该行的 Cursor，对分区头返回 null。
 */
public abstract class PinnedHeaderListAdapter extends BaseAdapter {

	private static class Partition {
		boolean showIfEmpty;
		boolean hasHeader;
		Cursor cursor;

		/**
		 * A header with 3 cursor rows gives 4; an empty cursor gives 0 unless showIfEmpty is set,
		 * in which case only the header row (1) remains.
		 */
		int rows() {
			int count = cursor == null ? 0 : cursor.getCount();
			return count == 0 && !showIfEmpty ? 0 : count + (hasHeader ? 1 : 0);
		}
	}

	private final Context mContext;
	private final ArrayList<Partition> mPartitions = new ArrayList<Partition>();
	private boolean mPinnedHeadersEnabled;

	public PinnedHeaderListAdapter(Context context) {
		mContext = context;
	}

	public void setPinnedPartitionHeadersEnabled(boolean enabled) {
		mPinnedHeadersEnabled = enabled;
	}

	public void addPartition(boolean showIfEmpty, boolean hasHeader) {
		Partition partition = new Partition();
		partition.showIfEmpty = showIfEmpty;
		partition.hasHeader = hasHeader;
		mPartitions.add(partition);
		notifyDataSetChanged();
	}

	public int getPartitionCount() {
		return mPartitions.size();
	}

	public void changeCursor(int partition, Cursor cursor) {
		Partition p = mPartitions.get(partition);
		// Passing the same cursor again does not close it; passing a different one closes the old
		// cursor, so callers must stop using a cursor they swapped out.
		if (p.cursor != null && p.cursor != cursor) {
			p.cursor.close();
		}
		p.cursor = cursor;
		notifyDataSetChanged();
	}

	/** Closes and drops every partition's cursor; the partitions stay, empty. */
	public void clearPartitions() {
		for (Partition p : mPartitions) {
			if (p.cursor != null) {
				p.cursor.close();
			}
			p.cursor = null;
		}
		notifyDataSetChanged();
	}

	/** List position of the partition's first row (its header); getCount() past the last partition. */
	public int getPositionForPartition(int partition) {
		int position = 0;
		// With partition sizes 4, 0 and 3, partition 2 starts at 4, and asking for partition 3,
		// past the last one, gives 7, which is getCount.
		for (int i = 0; i < partition && i < mPartitions.size(); i++) {
			position += mPartitions.get(i).rows();
		}
		return position;
	}

	public int getPartitionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < mPartitions.size(); i++) {
			int end = start + mPartitions.get(i).rows();
			// An empty partition has start equal to end and never matches; with sizes 4, 0 and 3,
			// position 4 maps to partition 2, and 7 or more gives -1.
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/** Row of the partition's cursor at this position, -1 on a header row. */
	private int offset(int partition, int position) {
		Partition p = mPartitions.get(partition);
		// With the sizes above, position 5 in partition 2 gives 5 - 4 - 1 = 0, its first cursor
		// row, and position 4 gives -1, its header.
		return position - getPositionForPartition(partition) - (p.hasHeader ? 1 : 0);
	}

	public int getPinnedHeaderCount() {
		// Returns one pinned header per partition when enabled, and 0 otherwise.
		return mPinnedHeadersEnabled ? mPartitions.size() : 0;
	}

	@Override
	public int getCount() {
		return getPositionForPartition(mPartitions.size());
	}

	@Override
	public Object getItem(int position) {
		int partition = getPartitionForPosition(position);
		if (partition < 0) {
			return null;
		}
		int offset = offset(partition, position);
		Cursor cursor = mPartitions.get(partition).cursor;
		// Returns null for header rows and for rows the cursor cannot reach; otherwise it returns
		// the shared cursor moved to that row, so callers must read it before the next lookup
		// moves it.
		return offset < 0 || !cursor.moveToPosition(offset) ? null : cursor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int partition = getPartitionForPosition(position);
		// Type 0 is a header and type 1 a data row, matching the two types declared above, so
		// convertView is always a recycled view of the same kind.
		return offset(partition, position) < 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int partition = getPartitionForPosition(position);
		int offset = offset(partition, position);
		Cursor cursor = mPartitions.get(partition).cursor;
		View view = convertView;
		if (offset < 0) {
			if (view == null) {
				view = newHeaderView(mContext, partition, cursor, parent);
			}
			bindHeaderView(view, partition, cursor);
		} else {
			// The cursor is positioned before newView and bindView run, so subclasses can read the
			// current row directly; the position argument is the cursor row, not the list
			// position.
			cursor.moveToPosition(offset);
			if (view == null) {
				view = newView(mContext, partition, cursor, offset, parent);
			}
			bindView(view, partition, cursor, offset);
		}
		return view;
	}

	protected abstract View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent);

	protected abstract void bindHeaderView(View view, int partition, Cursor cursor);

	protected abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

	protected abstract void bindView(View view, int partition, Cursor cursor, int position);
}
