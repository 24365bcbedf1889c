/*
 * Stores the shopping cart in its own SQLite table: product serial number, name, category, cart
 * id, price, stock, quantity, a goTime text and isTrue and isSelected flags. Callers use
 * getInstance for the shared object or the public constructor. DBHelper creates the table for a
 * new file and drops it on a version bump, emptying the cart. Every write except the two plain
 * insert overloads notifies observers of uri so cart views can requery. Selection lives in
 * isSelected: the update*Checked methods write it and selectSelectedProduct reads rows holding 1.
 */
package cn.solderix.android.bjly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class LocalShoppingcartDatabase {

	/**
	 * URI passed to notifyChange after each cart change made through the notifying methods.
	 */
	public static String uri = "content://local_shoppingcart_db/local_shoppingcart";

	private static LocalShoppingcartDatabase instance;

	private Context mContext;

	private static final String TAG = "LocalShoppingcartDatabase";

	private static final String DATABASE_NAME = "local_shoppingcart_db";

	private static final String DATABASE_TABLE = "local_shoppingcart";
	/**
	 * Raising it makes onUpgrade drop the cart table, so every stored cart line is lost.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String KEY_PRODUCT_SN = "productSn";
	private static final String KEY_PRODUCT_NAME = "productName";
	private static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_ID_IN_CART = "idInCart";
	private static final String KEY_RETAIL_PRICE = "retailPrice";
	private static final String KEY_STOCK_NUMBER = "stockNumber";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_GO_TIME = "goTime";
	private static final String KEY_IS_TRUE = "isTrue";
	/**
	 * A value of 1 marks a chosen row; selectSelectedProduct returns only rows holding 1.
	 */
	private static final String KEY_IS_SELECTED = "isSelected";

	/**
	 * goTime and isTrue may be null; every other column is not null, so leaving one out makes
	 * insert return -1.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " + KEY_PRODUCT_SN
			+ " text not null, " + KEY_PRODUCT_NAME + " text not null, " + KEY_CATEGORY_ID + " int not null, " + KEY_ID_IN_CART + " int not null, "
			+ KEY_RETAIL_PRICE + " real not null, " + KEY_STOCK_NUMBER + " int not null, " + KEY_NUMBER + " int not null, " + KEY_GO_TIME + " text, "
			+ KEY_IS_TRUE + " int, " + KEY_IS_SELECTED + " int not null);";

	private DBHelper dbHelper;

	/**
	 * Public, so an instance built here has its own helper beside the one getInstance shares.
	 */
	public LocalShoppingcartDatabase(Context context) {
		mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	/**
	 * 在第一次调用getInstance方法时才初始化，并且只new一次 ，instance只会有一个
	 * 
	 * @param context
	 * @return
	 */
	public static LocalShoppingcartDatabase getInstance(Context context) {
		// Keeps the Context of the first call; later calls ignore their argument.
		if (instance == null) {
			synchronized (LocalShoppingcartDatabase.class) {
				instance = new LocalShoppingcartDatabase(context);
			}
		}
		return instance;
	}

	public long insert(String tableName, ContentValues initialValues) {
		long id = dbHelper.getWritableDatabase().insert(tableName, null, initialValues);
		return id;
	}

	public long insert(ContentValues initialValues) {
		return insert(DATABASE_TABLE, initialValues);
	}

	/**
	 * Performs no uniqueness check: inserting the same productSn twice leaves two rows, and later
	 * updates and deletes by productSn hit both.
	 */
	public long insertRecord(String productSn, String productName, int cateId, int idInCart, float retailPrice, int stockNum, int number,
			String goTime, int isTrue, int isSelected) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PRODUCT_SN, productSn);
		initialValues.put(KEY_PRODUCT_NAME, productName);
		initialValues.put(KEY_CATEGORY_ID, cateId);
		initialValues.put(KEY_ID_IN_CART, idInCart);
		initialValues.put(KEY_RETAIL_PRICE, retailPrice);
		initialValues.put(KEY_STOCK_NUMBER, stockNum);
		initialValues.put(KEY_NUMBER, number);
		initialValues.put(KEY_GO_TIME, goTime);
		initialValues.put(KEY_IS_TRUE, isTrue);
		initialValues.put(KEY_IS_SELECTED, isSelected);
		long result = insert(initialValues);
		// Notifies after the insert whatever its result, including -1.
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
		return result;
	}

	public Cursor selectAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Distinct full rows; an empty cart yields null, not an empty cursor.
		Cursor cursor = db.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectSelectedProduct() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Filters on isSelected='1', which integer affinity compares as 1.
		Cursor cursor = db.query(true, DATABASE_TABLE, null, KEY_IS_SELECTED + "='" + 1 + "'", null, null, null, null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return cursor;
	}

	public Cursor getRecord(String productSn) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// All columns for this productSn, positioned on the first row; with no match the cursor is
		// empty and moveToFirst has no row to land on.
		Cursor cursor = db.query(true, DATABASE_TABLE, null, KEY_PRODUCT_SN + "=?", new String[] { String.valueOf(productSn) }, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		} else {
			cursor = null;
		}
		return cursor;
	}

	public boolean recordExist(String productSn) {
		// Exists when getRecord returns at least one row; the cursor is closed on both paths.
		Cursor cursor = getRecord(productSn);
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

	/**
	 * Counts by loading every row through selectAll. The null that selectAll returns for an empty
	 * cart maps to 0.
	 */
	public int getRecordCount() {
		Cursor cursor = selectAll();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * Overwrites every column, productSn included, on each row whose productSn matches. It returns
	 * the rows changed, 0 if none, and notifies either way.
	 */
	public int updateRecord(String productSn, String productName, int cateId, int idInCart, float retailPrice, int stockNum, int number, String goTime,
			int isTrue, int isSelected) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PRODUCT_SN, productSn);
		initialValues.put(KEY_PRODUCT_NAME, productName);
		initialValues.put(KEY_CATEGORY_ID, cateId);
		initialValues.put(KEY_ID_IN_CART, idInCart);
		initialValues.put(KEY_RETAIL_PRICE, retailPrice);
		initialValues.put(KEY_STOCK_NUMBER, stockNum);
		initialValues.put(KEY_NUMBER, number);
		initialValues.put(KEY_GO_TIME, goTime);
		initialValues.put(KEY_IS_TRUE, isTrue);
		initialValues.put(KEY_IS_SELECTED, isSelected);
		String[] args = { String.valueOf(productSn) };
		int result = db.update(DATABASE_TABLE, initialValues, KEY_PRODUCT_SN + "=?", args);
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
		return result;
	}

	public void updateProductNumber(String productSn, int number) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// number is inlined as a quoted literal, e.g. 3 gives number = '3', stored as integer 3;
		// productSn is bound to the placeholder.
		String sql = "UPDATE " + DATABASE_TABLE + " SET " + KEY_NUMBER + " = '" + number + "' WHERE " + KEY_PRODUCT_SN + " =?;";
		db.execSQL(sql, new Object[] { String.valueOf(productSn) });
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	public void updateOneProductChecked(String productSn, int isCheck) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Sets one product's isSelected, with 1 meaning chosen; the value is inlined and productSn
		// is bound.
		String sql = "UPDATE " + DATABASE_TABLE + " SET " + KEY_IS_SELECTED + " = '" + isCheck + "' WHERE " + KEY_PRODUCT_SN + " =?;";
		db.execSQL(sql, new Object[] { String.valueOf(productSn) });
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	public void updateAllProductChecked(int isCheck) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With no WHERE clause every row changes: 1 selects the whole cart and 0 clears all
		// selections.
		String sql = "UPDATE " + DATABASE_TABLE + " SET " + KEY_IS_SELECTED + " = '" + isCheck + "';";
		db.execSQL(sql);
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	public void deleteRecord(String productSn) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row with this productSn, duplicates included, then notifies.
		String sql = "DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_PRODUCT_SN + " = ?;";
		Log.d(TAG, "DELETE A RECORD!!!SQL = " + sql);
		db.execSQL(sql, new Object[] { String.valueOf(productSn) });
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties the cart but keeps the table, then notifies observers so views show the empty
		// cart.
		String sql = "DELETE FROM " + DATABASE_TABLE + ";";
		Log.d(TAG, "DELETE ALL RECORD!!!SQL = " + sql);
		db.execSQL(sql);
		mContext.getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	/**
	 * Opens local_shoppingcart_db on first use and runs onCreate or onUpgrade as the stored
	 * version requires.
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
			// Any upgrade drops and recreates the table regardless of oldVersion, so cart contents
			// do not survive it.
			StringBuffer droptable = new StringBuffer();
			droptable.append("drop table if exists ").append(DATABASE_TABLE);
			db.execSQL(droptable.toString());
			onCreate(db);
		}
	}

}
