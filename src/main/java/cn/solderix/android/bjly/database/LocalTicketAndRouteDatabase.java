/*
 * Keeps a local SQLite table of ticket and route orders, keyed by a category code and an order id,
 * behind one shared instance. Writes go through the lazily opened helper and then notify observers
 * of the uri field so that cursors tied to it can reload. Reads return cursors that the caller
 * must close. The helper drops and recreates the table on upgrade, and update() forces that path,
 * so that call erases every stored row.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 用于记录本地的门票预订记录
 * 
 */
public class LocalTicketAndRouteDatabase {

	@SuppressWarnings("unused")
	private static final String TAG = "LocalTicketAndRouteDatabase";

	private static final boolean DEBUG = true;

	public static final int CATEGORY_TICKET_ROUTE = 0;

	/**
	 * This is the URI passed to notifyChange after inserts and deletes. It is public and not
	 * final, so reassigning it redirects later notifications.
	 */
	public static String uri = "content://local_ticket_route_db/ticket_route";

	public static final String KEY_CATEGORY = "category";

	public static final String KEY_ORDERID = "orderID";

	public static final String KEY_NAME = "name";

	public static final String KEY_PHONE = "phone";

	public static final String KEY_COUNT = "count";

	public static final String KEY_TIME = "time";

	public static final String KEY_UNITPRICE = "unitPrice";

	public static final String KEY_TOTAL = "total";

	private static final String DATABASE_NAME = "local_ticket_route_db";

	private static final String DATABASE_TABLE = "ticket_route";

	private static final int DATABASE_VERSION = 1;

	/**
	 * orderID has no unique constraint, so the same order can be stored twice and the lookups
	 * below may return several rows.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, "
			+ "category int, "
			+ "orderID long not null, "
			+ "name text not null, "
			+ "unitPrice float, "
			+ "phone text, "
			+ "count int, "
			+ "time text, "
			+ "total float);";

	private final Context context;

	private DatabaseHelper DBHelper;

	private static LocalTicketAndRouteDatabase instance;

	private static final Object lock = new Object();

	/**
	 * The lock makes concurrent first calls build a single instance. The Context of that first
	 * call is kept, and contexts passed later are ignored.
	 */
	public static LocalTicketAndRouteDatabase getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new LocalTicketAndRouteDatabase(context);
			}
		}
		return instance;
	}

	private LocalTicketAndRouteDatabase(Context ctx) {
		context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Returns this without opening anything, because the helper opens the file on the first read
	 * or write.
	 */
	public LocalTicketAndRouteDatabase open() throws SQLException {
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Passes versions 0 and 0 straight to onUpgrade, which drops and recreates the table and sends
	 * no change notification.
	 */
	public void update() {
		DBHelper.onUpgrade(DBHelper.getWritableDatabase(), 0, 0);
	}

	/**
	 * Returns all columns for category cat, ordered by the text column time, so the order is
	 * lexical: "9:00" sorts after "10:00" because '9' > '1'.
	 */
	public Cursor select(int cat) {
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		Cursor cursor = db.query(DATABASE_TABLE, null, KEY_CATEGORY + "=" + cat,
				null, null, null, KEY_TIME);
		return cursor;
	}

	public long insertRecord(int category, long orderId, String name,
			String recipientPhone, float unitPrice, int count, float total,
			String time) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY, category);
		initialValues.put(KEY_ORDERID, orderId);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_PHONE, recipientPhone);
		initialValues.put(KEY_UNITPRICE, unitPrice);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_TOTAL, total);
		initialValues.put(KEY_TIME, time);

		// Observers of uri are notified after the insert, even when it fails. The caller gets
		// the new row id, or -1 on failure.
		long rowId = DBHelper.getReadableDatabase().insert(DATABASE_TABLE, null,
				initialValues);
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return rowId;
	}

	public Cursor getRecord(long orderId) throws SQLException {
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Runs a distinct query over every column except _id. moveToFirst places the cursor on the
		// first match, and when nothing matches the cursor is empty, so callers must check
		// getCount before reading.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_CATEGORY, KEY_ORDERID, KEY_NAME, KEY_PHONE, KEY_TIME, KEY_UNITPRICE,
				KEY_COUNT, KEY_TOTAL }, KEY_ORDERID + "=" + orderId, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}

	public Cursor getRecord(int category, long orderId) throws SQLException {
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Matches on both order id and category, the same pair that deleteRecord and recordExist
		// use.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_CATEGORY, KEY_ORDERID, KEY_NAME, KEY_PHONE, KEY_TIME, KEY_UNITPRICE,
				KEY_COUNT, KEY_TOTAL }, KEY_ORDERID + "=" + orderId + " and "
				+ KEY_CATEGORY + "=" + category, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}

	public boolean recordExist(int category, long remoteID) {
		Cursor mCursor = getRecord(category, remoteID);
		try {
			if (mCursor != null && mCursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	public boolean deleteRecord(int category, long orderID) {
		ContentValues newDownLoadValues = new ContentValues();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Returns true only if at least one row matched, but observers are notified even when
		// nothing was deleted.
		boolean deleted = db.delete(DATABASE_TABLE, KEY_ORDERID + "=" + orderID + " and "
				+ KEY_CATEGORY + "=" + category, null) > 0;
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return deleted;
	}

	public boolean clearCategory(int category) {
		ContentValues newDownLoadValues = new ContentValues();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Returns false when the category had no rows, and still notifies observers.
		boolean deleted = db.delete(DATABASE_TABLE, KEY_CATEGORY + "=" + category, null) > 0;
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return deleted;
	}

	/**
	 * Unlike the delete methods, this sends no change notification, so observers keep their old
	 * data until they query again.
	 */
	public void clearTable() {
		String SQL = "DELETE FROM ticket_route;";
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		db.execSQL(SQL);
	}

}
