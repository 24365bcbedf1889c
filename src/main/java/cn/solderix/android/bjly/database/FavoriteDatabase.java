/*
 * Keeps the user's favourites, tagged with one of three category strings, in a separate SQLite
 * file, favorite_db, with a single table. A nested SQLiteOpenHelper creates that table and, on any
 * version change, drops and recreates it. Each public method opens the database through that
 * helper and runs one query, insert or delete; several come as overloads where the shorter form
 * supplies the favourite table name. Query methods return open Cursors that the caller must close,
 * except recordExist, which closes its own.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDatabase {
	/**
	 * Stored verbatim in the category column; lookups compare them exactly, so callers must pass
	 * these same constants.
	 */
	public static final String CATEGORY_SCENIC = "景点";
	public static final String CATEGORY_TICKET = "景点门票";
	public static final String CATEGORY_ROUTE = "旅游路线";

	private static final String TAG = "FavoriteDatabase";

	private static FavoriteDatabase instance = null;

	/**
	 * Returns one shared instance built with the first context passed in; once it exists, later
	 * contexts are not used.
	 */
	public static FavoriteDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (FavoriteDatabase.class) {
				instance = new FavoriteDatabase(context);
			}
		}

		return instance;
	}

	private static final String DATABASE_NAME = "favorite_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_KEY_REMOTE = "remoteId";
	public static final String TABLE_KEY_CATEGORY = "category";
	public static final String TABLE_KEY_NAME = "name";
	public static final String TABLE_KEY_PICTUREURL = "pictureUrl";

	/**
	 * remoteId is the only NOT NULL column, so a row without it is rejected and insert returns -1.
	 */
	private static final String CREATE_TABLE = "create table favorite (_id integer primary key autoincrement, "
			+ TABLE_KEY_REMOTE
			+ " integer not null, "
			+ TABLE_KEY_NAME
			+ " text, "
			+ TABLE_KEY_PICTUREURL
			+ " text, "
			+ TABLE_KEY_CATEGORY
			+ " text)";

	private Context mContext = null;
	private DatabaseHelper dbHelper;

	public FavoriteDatabase(Context context) {
		this.mContext = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Uses its own file name, so this table is kept apart from bjly.db and is untouched by that
	 * database's upgrades.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the favourite table and rebuilds it empty.
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append(TABLE_FAVORITE);
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

	/**
	 * 查询数据
	 */
	public Cursor selectAll(String table) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, null,
				null);
		return cursor;
	}

	public Cursor selectAll() {
		return selectAll(TABLE_FAVORITE);
	}

	/**
	 * 根据类别查询
	 * 
	 * @param category
	 */
	public Cursor selectCategory(String table, String category) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The category is bound as a ? argument instead of being concatenated into the selection.
		Cursor cur = db.query(table, null, TABLE_KEY_CATEGORY + "=?",
				new String[] { String.valueOf(category) }, null, null, null);

		return cur;
	}

	public Cursor selectCategory(String category) {
		return selectCategory(TABLE_FAVORITE, category);
	}

	/**
	 * 添加数据
	 * 
	 * @param cv
	 */
	public long insert(String table, ContentValues cv) {
		// Returns the new row id, or -1 when SQLite rejects the row, for example one lacking
		// remoteId.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, cv);
		return id;
	}

	public long insert(ContentValues cv) {
		return insert(TABLE_FAVORITE, cv);
	}

	public long insertRecord(String table, String category, String name,
			String pictureUrl, int remoteId) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_KEY_REMOTE, remoteId);
		cv.put(TABLE_KEY_CATEGORY, category);
		cv.put(TABLE_KEY_NAME, name);
		cv.put(TABLE_KEY_PICTUREURL, pictureUrl);

		return insert(table, cv);
	}

	public long insertRecord(String category, String name, String pictureUrl,
			int remoteId) {
		return insertRecord(TABLE_FAVORITE, category, name, pictureUrl,
				remoteId);
	}

	public long insertRecord(String category, String name, int remoteId) {
		// Stores a favourite without a picture; pictureUrl is written as an explicit null.
		return insertRecord(TABLE_FAVORITE, category, name, null, remoteId);
	}

	/**
	 * 根据ID删除 收藏的景点 etc.
	 * 
	 * @param remoteId
	 */
	public boolean deleteRecord(String category, int remoteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes only rows matching both category and remoteId, so the same remoteId under
		// another category stays; true means at least one row went. The quoted value, e.g. '42',
		// is converted by the column's integer affinity to match a stored 42.
		return db.delete(TABLE_FAVORITE, TABLE_KEY_CATEGORY + "= ? and "
				+ TABLE_KEY_REMOTE + "= '" + remoteId + "'",
				new String[] { String.valueOf(category) }) > 0;
	}

	public boolean deleteRecord(String table, String category, int remoteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(table, TABLE_KEY_CATEGORY + "= ? and "
				+ TABLE_KEY_REMOTE + "= '" + remoteId + "'",
				new String[] { String.valueOf(category) }) > 0;
	}

	public boolean delete(String table, int remoteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Has no category condition, so it removes every row with this remoteId across all
		// categories.
		return db.delete(table, TABLE_KEY_REMOTE + "='" + remoteId + "'", null) > 0;
	}

	/**
	 * 清除数据
	 */
	public void clearTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties the table but keeps its schema, and the AUTOINCREMENT counter continues from the
		// old highest id.
		String sql = "delete from favorite;";
		db.execSQL(sql);
	}

	/**
	 * 通过ID获取收藏的记录
	 * 
	 * @param remoteId
	 */
	public Cursor getRecord(int remoteId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// With distinct=true and only three columns selected, identical rows collapse into one;
		// the cursor is moved to its first row before return and is simply empty when nothing
		// matched.
		Cursor cur = db.query(true, TABLE_FAVORITE, new String[] {
				TABLE_KEY_CATEGORY, TABLE_KEY_PICTUREURL, TABLE_KEY_NAME }, TABLE_KEY_REMOTE + "='"
				+ remoteId + "'", null, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		} else {
			cur = null;
		}
		return cur;
	}

	public Cursor getRecord(String category, int remoteId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.query(true, TABLE_FAVORITE, new String[] {
				TABLE_KEY_CATEGORY, TABLE_KEY_PICTUREURL, TABLE_KEY_NAME }, TABLE_KEY_CATEGORY
				+ "=? and " + TABLE_KEY_REMOTE + "='"
				+ remoteId + "'", new String[] { String.valueOf(category) }, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		} else {
			cur = null;
		}
		return cur;
	}

	public boolean recordExist(String category, int remoteId) {
		// Closes the cursor on both paths; e.g. a saved route with remoteId 7 yields a count of 1
		// and true.
		Cursor cursor = getRecord(category, remoteId);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}

		cursor.close();
		return false;

	}
}
