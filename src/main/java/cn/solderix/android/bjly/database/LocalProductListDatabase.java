/*
 * Keeps product rows (serial number, name, category, two prices, picture link, timestamp,
 * popularity) in one SQLite table and wraps insert, query, update and delete calls around it.
 * Callers reach the shared object through getInstance. Its DBHelper creates the table when the
 * database file is new and drops and rebuilds it when the stored version is lower, so stored rows
 * do not survive a version bump. Lookups, updates and deletes match rows by serial number, while
 * list queries filter by category. bulkInsert is the only write here that notifies ContentResolver
 * observers of URI.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.solderix.android.bjly.util.LogUtil;

public class LocalProductListDatabase {

	private static final String TAG = "LocalProductListDatabase";

	/**
	 * Content URI passed to notifyChange after bulkInsert, so observers registered on it can
	 * requery.
	 */
	public static String URI = "content://local_product_db/local_product";

	private static LocalProductListDatabase instance;

	private Context mContext;

	private DBHelper dbHelper;

	private static final String DATABASE_NAME = "local_product_db";

	public static final String DATABASE_TABLE = "local_product";
	
	/**
	 * Raising this number makes DBHelper.onUpgrade drop and recreate the table, discarding every
	 * stored product row.
	 */
	private static final int DATABASE_VERSION = 4;

	public static final String KEY_SERIAL_NUMBER = "serialNumber";
	public static final String KEY_NAME = "name";
	public static final String KEY_CAT_ID = "catId";
	public static final String KEY_SALES_PRICE = "salesPrice";
	public static final String KEY_RETAIL_PRICE = "retailPrice";
	public static final String KEY_PIC_URL = "picUrl";
	public static final String KEY_TIME_STAMP = "timeStamp";
	public static final String KEY_POPULARITY = "popularity";

	/**
	 * salesPrice and picUrl may be null and every other column is not null, so
	 * SQLiteDatabase.insert returns -1 for a row that leaves one of them out.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
			+ KEY_SERIAL_NUMBER + " text not null, " + KEY_NAME + " text not null, " + KEY_CAT_ID + " int not null, " + KEY_SALES_PRICE
			+ " real, " + KEY_RETAIL_PRICE + " real not null, " + KEY_PIC_URL + " text, " + KEY_TIME_STAMP + " int not null, " + KEY_POPULARITY
			+ " int not null);";

	/**
	 * 在第一次调用getInstance方法时才初始化，并且只new一次 ，instance只会有一个实例
	 * 
	 * @param context
	 * @return
	 */
	public static LocalProductListDatabase getInstance(Context context) {
		// The Context from the first call is the one kept; later calls return the existing
		// instance and ignore their argument.
		if (instance == null) {
			synchronized (LocalProductListDatabase.class) {
				instance = new LocalProductListDatabase(context);
			}
		}
		return instance;
	}

	private LocalProductListDatabase(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	public long insert(String tableName, ContentValues initialValues) {
		// Returns the new row id, or -1 when the insert fails, for example on a missing not-null
		// column.
		long id = dbHelper.getWritableDatabase().insert(tableName, null, initialValues);
		return id;
	}

	public long insert(ContentValues initialValues) {
		return insert(DATABASE_TABLE, initialValues);
	}

	/**
	 * Each argument goes into the column of the same meaning, with both prices stored as reals.
	 * Unlike bulkInsert, this path does not notify observers.
	 */
	public long insertRecord(String serialNumber, String name, int catId, float salesPrice, float retailPrice, String picUrl, int timeStamp, int popularity) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SERIAL_NUMBER, serialNumber);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_CAT_ID, catId);
		initialValues.put(KEY_SALES_PRICE, salesPrice);
		initialValues.put(KEY_RETAIL_PRICE, retailPrice);
		initialValues.put(KEY_PIC_URL, picUrl);
		initialValues.put(KEY_TIME_STAMP, timeStamp);
		initialValues.put(KEY_POPULARITY, popularity);
		return insert(initialValues);
	}

	public int bulkInsert(ContentValues[] values) {
		int numValues = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A single transaction wraps all the inserts, so they commit together when endTransaction
		// runs after setTransactionSuccessful.
		db.beginTransaction();
		for (int i = 0; i < numValues; i++) {
			db.insert(DATABASE_TABLE, null, values[i]);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Notifies after endTransaction, so observers that requery see the committed rows.
		mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		// Returns the array length, not the count of rows stored: a row that fails gets -1 from
		// insert and the loop carries on. An empty array commits nothing, still notifies and
		// returns 0.
		return numValues;
	}

	public Cursor selectAllByPopularity(int catId) {
		return selectAllByPopularity(DATABASE_TABLE, catId);
	}

	public Cursor selectAllByPopularity(String tableName, int catId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Distinct rows of one category, most popular first. catId is written into the clause as a
		// quoted literal, so catId 12 gives catId='12'.
		Cursor cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_POPULARITY + " desc", null);
		return cursor;
	}

	public Cursor selectAllByPrice(String tableName, int catId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same category filter, ordered by retail price from cheapest up.
		Cursor cursor = db.query(true, DATABASE_TABLE, null, KEY_CAT_ID + "='" + catId + "'", null, null, null, KEY_RETAIL_PRICE + " asc", null);
		return cursor;
	}

	public Cursor selectAllSerialName(String tableName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Distinct serial numbers only. An empty result is closed and replaced by null, so callers
		// test for null rather than for count zero.
		Cursor cursor = db.query(true, tableName, new String[] { KEY_SERIAL_NUMBER }, null, null, null, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	public Cursor getRecord(String serialNumber) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Fetches only the timeStamp column and moves to the first row. With no match the cursor
		// stays empty, and callers check getCount before reading it.
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[] { KEY_TIME_STAMP }, KEY_SERIAL_NUMBER + "=?",
				new String[] { String.valueOf(serialNumber) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			cursor = null;
		}
		return cursor;
	}

	public boolean recordExist(String serialNumber) {
		// Counts as existing when getRecord finds at least one row. The cursor is closed on both
		// paths.
		Cursor cursor = getRecord(serialNumber);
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

	public int updateRecord(String serialNumber, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = { String.valueOf(serialNumber) };
		// Returns the number of rows changed, which is zero when no row has this serial number;
		// observers are not notified.
		int result = db.update(DATABASE_TABLE, values, KEY_SERIAL_NUMBER + "=?", args);
		return result;
	}

	public Cursor serchRecord(String name, int catId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Bound pattern: name "tea" becomes "%tea%", so any name containing it matches, and % or _
		// inside name also act as wildcards. No match gives null instead of a cursor.
		Cursor cursor = db.query(DATABASE_TABLE, null, KEY_NAME + " LIKE ? AND " + KEY_CAT_ID + "='" + catId + "'", new String[] { "%" + name + "%" },
				null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}
	
	public void deleteAllRecord(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row but keeps the table; no notification is sent.
		String sqlDelete = "DELETE  FROM "+DATABASE_TABLE;
		db.execSQL(sqlDelete);
	}

	public void deleteRecord(String sn) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The serial number is bound to the placeholder, so the log shows ? rather than the value.
		String sql = "DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_SERIAL_NUMBER + " = ?;";
		LogUtil.d(TAG, "DELETE A RECORD!!!SQL = " + sql);
		db.execSQL(sql, new Object[] { String.valueOf(sn) });
	}

	/**
	 * Opens local_product_db on the first getReadableDatabase or getWritableDatabase call and runs
	 * onCreate or onUpgrade as the stored version requires.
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
			// Ignores oldVersion: every upgrade drops the table and recreates it empty through
			// onCreate.
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append(DATABASE_TABLE);
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

}
