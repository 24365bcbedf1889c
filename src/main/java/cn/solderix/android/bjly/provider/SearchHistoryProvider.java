/*
 * Backs search history with a SQLite table created on first database open by an inline
 * SQLiteOpenHelper; the helper is built in onCreate, and each query, insert or delete opens the
 * database on demand. A UriMatcher routes each call, and a URI outside the allowed set throws
 * IllegalArgumentException.
 */
package cn.solderix.android.bjly.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 搜索历史：表 history(_id, keyword, category)。
 * CONTENT_URI 查询与插入，CONTENT_ID_URI 按条件查询，CLEAR_HISTORY_URI 删除全部
 */
public class SearchHistoryProvider extends ContentProvider {
	public static final String AUTHORITY = "cn.solderix.android.bjly.provider.SearchHistoryProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
	public static final Uri CONTENT_ID_URI = Uri.parse("content://" + AUTHORITY + "/history/id");
	public static final Uri CLEAR_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/history/clear");

	private static final String TABLE = "history";
	private static final int HISTORY = 1;
	private static final int HISTORY_ID = 2;
	private static final int CLEAR = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "history", HISTORY);
		MATCHER.addURI(AUTHORITY, "history/id", HISTORY_ID);
		MATCHER.addURI(AUTHORITY, "history/clear", CLEAR);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade: raising the version would keep the existing table as
		// it is.
		mHelper = new SQLiteOpenHelper(getContext(), "search_history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT NOT NULL, category TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The id URI adds no filter of its own; both URIs pass selection, arguments and sort order
		// straight to the table.
		if (MATCHER.match(uri) != HISTORY && MATCHER.match(uri) != HISTORY_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != HISTORY) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// insert returns -1 on failure, mapped to null; otherwise row 7, for example, gives
		// CONTENT_URI/7, a URI none of the three patterns matches.
		return id < 0 ? null : Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != CLEAR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// selection and arguments are ignored: every row is deleted and the number of removed rows
		// returned.
		return mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
