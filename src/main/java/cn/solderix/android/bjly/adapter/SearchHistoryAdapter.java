/*
 * Cursor-backed list of past search keywords: each row is a simple_text_item TextView that shows
 * the cursor's "keyword" column.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

/**
 * 搜索历史列表，每行是显示关键字的 TextView
 */
public class SearchHistoryAdapter extends CursorAdapter {

	public SearchHistoryAdapter(Context context, Cursor c) {
		// Flags 0 turn off both auto-requery and the content observer, so a changed history
		// appears only after a new cursor is swapped in.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.simple_text_item, parent, false);
	}

	/**
	 * The cursor must include a "keyword" column, and the row's root view must be a TextView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("keyword")));
	}
}
