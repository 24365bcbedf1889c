/*
 * Keeps resource rows (numeric resourceId, name, category, address, price, picture link, level,
 * timestamp, popularity) in one SQLite table and wraps insert, query, update and delete around it.
 * getInstance hands out a shared object whose DBHelper creates the table for a new file and drops
 * and rebuilds it on a version bump. Lookups, updates and deletes use resourceId. List queries
 * filter by category and sort by popularity or price in either direction, and searchRecord matches
 * by name. insertRecord and bulkInsert notify observers of URI; the update and delete methods do
 * not.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.solderix.android.bjly.util.LogUtil;

public class LocalResourceListDatabase {

	private static final String TAG = "LocalResourceListDatabase";

	/**
	 * Content URI passed to notifyChange after insertRecord and bulkInsert.
	 */
	public static String URI = "content://local_resource_db/local_resource";

	private static LocalResourceListDatabase instance;

	private Context mContext;

	private DBHelper dbHelper;
	private static final String DATABASE_NAME = "local_resource_db";

	public static final String DATABASE_TABLE = "local_resource";
	/**
	 * Any increase triggers onUpgrade, which drops the table along with all stored resources.
	 */
	private static final int DATABASE_VERSION = 6;

	public static final String KEY_ID = "resourceId";
	public static final String KEY_NAME = "name";
	/**
	 * The column is named catIds and declared int, while insertRecord puts a String into it;
	 * SQLite integer affinity stores text such as "5" as the integer 5.
	 */
	public static final String KEY_CAT_ID = "catIds";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PICURL = "picUrl";
	public static final String KEY_TIME_STAMP = "timeStamp";
	public static final String KEY_POPULARITY = "popularity";
	public static final String KEY_LEVEL = "level";

	/**
	 * resourceId, name, catIds, timeStamp and popularity are not null; address, price, picUrl and
	 * level may be null.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " + KEY_ID
			+ " int not null, " + KEY_NAME + " text not null, " + KEY_CAT_ID + " int not null, " + KEY_ADDRESS + " text, " + KEY_PRICE + " real, "
			+ KEY_PICURL + " text, " + KEY_LEVEL + " text, " + KEY_TIME_STAMP + " int not null, " + KEY_POPULARITY + " int not null);";

	/***
	 * 在第一次调用getInstance方法时才初始化，并且只new一次
	 * 
	 * @param context
	 * @return
	 */
	public static LocalResourceListDatabase getInstance(Context context) {
		// The first caller's Context is kept; later calls return the existing instance unchanged.
		if (instance == null) {
			synchronized (LocalResourceListDatabase.class) {
				instance = new LocalResourceListDatabase(context);
			}
		}
		return instance;
	}

	/**
	 * Public, so code can also build a separate instance with its own helper beside the shared
	 * one.
	 */
	public LocalResourceListDatabase(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	public long insert(String tableName, ContentValues initialValues) {
		long id = dbHelper.getWritableDatabase().insert(tableName, null, initialValues);
		return id;
	}

	public long insert(ContentValues initialValues) {
		return insert(DATABASE_TABLE, initialValues);
	}

	/**
	 * Inserts the row and then notifies observers, whether or not insert returned -1. The returned
	 * value is the new row id.
	 */
	public long insertRecord(int id, String name, String level, String catId, String address, float price, String picUrl, int timeStamp, int popularity) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LEVEL, level);
		initialValues.put(KEY_CAT_ID, catId);
		initialValues.put(KEY_ADDRESS, address);
		initialValues.put(KEY_PRICE, price);
		initialValues.put(KEY_PICURL, picUrl);
		initialValues.put(KEY_TIME_STAMP, timeStamp);
		initialValues.put(KEY_POPULARITY, popularity);
		long rowId = insert(initialValues);
		mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		return rowId;
	}

	public int bulkInsert(ContentValues[] values) {
		int numValues = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction for the whole array, committed by endTransaction after
		// setTransactionSuccessful.
		db.beginTransaction();
		for (int i = 0; i < numValues; i++) {
			db.insert(DATABASE_TABLE, null, values[i]);
		}
		db.setTransactionSuccessful();// 标识操作成功
		db.endTransaction();// 标识完成事务操作
		mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		// Reports the array length, not the rows actually stored; a failing row is skipped and the
		// loop continues.
		return numValues;
	}

	public Cursor selectAllByPopularity(int catId, boolean ascDesc) {
		return selectAllByPopularity(DATABASE_TABLE, catId, ascDesc);
	}

	/**
	 * ascDesc true sorts most popular first and false least popular first, which is the reverse of
	 * how selectAllByPrice reads the same flag.
	 */
	public Cursor selectAllByPopularity(String tableName, int catId, boolean ascDesc) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (ascDesc) {
			// catId is inlined as a quoted literal, e.g. 3 gives catIds='3'.
			cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_POPULARITY + " desc", null);
		} else {
			cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_POPULARITY + " asc", null);
		}
		return cursor;
	}

	public Cursor selectAllResourceId(String tableName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Distinct resource ids only; an empty result is closed and null is returned.
		Cursor cursor = db.query(true, tableName, new String[] { KEY_ID }, null, null, null, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectAllByPrice(int catId, boolean ascDesc) {
		return selectAllByPrice(DATABASE_TABLE, catId, ascDesc);
	}

	public Cursor selectAllByPrice(String tableName, int catId, boolean ascDesc) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// true orders cheapest first and false dearest first. SQLite sorts null prices as
		// smallest, so they come first in ascending order.
		if (ascDesc) {
			cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_PRICE + " asc", null);
		} else {
			cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_PRICE + " desc", null);
		}
		return cursor;
	}

	public Cursor getRecord(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// id is inlined, e.g. 7 gives resourceId='7'. Only the timeStamp column is returned, with
		// the cursor moved to its first row when one exists.
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[] { KEY_TIME_STAMP }, KEY_ID + "='" + id + "'", null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			cursor = null;
		}
		return cursor;
	}

	public boolean recordExist(int id) {
		// True only when getRecord yields at least one row; the cursor is closed either way.
		Cursor cursor = getRecord(id);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	public int updateRecord(int id, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = { String.valueOf(id) };
		// The id is bound as a string and matched against the integer column. The method returns
		// the rows changed, zero when none match, and sends no notification.
		int result = db.update(DATABASE_TABLE, values, KEY_ID + "=?", args);
		return result;
	}

	public Cursor searchRecord(String name, int sortBy) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// sortBy 0 orders by popularity, most popular first, and 1 orders by price, cheapest
		// first. Any other value runs no query and returns null.
		if (sortBy == 0) {
			// name becomes the substring pattern "%name%" and is bound, so quotes in it are
			// harmless, but % and _ still act as wildcards.
			cursor = db.query(DATABASE_TABLE, null, KEY_NAME + " LIKE ?", new String[] { "%" + name + "%" }, null, null, KEY_POPULARITY + " desc", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) {
					cursor.close();
				}
				// No match gives null, while a non-null result is already on its first row, so
				// callers read without calling moveToFirst.
				cursor = null;
			} else {
				cursor.moveToFirst();
			}
		} else if (sortBy == 1) {
			cursor = db.query(DATABASE_TABLE, null, KEY_NAME + " LIKE ?", new String[] { "%" + name + "%" }, null, null, KEY_PRICE + " asc", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = null;
			} else {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}

	public void deleteAllRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties the table and keeps its schema; observers are not told.
		String sqlDelete = "DELETE  FROM " + DATABASE_TABLE;
		db.execSQL(sqlDelete);
	}

	public void deleteRecord(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// id is written into the statement as a quoted literal, so the logged SQL shows the exact
		// row targeted.
		String sql = "DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_ID + " = '" + id + "';";
		LogUtil.d(TAG, "DELETE A RECORD!!!SQL = " + sql);
		db.execSQL(sql);
	}

	/**
	 * Opens local_resource_db on the first database request and creates or upgrades the table as
	 * the stored version requires.
	 */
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
			// Every upgrade, from any old version, drops the table and rebuilds it empty.
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append(DATABASE_TABLE);
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

}
