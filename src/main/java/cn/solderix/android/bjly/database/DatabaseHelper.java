/*
 * Defines the schema of the app's main SQLite database, bjly.db, through Android's
 * SQLiteOpenHelper. The framework calls onCreate when the file has no schema yet, and onCreate
 * runs one private CREATE TABLE method per table. When the stored version is lower than the
 * version constant, onUpgrade drops every table it names and then calls onCreate again, so an
 * upgrade rebuilds the schema empty instead of migrating rows. Each create method catches and logs
 * its own exception, so one failing statement does not stop the remaining tables from being
 * created.
 */
package cn.solderix.android.bjly.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.solderix.android.bjly.util.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper; the database file is created under the app's database
	 * directory with this name.
	 */
	private static final String NAME = "bjly.db";
	/**
	 * Compared by the helper with the version stored in the file; raising it makes the next open
	 * call onUpgrade, which discards every row in the listed tables.
	 */
	private static final int version = 9;

	public DatabaseHelper(Context context) {
		// A null cursor factory selects the default cursors; the constructor does not open the
		// file, that happens on the first getReadableDatabase or getWritableDatabase call.
		super(context, NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each call below creates one table, and because each swallows its own error, onCreate
		// returns normally even if a table was not created, leaving the version recorded without
		// that table.
		createSigtInfoTable(db);
		createSearchKeyWordTable(db);
		createFavouriteTicketTable(db);
		createCityTabel(db);	
		createAirportTabel(db);
		createCollectTable(db);
		createOrderTable(db);
		createHistoryTable(db);
		createBankInfoTable(db);
		createCardInfoTable(db);
		createPassengerInfoTable(db);
		createHotelOrderTable(db);
		
		//本地门票订单
		createLocalTicketOrder(db);
	}

	/**
	 * Ignores oldVersion and newVersion: any step, for example 8 to 9, drops the same tables and
	 * rebuilds them, losing stored orders, passengers and history. Each name here must match its
	 * CREATE statement exactly (the passenger table is PassengerTable), or the old table survives
	 * and the later CREATE fails and is only logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SigtInfoTable");
		db.execSQL("DROP TABLE IF EXISTS SearchKeywordTable");
		db.execSQL("DROP TABLE IF EXISTS FavouriteTicketTable");		
		db.execSQL("DROP TABLE IF EXISTS CityTable");
		db.execSQL("DROP TABLE IF EXISTS AirportTable");
		db.execSQL("DROP TABLE IF EXISTS CollectTable");
		db.execSQL("DROP TABLE IF EXISTS OrderTable");
		db.execSQL("DROP TABLE IF EXISTS HistoryTable");
		db.execSQL("DROP TABLE IF EXISTS BankInfoTable");
		db.execSQL("DROP TABLE IF EXISTS CardInfoTable");
		db.execSQL("DROP TABLE IF EXISTS PassengerTable");
		db.execSQL("DROP TABLE IF EXISTS LocalTicketOrder");
		db.execSQL("DROP TABLE IF EXISTS HotelOrderTable");
		
		
		// Runs inside the transaction the helper opens for upgrades, so the drops and the
		// re-creation are committed together.
		onCreate(db);
	}
	
	private void createFavouriteTicketTable(SQLiteDatabase db) {
		try {
			// SQLite does not enforce the varchar lengths used throughout this schema; they only
			// document intended sizes. Prices here are text, so SQL ordering on them is lexical,
			// e.g. '100' sorts before '20'.
			String sql = "CREATE TABLE FavouriteTicketTable(_id integer primary key AUTOINCREMENT,"
					+ "tid varchar(10),tName varchar(50),tUrl varchar(150),sMarketPrice varchar(30),sShopPrice varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createSigtInfoTable error");
			e.printStackTrace();
		}
	}
	
	private void createSigtInfoTable(SQLiteDatabase db) {
		try {
			// Distance and coordinates are stored as text, so they must be parsed before any
			// numeric use.
			String sql = "CREATE TABLE SigtInfoTable(_id integer primary key AUTOINCREMENT,"
					+ "sId varchar(10),sTitle varchar(80),sImpression varchar(100),sTag varchar(30)," +
							"sCommentCount varchar(10),signCount varchar(10),sUrl varchar(150),sDistance varchar(20)," +
							"sAddress varchar(20),sLogintude varchar(20),sLatitude varchar(20))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createSigtInfoTable error");
			e.printStackTrace();
		}
	}
	
	private void createSearchKeyWordTable(SQLiteDatabase db){
		try {
			// A plain integer primary key without AUTOINCREMENT lets SQLite reuse the id of a
			// deleted highest row, unlike the AUTOINCREMENT tables in this class.
			String sql = "CREATE TABLE SearchKeywordTable(_id integer primary key,name varchar(50),searchNum integer)";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createSearchKeyWordTable error");
			e.printStackTrace();
		}
	}

	private void createPassengerInfoTable(SQLiteDatabase db){
		try {
			// certType and type are declared two characters wide and birthday is kept as text, not
			// as a date type.
			String sql = "CREATE TABLE PassengerTable(_id integer primary key AUTOINCREMENT,"
					+ "certNo varchar(30),certType varchar(2),name varchar(30),type varchar(2)," +
							"birthday varchar(15),nationality varchar(20),englishName varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createPassengerInfoTable error");
			e.printStackTrace();
		}
	}
	
	private void createCityTabel(SQLiteDatabase db){
		try {
			String sql = "CREATE TABLE CityTable(_id integer primary key AUTOINCREMENT,"
					+ "name varchar(30),code varchar(30),pinyin varchar(30),hotcity varchar(2),searchNum integer)";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createCityTabel error");
			e.printStackTrace();
		}
	}
	
	private void createHistoryTable(SQLiteDatabase db){
		try {
			// count is the only integer column; the dates and city names are plain text.
			String sql = "CREATE TABLE HistoryTable(_id integer primary key,"
					+ "dptCityName varchar(30),arrCityName varchar(30),dptDate varchar(30),returnDate varchar(30),ftype varchar(2),count integer)";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createHistoryTable error");
			e.printStackTrace();
		}
	}
	
	private void createBankInfoTable(SQLiteDatabase db){
		try {
			String sql = "CREATE TABLE BankInfoTable(_id integer primary key,"
					+ "type varchar(20),title varchar(50),desc varchar(30),phone varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createBankInfoTable error");
			e.printStackTrace();
		}
	}
	
	private void createCardInfoTable(SQLiteDatabase db){
		try {
			String sql = "CREATE TABLE CardInfoTable(_id integer primary key,"
					+ "cardTitle varchar(50),cardNo varchar(30),certType varchar(20),certNo varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createCardInfoTable error");
			e.printStackTrace();
		}
	}
	
	private void createAirportTabel(SQLiteDatabase db){
		try {
			// No UNIQUE constraint exists on apCode or cityCode, so loading the same airport list
			// twice duplicates its rows.
			String sql = "CREATE TABLE AirportTable(_id integer primary key AUTOINCREMENT,"
					+ "cityCode varchar(30),cityName varchar(30),cityPinyin varchar(30),hotcity varchar(2)," +
							"apCode varchar(5),apHost varchar(2),apName varchar(40),apLName varchar(40),apEName varchar(40),sort varchar(10),searchNum integer)";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createAirportTabel error");
			e.printStackTrace();
		}
	}
	
	private void createCollectTable(SQLiteDatabase db){
		try {
			String sql = "CREATE TABLE CollectTable(_id integer primary key AUTOINCREMENT,"
					+ "depCode varchar(30),depName varchar(30),arrCode varchar(30),arrName varchar(30)," +
							"airlineCode varchar(30),airlineName varchar(30),flightNo varchar(30),flightDate varchar(30),backDate varchar(30)," +
							"searchNum integer,type varchar(2),sort varchar(30),createTime varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createCollectTable error");
			e.printStackTrace();
		}
	}
	
	private void createOrderTable(SQLiteDatabase db){
		try {
			// Every value, including ordPay and the dates, is text; sts and stsCh are separate
			// columns.
			String sql = "CREATE TABLE OrderTable(_id integer primary key AUTOINCREMENT,memberId  varchar(50)," +
							"depCode varchar(30),depName varchar(30),arrCode varchar(30),arrName varchar(30)," +
							"ordPay varchar(30),ordNum varchar(30),ordDate varchar(30),type varchar(2)," +
							"flightOrgin varchar(10),sts varchar(10),stsCh varchar(10),depDate varchar(30),orderId varchar(30))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createOrderTable error");
			e.printStackTrace();
		}
	}
	
	private void createHotelOrderTable(SQLiteDatabase db){
		try {
			// Repeats the memberId, ordPay, ordNum, ordDate, sts and stsCh columns of OrderTable,
			// without the flight columns.
			String sql = "CREATE TABLE HotelOrderTable(_id integer primary key AUTOINCREMENT," +
				"memberId  varchar(50),hotelName varchar(30),inDate varchar(30)," +
							"ordPay varchar(30),ordNum varchar(30),ordDate varchar(30)," +
							"sts varchar(10),stsCh varchar(10))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createHotelOrderTable error");
			e.printStackTrace();
		}
	}
	
	private void createLocalTicketOrder(SQLiteDatabase db){
		try {
			// localId and serverId are separate text columns, and count and settlementPrice are
			// text, not numbers.
			String sql = "CREATE TABLE LocalTicketOrder(_id integer primary key AUTOINCREMENT,"
					+ "localId varchar(20),serverId varchar(100),totalPrice varchar(30),orderTime varchar(30)," +
							"orderStatus varchar(10),orderSn varchar(100),mobile varchar(11)," +
							"productId varchar(100),count varchar(10),settlementPrice varchar(10))";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper", "createOrderTable error");
			e.printStackTrace();
		}
	}
	
}
