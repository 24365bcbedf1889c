/*
 * Stores favourite tickets, scenic spots and routes in a local SQLite table through one
 * process-wide instance. getInstance creates that instance once under a lock. Its DatabaseHelper
 * opens or creates the database lazily, on the first getReadableDatabase or getWritableDatabase
 * call. Inserts, deletes, clearCategory and icon updates each notify observers of the URI held in
 * uri, so screens listing favourites can requery. The query methods return open cursors that the
 * caller must close; recordExist closes its own.
 */
package cn.solderix.android.bjly.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * SQLite Database Helper class
 */
public class FavoriteAdapter {

  
  /**
   * Used only as the URI passed to notifyChange after writes.
   */
  public static String uri="content://favoritedb/favorite";
	
  // DEBUG
  private static final boolean DEBUG = true;
  private static final String TAG = "FavoriteAdapter";
  
  // CATEGORIES
  public static final int CATEGORY_TICKET=0;
  public static final int CATEGORY_SCENIC=1;
  public static final int CATEGORY_ROUTE=2;
  
  // THE DATABASE VARIABLES 
  public static final String KEY_REMOTEID = "remoteID";
  public static final String KEY_TITLE = "title";
  public static final String KEY_MARKETPRICE = "marketPrice";
  public static final String KEY_SHOPPRICE = "shopPrice";
  public static final String KEY_ICON = "icon";
  public static final String KEY_ICONURL = "iconURL";
  public static final String KEY_TIMESTAMP = "timeStamp";
  public static final String KEY_CATEGORY = "category";
  
  // SQLITE DATABASE VARIABLES
  private static final String DATABASE_NAME = "favoritedb";
  private static final String DATABASE_TABLE = "favorite";
  private static final int DATABASE_VERSION = 1;
  
  // DATABASE OBJECT
  private final Context context;
  private DatabaseHelper DBHelper;
  
  // SINGLETON OBJECT LOCK
  private static final Object lock = new Object();
  
  // SINGLETON OBJECT
  private static FavoriteAdapter instance;
  
  /**
   * Get an instance of this class. If it's not already initialised then a new
   * instance is created
   * 
   * @param context
   *          The context
   * @return The instance of this class
   */
  public static FavoriteAdapter getInstance(Context context) {
    // The lock makes concurrent first calls build a single instance. The context passed on that
    // first call is the one kept for as long as the instance lives.
    synchronized (lock) {
      if (instance == null) {
        instance = new FavoriteAdapter(context);
      }
    }
    return instance;
  }

	/**
	 * _id is the SQLite row key. remoteID and title are required, the icon is stored as raw bytes,
	 * and timeStamp sets the order of results in select.
	 */
	private static final String DATABASE_CREATE =
		"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
		+ KEY_CATEGORY + " int, "
		+ KEY_REMOTEID + " integer not null, " 
		+ KEY_TITLE + " text not null, "
		+ KEY_SHOPPRICE + " text, "
		+ KEY_MARKETPRICE + " text, "
		+ KEY_ICON + " blob, "
		+ KEY_ICONURL + " text, "
		+ KEY_TIMESTAMP + " long"
		+ ");";
	 	
	
	// HELPER CLASSES
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);  
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Do not upgrade; destroy all previous data.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Recreating the table through onCreate leaves it empty, with the current schema.
			onCreate(db);
		}    
	}    

	//---creates the database helper---
	private FavoriteAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
    
	public FavoriteAdapter open() throws SQLException
	{
		// Returns this without opening anything; each method opens the database on demand.
		return this;
	}
    
	//---closes the database---	
	public void close()
	{
		DBHelper.close();
	}
	

	// drops and recreates the table
	public void update(){
		// Reuses onUpgrade with dummy version numbers to drop and recreate the table, erasing
		// every row in every category.
		DBHelper.onUpgrade(DBHelper.getWritableDatabase(), 0, 0);
	}

	public Cursor select(int cat)
	{		
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Sorted ascending by timeStamp, so the oldest favourite comes first.
		Cursor cursor = db.query(DATABASE_TABLE, null, KEY_CATEGORY + "=" + cat , null, null, null, KEY_TIMESTAMP);
		return cursor;
	}

	//---insert a contact into the database---
	public long insertRecord(int category, long remoteId, String title,String marketPrice,String shopPrice,String iconURL,ByteArrayOutputStream is,long timeStamp)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REMOTEID,remoteId);
		initialValues.put(KEY_TITLE,title);
		initialValues.put(KEY_MARKETPRICE,marketPrice);
		initialValues.put(KEY_SHOPPRICE, shopPrice);
		// Without a stream, the icon column gets an empty string rather than null.
		if(is!=null)
			initialValues.put(KEY_ICON, is.toByteArray());
		else
			initialValues.put(KEY_ICON, "");
		initialValues.put(KEY_ICONURL, iconURL);
		initialValues.put(KEY_TIMESTAMP, timeStamp);
		initialValues.put(KEY_CATEGORY, category);
		
		// insert returns the new row id, or -1 if SQLite rejects the row, for example a null title
		// against the not-null column.
		long rowId = DBHelper.getReadableDatabase().insert(DATABASE_TABLE, null, initialValues);
		// Observers are notified even when the insert fails.
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return rowId;
	}

	//---retrieves a particular record---
	public Cursor getRecord(long remoteId) throws SQLException
	{
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		
		// Distinct query on remote id alone, so it can match rows from several categories. The
		// cursor is moved to its first row; check getCount before reading from it.
		Cursor mCursor =
				db.query(true, DATABASE_TABLE, new String[] {
						KEY_REMOTEID,
						KEY_TITLE, KEY_CATEGORY, KEY_ICONURL,
						KEY_TIMESTAMP
								}, 
						KEY_REMOTEID + "=" + remoteId, 
						null,
						null, 
						null, 
						null, 
						null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		
		} else {
			mCursor=null;
		}
		
		return mCursor;
	}
	
	//---retrieves a particular record---
	public Cursor getRecord(int category,long remoteId) throws SQLException
	{
		
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		
		Cursor mCursor =
				db.query(true, DATABASE_TABLE, new String[] {
						KEY_REMOTEID,
						KEY_TITLE, KEY_CATEGORY, KEY_ICONURL,
						KEY_TIMESTAMP
								}, 
						KEY_REMOTEID + "=" + remoteId + " and "+KEY_CATEGORY+"="+category, 
						null,
						null, 
						null, 
						null, 
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();			 
		} else {
			mCursor=null;
		}
		return mCursor;
	}
	
	/**
	* Checks if the record specified by remoteID exists in the database
	* @param remoteID remote ID of the record
	* @param category category
	* @return true if it exist, false otherwise
	*/
	public boolean recordExist(int category,long remoteID){ 
		 // The cursor is closed here, so callers get only the yes-or-no answer.
		 Cursor mCursor = getRecord(category,remoteID);
		boolean exists = (mCursor != null && mCursor.getCount() > 0);
		if (mCursor != null)
			mCursor.close();
		return exists;
	}

	//---deletes a particular record---
	public boolean deleteRecord(int category,long remoteID)
	{
		ContentValues initialValues = new ContentValues();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		int res = db.delete(DATABASE_TABLE, KEY_REMOTEID + "=" + remoteID +" and "+ KEY_CATEGORY + "=" + category, null);
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		// True if at least one row matched both the remote id and the category.
		return res > 0;
	}

	//---remove all records in the category
	public boolean clearCategory(int category)
	{
		ContentValues initialValues = new ContentValues();
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Removes every row in that category; returns false when the category was already empty.
		int res = db.delete(DATABASE_TABLE, KEY_CATEGORY + "=" + category, null);
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return res > 0;
	}
	 
 
	//---updates a record---
	public boolean updateRecordIcon(long remoteID, int timeStamp, ByteArrayOutputStream is)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_ICON, is.toByteArray());
		SQLiteDatabase db = DBHelper.getReadableDatabase();
		// Matches on remote id only, so the icon is replaced in every category holding that id.
		// The stream must not be null here, unlike in insertRecord.
		boolean updated = db.update(DATABASE_TABLE, args,KEY_REMOTEID +"="+ remoteID, null) > 0;
		context.getContentResolver().notifyChange(Uri.parse(uri), null);
		return updated;
	}

	//---clear table---  
	public void clearTable() {
	  String SQL = "DELETE FROM "+DATABASE_TABLE+";";
	  SQLiteDatabase db = DBHelper.getWritableDatabase();
	  // Empties all categories; unlike the other deleting methods, it does not call notifyChange.
	  db.execSQL(SQL);        
	}




}
