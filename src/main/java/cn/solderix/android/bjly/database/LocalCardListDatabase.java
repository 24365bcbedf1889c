/*
 * Caches a list of card topics in its own SQLite file, local_cardlist_db, with a single table,
 * local_card. A nested helper creates that table and drops and recreates it on any version change.
 * Callers fill it through bulkInsert or insertRecord, read it back with selectAll, getRecord or
 * the LIKE search in serchRecord, and clear it with deleteAllRecord. Returned Cursors stay open
 * for the caller, apart from the one recordExist consumes and the empty result serchRecord closes
 * itself.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalCardListDatabase {

	public static final String KEY_TOPIC_ID = "topicId";
	public static final String KEY_TOPIC_NAME = "topicName";
	public static final String KEY_TOPIC_CAT = "topicCat";
	public static final String KEY_PRICE = "price";
	public static final String KEY_IMG_URL = "imgUrl";
	public static final String KEY_INDATE = "indate";
	public static final String KEY_GCARD_TOPIC_DESC = "gcardTopicDesc";

	private static final String TAG = "LocalCardListDatabase";

	private static final String DATABASE_NAME = "local_cardlist_db";
	private static final int DATABASE_VERSION = 3;
	public static final String DATABASE_TABLE = "local_card";

	/**
	 * topicId, topicName and topicCat are NOT NULL, so rows missing any of them are rejected;
	 * price is stored as REAL.
	 */
	private static final String DATABASE_CREATE = "create table local_card (_id integer primary key autoincrement, topicId integer not null, topicName text not null, topicCat text not null, "
			+ "price real, imgUrl text, indate text, gcardTopicDesc text);";

	private static LocalCardListDatabase instance = null;
	private static Context mContext = null;
	public static String URI = "content://" + DATABASE_NAME + "/"
			+ DATABASE_TABLE;

	private DBHelper dbHelper;

	/**
	 * Overwrites the static context on every call, but only the first call builds the instance and
	 * its helper.
	 */
	public static LocalCardListDatabase getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			synchronized (LocalCardListDatabase.class) {
				instance = new LocalCardListDatabase(context);
			}
		}

		return instance;
	}

	public LocalCardListDatabase(Context mContext) {
		LocalCardListDatabase.mContext = mContext;
		dbHelper = new DBHelper(mContext);
	}

	/**
	 * 本地化
	 */
	public int bulkInsert(ContentValues[] values) {
		final int numValues = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All inserts share one transaction, so the rows are committed together;
		// setTransactionSuccessful must precede endTransaction or everything rolls back. The
		// return value is the array length, e.g. 5 for five rows, even if an individual insert was
		// rejected.
		db.beginTransaction();
		for (int i = 0; i < numValues; i++) {
			db.insert(DATABASE_TABLE, null, values[i]);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return numValues;
	}

	/**
	 * 添加数据
	 * 
	 * @param cv
	 */
	public long insert(String table, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, cv);
		return id;
	}

	public long insert(ContentValues cv) {
		return insert(DATABASE_TABLE, cv);
	}

	public long insertRecord(int topicId,
			String topicName, String topicCat, float price, String imgUrl,
			String indate, String gcardTopicDesc) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_TOPIC_ID, topicId);

		cv.put(KEY_TOPIC_NAME, topicName);
		cv.put(KEY_TOPIC_CAT, topicCat);
		// The float is stored in the REAL price column.
		cv.put(KEY_PRICE, price);
		cv.put(KEY_IMG_URL, imgUrl);
		cv.put(KEY_INDATE, indate);
		cv.put(KEY_GCARD_TOPIC_DESC, gcardTopicDesc);

		return insert(cv);
	}

	/**
	 * 查询数据
	 */
	public Cursor selectAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// distinct=true applies to all columns, and since _id differs per row, repeated copies of
		// one topic are still all returned.
		Cursor cur = db.query(true, DATABASE_TABLE, null, null, null, null,
				null, null, null);
		return cur;
	}

	public Cursor getRecord(int topicId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Fetches only topicId, enough for existence checks; the cursor is positioned at its first
		// row before return.
		Cursor cur = db.query(true, DATABASE_TABLE,
				new String[] { KEY_TOPIC_ID }, KEY_TOPIC_ID + "='" + topicId
						+ "'", null, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		} else {
			cur = null;
		}
		return cur;
	}

	public boolean recordExist(int topicId) {
		Cursor cursor = getRecord(topicId);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return false;

	}

	public Cursor serchRecord(String keyword) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The keyword is bound inside % wildcards, so 'park' matches any topicName containing it,
		// and a % or _ in the keyword still acts as a wildcard. No match gives null instead of an
		// empty cursor.
		Cursor cur = db.query(DATABASE_TABLE, null, "topicName"
				+ " LIKE ?", new String[] { "%" + keyword + "%" }, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			return cur;
		}
		if (cur != null) {
			cur.close();
		}

		return null;
	}

	public void deleteAllRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes all rows but keeps the table itself.
		String sqlDelete = "DELETE  FROM local_card";
		db.execSQL(sqlDelete);
	}

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change, for example 2 to 3, drops the table and recreates it empty.
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append(DATABASE_TABLE);
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

}
