/*
 * Stores flow records in one SQLite table, keyed for lookup by the remote id that every update and
 * fetch matches on. A single shared instance wraps a SQLiteOpenHelper, and each method asks the
 * helper for the database, which opens the file on first use and keeps it open until close. Each
 * insert and per-record update notifies observers of FlowMainActivity.uri so they can requery. The
 * schema is rebuilt empty whenever the helper upgrades, or when update() is called.
 */
package cn.solderix.android.bjly.activity.flow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class DBAdapter {
    
    /**
     * Column names shared by the create statement, the ContentValues writes and the query
     * projections, so a rename here changes all three at once.
     */
    public static final String KEY_REMOTEID = "remoteID";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ALPHA = "alpha";
    public static final String KEY_ICON = "icon";	// blob
    public static final String KEY_ICONURL = "iconURL";
    public static final String KEY_ICONTIMESTAMP = "iconTimeStamp";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_FLOW = "flow";
    public static final String KEY_FLOWINFO = "linfo";
    public static final String KEY_JT = "jt";
    public static final String KEY_DATE = "date";	// text
    private static final String TAG = "DBAdapter";
    
    /**
     * Taken from FlowMainActivity so both refer to the same database file.
     */
    private static final String DATABASE_NAME = FlowMainActivity.DATABASE_FILENAME;
    private static final String DATABASE_TABLE = "Flow";
    /**
     * A higher version than the one on disk makes the helper call onUpgrade on the next open,
     * which drops every row.
     */
    private static final int DATABASE_VERSION = 4;
    private static final boolean DEBUG = true;

    /**
     * remoteID has no unique constraint, so two inserts with one remote id give two rows, and each
     * update by remote id then changes both.
     */
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
    		KEY_REMOTEID + " int not null, " +
			KEY_TITLE + " text not null, " +
			KEY_ALPHA + " text not null, " +
			KEY_ICON + " blob, " + 
			KEY_ICONURL + " text, " + 
			KEY_ICONTIMESTAMP + " int, " + 
			KEY_LEVEL + " int, " + 
			KEY_FLOW + " double, " + 
			KEY_FLOWINFO + " text, " + 
			KEY_JT + " text, " + 
			KEY_DATE + " text);";

    private final Context context; 
    private DatabaseHelper DBHelper;
    
    private static DBAdapter instance;
    private static final Object lock = new Object();
    
    /**
     * The instance is created once under the lock, and the context passed by that first caller is
     * kept; contexts passed by later callers are ignored.
     */
    public static DBAdapter getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DBAdapter(context);
            }
        }
        return instance;
    }
    
    /**
     * Building the helper does not open the file; that waits for the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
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
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
        int newVersion) 
        {
			// The drop and recreate run only while DEBUG is true; with it false, an upgrade leaves
			// the table as it was.
			if (DEBUG)
			{
				Log.w(TAG, "Upgrading database from version " + oldVersion 
						+ " to "+ newVersion + ", which will destroy all old data");
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
        }

    }    
    
    // the helper opens the database on demand
    public DBAdapter open() throws SQLException 
    {
        // Returns itself so calls can chain; every method fetches the database from the helper
        // itself.
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the helper's cached database; the next method call reopens it.
        DBHelper.close();
    }
    
    // update
    public void update()
    {
        // Calls onUpgrade directly with versions 0 and 0, which only feed the log, so the table is
        // dropped and recreated empty.
        DBHelper.onUpgrade(DBHelper.getWritableDatabase(), 0, 0);
    }
        
    // select all from the database 
    public Cursor select()
    {
    	// The caller owns the returned cursor and must close it.
    	SQLiteDatabase db = DBHelper.getReadableDatabase();
        
        /**
         * Create a cursor over select on table 
         */
        Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ALPHA);
        
		return cursor;
    }
    
    //---insert a record into the database---
    public long insertRecord(int remoteId, String title, String alpha, String iconURL, int iconTimeStamp, int level, double flow, String flowInfo, String jt, String date) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_REMOTEID, remoteId);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_ALPHA, alpha);
        // The icon starts as an empty string; updateRecordIcon later stores the image bytes.
        initialValues.put(KEY_ICON, "");
        initialValues.put(KEY_ICONURL, iconURL);
        initialValues.put(KEY_ICONTIMESTAMP, iconTimeStamp);
        initialValues.put(KEY_LEVEL, level);
        initialValues.put(KEY_FLOW, flow);
        initialValues.put(KEY_FLOWINFO, flowInfo);
        initialValues.put(KEY_JT, jt);
        initialValues.put(KEY_DATE, date);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long rowId = DBHelper.getReadableDatabase().insert(DATABASE_TABLE, null, initialValues);

        // Observers are notified after the insert runs, so a listener that requeries at once
        // sees the new row.
        context.getContentResolver().notifyChange(Uri.parse(FlowMainActivity.uri), null);
        return rowId;
    }

    //---retrieves a particular record---
    public Cursor getRecord(long remoteId) throws SQLException 
    {
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        
        // The remote id is joined into the selection as text. When no row matches, moveToFirst
        // returns false and the cursor is empty, so the caller must check its count.
        Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_REMOTEID, 
        		KEY_TITLE, KEY_ALPHA, KEY_ICONURL, KEY_ICONTIMESTAMP, KEY_LEVEL, KEY_FLOW, KEY_FLOWINFO, KEY_JT, KEY_DATE}, 
        		KEY_REMOTEID + "=" + remoteId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }

    //---updates a record---
    public boolean updateRecord(long remoteID, int level, Double flow, String flowInfo, String jt, String date) 
    {
        // Changes only the mutable fields of each row with this remote id; the result is true when
        // at least one row changed, and observers are notified even when none matched.
        ContentValues args = new ContentValues();
        args.put(KEY_LEVEL, level);
        args.put(KEY_FLOW, flow); 
        args.put(KEY_FLOWINFO, flowInfo); 
        args.put(KEY_JT, jt);
        args.put(KEY_DATE, date);
        
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        boolean updated = db.update(DATABASE_TABLE, args, 
                         KEY_REMOTEID + "=" + remoteID, null) > 0;
        
        context.getContentResolver().notifyChange(Uri.parse(FlowMainActivity.uri), null);
        return updated;
    }
    
    //---updates a record---
    public boolean updateRecord(long remoteID, int level, Double flow, String flowInfo, String jt, String date, String iconUrl) 
    {
                // Same as the shorter overload plus the icon URL; the stored icon bytes and
                // timestamp stay as they were until updateRecordIcon replaces them.
                ContentValues args = new ContentValues();
        args.put(KEY_LEVEL, level);
        args.put(KEY_FLOW, flow); 
        args.put(KEY_FLOWINFO, flowInfo); 
        args.put(KEY_JT, jt);
        args.put(KEY_DATE, date);
        args.put(KEY_ICONURL, iconUrl);
        
    	SQLiteDatabase db = DBHelper.getReadableDatabase();
        boolean updated = db.update(DATABASE_TABLE, args, 
                         KEY_REMOTEID + "=" + remoteID, null) > 0;
        
        context.getContentResolver().notifyChange(Uri.parse(FlowMainActivity.uri), null);
        return updated;
    }

    //---delete icon---
    public boolean deleteRecordIcon(long remoteID) 
    {
        ContentValues args = new ContentValues();
        // Blanks only the icon bytes; the icon timestamp keeps its old value.
        args.put(KEY_ICON, "");

        SQLiteDatabase db = DBHelper.getReadableDatabase();
        boolean updated = db.update(DATABASE_TABLE, args, 
                         KEY_REMOTEID + "=" + remoteID, null) > 0;

        context.getContentResolver().notifyChange(Uri.parse(FlowMainActivity.uri), null);
        return updated;
    }
    
    //---updates icon---
    public boolean updateRecordIcon(long remoteID, int timeStamp, ByteArrayOutputStream iconStream) 
    {
        ContentValues args = new ContentValues();
        // Writes the whole stream contents as the blob, together with the timestamp of that image.
        args.put(KEY_ICON, iconStream.toByteArray());
        args.put(KEY_ICONTIMESTAMP, timeStamp);
        
    	SQLiteDatabase db = DBHelper.getReadableDatabase();
        boolean updated = db.update(DATABASE_TABLE, args, 
                         KEY_REMOTEID + "=" + remoteID, null) > 0;
        
        context.getContentResolver().notifyChange(Uri.parse(FlowMainActivity.uri), null);
        return updated;
    }
    
    // clear all
    public void clearTable()
    {
        // Unlike the per-record writes, this sends no change notification. AUTOINCREMENT keeps its
        // counter, so new _id values continue after the old ones.
        final String SQL = "DELETE FROM " + DATABASE_TABLE + ";";
        SQLiteDatabase db = DBHelper.getReadableDatabase();
        db.execSQL(SQL);
    }
    
    /**
     * Returns the date of one row; with no ORDER BY that is whichever row SQLite yields first. The
     * result is an empty string when the table is empty or a query error is caught, and null when
     * that row's date is null; the cursor is closed in every case.
     */
    public String getDate() {
    	String date = "";
        Cursor cursor = null;
        try {
        	SQLiteDatabase db = DBHelper.getReadableDatabase();
        	cursor = db.rawQuery(
                    "SELECT " + KEY_DATE + " FROM " + DATABASE_TABLE + " LIMIT 0,1;", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int timeIndex = cursor.getColumnIndex(KEY_DATE);
				date = cursor.getString(timeIndex);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return date;
    }
}
