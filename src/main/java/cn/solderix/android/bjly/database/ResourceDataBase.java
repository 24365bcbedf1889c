/*
 * Stores tourist resource rows (id, category, address, price, picture URL, time stamp, popularity)
 * in a resource table inside the same iyoubeijing_db file as the product table. It offers selects
 * sorted by popularity or price and a keyword search. Single inserts notify observers of URI only
 * on success, bulk inserts always notify, and updates and deletes never do. searchRecord and
 * selectAllResourceId turn an empty result into null, while the sorted selects return cursors that
 * may be empty, so callers must handle both.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.solderix.android.bjly.util.LogUtil;

public class ResourceDataBase {
	private static final String TAG = "ResourceDataBase";

	public static final String KEY_CAT_ID = "catIds";
	public static final String KEY_ID = "resourceId";
	public static final String KEY_NAME = "name";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PICURL = "picUrl";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_TIME_STAMP = "timeStamp";
	public static final String KEY_POPULARITY = "popularity";

	public static String URI = "content://iyoubeijing_db/resource";
	
	private Context mContext;

	private DBHelper dbHelper;

	private static ResourceDataBase instance;

	private static final String DATABASE_CREATE = "create table if not exists " + "resource"
			+ " (_id integer primary key autoincrement, " 
			+ "resourceId int not null, "
			+ "name text not null, "
			+ "catIds int not null, "
			+ "address text, "
			+ "price real, "
			+ "picUrl text, "
			+ "timeStamp int not null, "
			+ "popularity int not null);";

	/**
	 * The Context of the call that creates the instance is kept. The constructor is public, so
	 * code can also build separate instances, each with its own helper on the same file.
	 */
	public static ResourceDataBase getInstance(Context context) {
		if (instance == null) {
			synchronized (ResourceDataBase.class) {
				instance = new ResourceDataBase(context);
			}
		}
		return instance;
	}

	public ResourceDataBase(Context mContext) {
		this.mContext = mContext;
		this.dbHelper = new DBHelper(mContext);
	}

	public long insert(String table, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, cv);
		return id;
	}

	public long insert(ContentValues cv) {
		return insert("resource", cv);
	}

	/** 按条插入 */
	public long insertRecord(int resourceId, String name, String catIds,
			String address, float price, String picUrl, int timeStamp,
			int popularity) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID, resourceId);
		cv.put(KEY_NAME, name);
		cv.put(KEY_CAT_ID, catIds);
		cv.put(KEY_ADDRESS, address);
		cv.put(KEY_PRICE, price);
		cv.put(KEY_PICURL, picUrl);
		cv.put(KEY_TIME_STAMP, timeStamp);
		cv.put(KEY_POPULARITY, popularity);
		// Observers are notified after the insert runs, and only if it succeeds.
		long id = insert(cv);
		if (id != -1) {
			mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		}

		return id;
	}

	/** 批量插入 */
	public int bulkInsert(ContentValues[] values) {
		int numValues = values.length;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		for (int i = 0; i < numValues; i++) {
			db.insert("resource", null, values[i]);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
		return numValues;
	}

	public Cursor selectAllByPopularity(int catId, boolean isDesc) {
		return selectAllByPopularity("resource", catId, isDesc);
	}

	/** 按照人气插出数据 */
	public Cursor selectAllByPopularity(String table, int catId, boolean isDesc) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		if (isDesc) {
			cursor = db.query(true, table, null, KEY_CAT_ID + "=" + "'" + catId + "'", null, null,
					null, KEY_POPULARITY + " desc", null);
		} else {
			cursor = db.query(true, table, null, KEY_CAT_ID + "=" + "'" + catId + "'", null, null,
					null, KEY_POPULARITY + " asc", null);
		}
		return cursor;
	}

	/**
	 * Returns the distinct resourceId values of the given table, or null when there are none.
	 */
	public Cursor selectAllResourceId(String table) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(true, table, new String[] { KEY_ID },
				null, null, null, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	// 按价格排序
	public Cursor selectAllByPrice(int catId, boolean isAsc) {
		return selectAllByPrice("resource", catId, isAsc);
	}

	/**
	 * NULL prices sort first when ascending and last when descending, because SQLite orders NULL
	 * below every value.
	 */
	public Cursor selectAllByPrice(String table, int catId, boolean isAsc) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		if (isAsc) {
			cursor = db.query(true, "resource", null, KEY_CAT_ID + "=" + "'" + catId + "'",
					null, null, null, KEY_PRICE + " asc", null);
		} else {
			cursor = db.query(true, "resource", null, KEY_CAT_ID + "=" + "'" + catId + "'",
					null, null, null, KEY_PRICE + " desc", null);
		}
		return cursor;
	}

	public Cursor getRecord(int resourceId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads only timeStamp for resourceId, with the cursor on the first row. An unknown id
		// gives an empty cursor, which recordExist closes and reports as false.
		Cursor cursor = db.query(true, "resource", new String[] { KEY_TIME_STAMP },
				KEY_ID + "=" + "'" + resourceId + "'", null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			cursor = null;
		}
		return cursor;
	}

	public boolean recordExist(int resourceId) {
		Cursor cursor = getRecord(resourceId);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * resourceId is bound as text, for example "42", and the int column's affinity makes it match
	 * 42. Returns the number of rows changed, or 0 if none matched.
	 */
	public int updateRecord(int resourceId, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = { String.valueOf(resourceId) };

		int result = db.update("resource", cv, KEY_ID + "=?", args);
		return result;
	}

	// 景点的搜索操作 0是人气排序 1是价格升序排序
	public Cursor searchRecord(String keyword, int sortBy) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		if (sortBy == 0) {
			// The keyword is bound as %keyword%, so "park" matches "Olympic Park" regardless of
			// ASCII case, and a % or _ inside it acts as a wildcard.
			cursor = db.query("resource", null, KEY_NAME + " LIKE ?",
					new String[] { "%" + keyword + "%" }, null, null, KEY_POPULARITY
					+ " desc", null);
		} else if (sortBy == 1) {
			cursor = db.query("resource", null, KEY_NAME + " LIKE ?",
					new String[] { "%" + keyword + "%" }, null, null, KEY_PRICE + " asc",
					null);
		}

		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		} else {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/** 全部删除 */
	public void deleteAllRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlDelete = "DELETE  FROM resource";
		db.execSQL(sqlDelete);
	}

	/** 删除单条记录 */
	public void deleteRecord(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The id is concatenated in quotes and matched numerically through the column affinity.
		// The full statement is logged before it runs.
		String sql = "DELETE FROM resource WHERE resourceId = " + "'" + id
				+ "';";
		LogUtil.d(TAG, "DELETE A RECORD!!!SQL = " + sql);

		db.execSQL(sql);
	}

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			// This uses the same file name and version as ProductDatabase's helper. onCreate runs
			// only when that file is first created, so onOpen creates the table when that helper
			// made the file.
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
		 * Drops only the resource table and leaves the product table in the shared file alone.
		 * This runs only if the version passed above is raised above 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append("resource");
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}
}
