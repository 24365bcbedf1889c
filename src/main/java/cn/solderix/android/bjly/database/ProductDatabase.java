/*
 * Stores product rows (serial number, category, prices, picture URL, time stamp, popularity) in a
 * product table and offers inserts, lookups, keyword search and deletes over it. The helper shares
 * the file iyoubeijing_db and version 1 with the resource helper, so each helper creates its own
 * table on open if it is missing. Each upgrade drops only that helper's own table. Only bulkInsert
 * notifies observers of URI; single inserts, updates and deletes do not.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.solderix.android.bjly.util.LogUtil;

/**
 * 物品数据库 增删改查
 * 
 */
public class ProductDatabase {

	private static final String TAG = "ProductDatabase";

	/** 物品的唯一识别号SerialNumber */
	public static final String KEY_SERIAL_NUMBER = "serialNumber";
	public static final String KEY_NAME = "name";
	/** 品类ID */
	public static final String KEY_CAT_ID = "catId";
	/** 价格 */
	public static final String KEY_RETAIL_PRICE = "retailPrice";
	/** 折扣价 */
	public static final String KEY_SALES_PRICE = "salesPrice";

	public static final String KEY_PIC_URL = "picUrl";
	/** 时间戳 */
	public static final String KEY_TIME_STAMP = "timeStamp";
	public static final String KEY_POPULARITY = "popularity";

	public static String URI = "content://iyoubeijing_db/product";

	private static final String DATABASE_CREATE = "create table if not exists " + "product"
			+ " (_id integer primary key autoincrement, " + "serialNumber text not null, " + "name text not null, "
			+ "catId int not null, " + "salesPrice real, " + "retailPrice real not null, " + "picUrl text, "
			+ "timeStamp int not null, " + "popularity int not null);";

	private Context mContext;
	private DBHelper dbHelper;

	private static ProductDatabase instance;

	/**
	 * The Context of the call that builds the instance is kept for every later call.
	 */
	public static ProductDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (ProductDatabase.class) {
				instance = new ProductDatabase(context);
			}
		}
		return instance;
	}

	private ProductDatabase(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	/**
	 * Returns the new row id, or -1 on failure, because SQLiteDatabase.insert reports failure that
	 * way instead of throwing.
	 */
	public long insert(String table, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, cv);
		return id;
	}

	public long insert(ContentValues cv) {
		return insert("product", cv);
	}

	public long insertRecord(String serialNumber, String name, int catId, float salesPrice, float retailPrice,
			String picUrl, int timeStamp, int popularity) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_SERIAL_NUMBER, serialNumber);
		cv.put(KEY_NAME, name);
		cv.put(KEY_CAT_ID, catId);
		cv.put(KEY_SALES_PRICE, salesPrice);
		cv.put(KEY_RETAIL_PRICE, retailPrice);
		cv.put(KEY_PIC_URL, picUrl);
		cv.put(KEY_TIME_STAMP, timeStamp);
		cv.put(KEY_POPULARITY, popularity);
		return insert(cv);
	}

	/** 批量插入 */
	public int bulkInsert(ContentValues[] values) {
		int numValues = values.length;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		for (int i = 0; i < numValues; i++) {
			db.insert("product", null, values[i]);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		return numValues;

	}

	/**
	 * 按照人气插出数据
	 * 
	 * @return 数据
	 */
	public Cursor selectAllByPopularity(int catId) {
		return selectAllByPopularity("product", catId);
	}

	public Cursor selectAllByPopularity(String table, int catId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// catId is quoted, but the column has integer affinity, so SQLite converts '5' to 5 before
		// comparing. Rows come back most popular first.
		Cursor cursor = db.query(true, "product", null, KEY_CAT_ID + "=" + "'" + catId + "'", null, null, null,
				KEY_POPULARITY + " desc", null);
		if (cursor == null) {
			cursor = null;
		}
		return cursor;
	}

	public Cursor getRecord(String serialNumber) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads only timeStamp for the serial number, with the cursor on the first row. An unknown
		// serial number gives an empty cursor.
		Cursor cursor = db.query(true, "product", new String[] { KEY_TIME_STAMP },
				KEY_SERIAL_NUMBER + "=?", new String[] { String.valueOf(serialNumber) }, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			cursor = null;
		}
		return cursor;
	}

	public boolean recordExist(String serialNumber) {
		Cursor cursor = getRecord(serialNumber);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	public int updateRecord(String serialNumber, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = { String.valueOf(serialNumber) };

		// Returns the number of rows changed, which is 0 when no row has that serial number.
		int result = db.update("product", cv, KEY_SERIAL_NUMBER + "=?", args);
		return result;
	}

	public Cursor serchRecord(String keyword, int catId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The keyword is bound as %keyword%, so "tea" matches "Green Tea" because SQLite LIKE
		// ignores ASCII case. A % or _ in the keyword acts as a wildcard.
		Cursor cursor = db.query("product", null, KEY_NAME + " LIKE ?" + " AND " + KEY_CAT_ID
				+ "=" + "'" + catId + "'", new String[] { "%" + keyword + "%" }, null, null, null);

		// An empty result is closed and replaced by null, so callers must null-check the cursor.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	/** 全部删除 */
	public void deleteAllRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlDelete = "DELETE  FROM product";
		db.execSQL(sqlDelete);
	}

	/** 删除单条记录 */
	public void deleteRecord(String sn) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM product WHERE serialNumber = ?;";
		LogUtil.d(TAG, "DELETE A RECORD!!!SQL = " + sql);

		// The serial number is bound as a parameter, and every row carrying it is removed.
		db.execSQL(sql, new Object[] { String.valueOf(sn) });
	}

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, "iyoubeijing_db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// 文件可能由共用它的另一个帮助类先建好，此时本表尚不存在
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Drops only the product table. Because both helpers pass version 1, this runs only if
		 * that number is raised.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append("product");
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

}
