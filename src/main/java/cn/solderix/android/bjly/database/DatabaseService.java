/*
 * Keeps the app's local SQLite data, such as favourite tickets, sights, search keywords, bank and
 * card details, orders, local ticket orders, history and several lookup tables, behind plain
 * methods. Each method asks the shared helper for a database, runs one statement or query, copies
 * cursor columns by position into model objects, and closes the database in a finally block. The
 * only connection left open is the one GetDb hands out. Failures are printed and swallowed: write
 * methods return normally, and query methods return null or whatever was built before the error.
 */
package cn.solderix.android.bjly.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solderix.android.bjly.model.BankInfo;
import cn.solderix.android.bjly.model.CardInfo;
import cn.solderix.android.bjly.model.KeyWord;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.model.OrderInfo;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.model.TicketDetail;

import java.util.ArrayList;

/**
 * 数据库操作服务类
 *
 */
public class DatabaseService {
	/**
	 * Source of every database connection used below; built once in the constructor and reused by
	 * each method.
	 */
	private DatabaseHelper helper;
	private Context context;

	/**
	 * Only stores the context and creates the helper; no database is opened until a method asks
	 * for one.
	 */
	public DatabaseService(Context _context) {
		context = _context;
		helper = new DatabaseHelper(context);

	}
	/**
	 * Returns a writable database without closing it, unlike every other method in this class, so
	 * the caller owns it and must close it.
	 */
	public SQLiteDatabase GetDb()
	{
		SQLiteDatabase db=null;
		db = helper.getWritableDatabase();
		return db;
	}

	// 执行SQL操作
	public void ExecSQL(String sql) {
		// Runs the statement text exactly as given with no bound arguments; an error is printed
		// and not rethrown, so the caller cannot tell whether it ran.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * ticket(start)
	 ********************/
	//判断票据是收藏
	public boolean FindTicket(TicketDetail ticketDetail) {
		// Stays false unless at least one favourite row has this ticket id; a query error also
		// leaves it false.
		boolean isTicket=false;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// The id is joined into the statement text rather than bound, so ticket id 42 produces
			// "where tid = 42".
			Cursor cursor = db
					.rawQuery(
							"select _id from FavouriteTicketTable where tid = "+ticketDetail.getTicket_id(),
							null);
			if (cursor != null) {
				// Only the row count matters; the cursor is closed on both branches before the
				// flag is returned.
				if(cursor.getCount()>0)
				{
					cursor.close();
					isTicket=true;
				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return isTicket;
	}
	//收藏票据
	public void SaveTicket(TicketDetail ticketDetail) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Appends a row on every call. Duplicates of the same tid are avoided only if the
			// caller checks FindTicket first.
			db.execSQL("Insert into FavouriteTicketTable(tid,tName,tUrl,sMarketPrice,sShopPrice) values(?,?,?,?,?)",
					new Object[] { ticketDetail.getTicket_id(),
							ticketDetail.getTicket_name(),
							ticketDetail.getTicket_pic(),
							ticketDetail.getMarketPrice(),
							ticketDetail.getShopPrice() });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}
	//删除收藏票据
	public void DeleteFavouriteTicket() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Clears every favourite ticket at once.
			db.execSQL("delete from FavouriteTicketTable");
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 查询收藏票据列表
	 *
	 */
	public ArrayList<TicketDetail> FindFavouriteTicket() {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		ArrayList<TicketDetail>list=null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id, tid,tName,tUrl,sMarketPrice,sShopPrice from FavouriteTicketTable",
							null);
			if (cursor != null) {
				list=new ArrayList<TicketDetail>();
				while (cursor.moveToNext()) {
					TicketDetail ticketDetail=new TicketDetail();
					// Indexes follow the select list: 0 is _id and is skipped, 1 is tid, 2 the
					// name, 3 the picture URL, and 4 and 5 the market and shop prices, read as
					// strings.
					ticketDetail.setTicket_id(cursor.getInt(1));
					ticketDetail.setTicket_name(cursor.getString(2));
					ticketDetail.setTicket_pic(cursor.getString(3));
					ticketDetail.setMarketPrice(cursor.getString(4));
					ticketDetail.setShopPrice(cursor.getString(5));
					list.add(ticketDetail);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}

	/*******************
	 * ticket(end)
	 ********************/

	/*******************
	 * sight(start)
	 ********************/
	// 保存景点信息
	public void SaveSight(Sight sight) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Binds eleven values in the same order as the column list. Each call inserts a new
			// row, so saving the same sight twice yields two rows.
			db.execSQL("Insert into SigtInfoTable(sId,sTitle,sImpression,sTag,sCommentCount,signCount,sUrl,sDistance, sAddress, sLogintude, sLatitude) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { sight.getsId(),
							sight.getsTitle(), sight.getsImpression(),
							sight.getsTag(), sight.getsCommentCount(),
							sight.getSignCount(), sight.getsUrl(),
							sight.getsDistance(), sight.getAddress(),
							sight.getLogintude(), sight.getLatitude() });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 修改景点信息
	public void UpdateSight(Sight sight) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Changes only the comment and sign counts, matching the sight by its id converted to
			// text.
			db.execSQL("update SigtInfoTable set sCommentCount = ?, signCount = ? where sId = ?",
					new Object[] { sight.getsCommentCount(), sight.getSignCount(),
							String.valueOf(sight.getsId()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 修改景点信息
	public void UpdateSight(String sid,String count) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Sets just the sign count for the given id; both values are bound as the strings
			// passed in.
			db.execSQL("update SigtInfoTable set signCount = ? where sId = ?",
					new Object[] { count, sid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}



	// 删除景点信息
	public void DeleteSightInfo() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Empties the whole sight table; there is no filter.
			db.execSQL("delete from SigtInfoTable");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 查询景点列表
	 *
	 */
	public ArrayList<Sight> FindSightList() {
		// Null on a query error, otherwise a list that is empty when the table has no rows.
		ArrayList<Sight> list = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id, sId,sTitle,sImpression,sTag,sCommentCount,signCount,sUrl,sDistance, sAddress, sLogintude, sLatitude from SigtInfoTable",
							null);
			if (cursor != null) {
				list = new ArrayList<Sight>();
				while (cursor.moveToNext()) {
					Sight data = new Sight();
					// Reading starts at index 1 because index 0 is _id. These indexes must stay in
					// step with the twelve-column select when a column is added or moved.
					data.setsId(cursor.getInt(1));
					data.setsTitle(cursor.getString(2));
					data.setsImpression(cursor.getString(3));
					data.setsTag(cursor.getString(4));
					data.setsCommentCount(cursor.getString(5));
					data.setSignCount(cursor.getString(6));
					data.setsUrl(cursor.getString(7));
					data.setsDistance(cursor.getString(8));
					data.setAddress(cursor.getString(9));
					data.setLogintude(cursor.getString(10));
					data.setLatitude(cursor.getString(11));
					list.add(data);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	/*******************
	 * sight(end)
	 ********************/

	/*******************
	 * searchHot(start)
	 ********************/
	// 保存索热门词
	public void SaveSearchKeyword(String name) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// A new keyword starts with a search count of 0; UpdateSearchKeyword raises it
			// afterwards.
			db.execSQL(
					"Insert into SearchKeywordTable(name,searchNum) values(?,?)",
					new Object[] { name, 0 });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 查询关键字
	 */
	public ArrayList<KeyWord> FindSearchKeyword(String name) {
		ArrayList<KeyWord> list = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,name,searchNum from SearchKeywordTable where name= ?",
							new String[] { String.valueOf(name) });
			// An empty list means no row has this name; several rows with the same name all come
			// back.
			if (cursor != null) {
				list = new ArrayList<KeyWord>();
				while (cursor.moveToNext()) {
					KeyWord keyWord = new KeyWord();
					keyWord.setName(cursor.getString(1));
					keyWord.setSearchNum(cursor.getInt(2));
					list.add(keyWord);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * 查询所有关键字
	 */
	public ArrayList<KeyWord> FindSearchKeywordList() {
		ArrayList<KeyWord> list = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,name,searchNum from SearchKeywordTable order by _id desc,searchNum desc",
							null);
			if (cursor != null) {
				list = new ArrayList<KeyWord>();
				while (cursor.moveToNext()) {
					KeyWord keyWord = new KeyWord();
					keyWord.setName(cursor.getString(1));
					keyWord.setSearchNum(cursor.getInt(2));
					list.add(keyWord);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * 删除关键字
	 */
	public void DeleteSearchKeywordList() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from SearchKeywordTable");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 修改关键字
	 */
	public void UpdateSearchKeyword(KeyWord keyWord) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// The new count is the object's searchNum plus one, written into the text as a
			// literal. A KeyWord read with count 4 stores 5. Every row with that name receives the
			// same value.
			db.execSQL("update SearchKeywordTable set searchNum = "
					+ (keyWord.getSearchNum()+1) + " where name = ?",
					new Object[] { String.valueOf(keyWord.getName()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * searchHot(end)
	 ********************/

	/*******************
	 * passenger(start)
	 ********************/

	// 删除所有乘机人信息
	public void DeleteAllPassenger() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes all passenger rows at once.
			db.execSQL("delete from PassengerTable ");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * passenger(end)
	 ********************/

	/*******************
	 * city(start)
	 ********************/

	// 修改城市搜索次数
	public void UpdateCity(int count, String name) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Writes count + 1 instead of reading the stored value, so the caller must pass the
			// count it last read. For example, count 7 writes 8 to every row with that name.
			db.execSQL("update CityTable set searchNum = " + (count + 1)
					+ " where name = ?", new Object[] { String.valueOf(name) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 *
	 * city(end)
	 ********************/

	/*******************
	 * bank(start)
	 ********************/
	public void SaveBankInfo(BankInfo bankInfo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Binds type, title, desc and phone in that order; each call appends a row.
			db.execSQL(
					"Insert into BankInfoTable(type,title,desc,phone) values(?,?,?,?)",
					new Object[] { bankInfo.getType(), bankInfo.getTitle(),
							bankInfo.getDesc(), bankInfo.getPhone() });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	//删除银行卡
	public void DeleteBankInfo() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Clears every saved bank entry.
			db.execSQL("delete from BankInfoTable");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 修改银行卡
	 */
	public void UpdateBankInfo(BankInfo bankInfo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Rows are found by title, and title is also set to that same value, so the title
			// never changes here. If no row has that title, nothing is updated.
			db.execSQL("update BankInfoTable set type = ?,title = ?,desc = ?,phone = ? where title = ?",
					new Object[] { bankInfo.getType(), bankInfo.getTitle(),
							bankInfo.getDesc(), bankInfo.getPhone(),
							String.valueOf(bankInfo.getTitle()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 银行卡列表
	 *
	 */
	public ArrayList<BankInfo> FindBankInfoList() {
		// Null if the query throws; empty when the table has no rows.
		ArrayList<BankInfo> list = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,type,title,desc,phone from BankInfoTable",
							null);
			if (cursor != null) {
				list = new ArrayList<BankInfo>();
				while (cursor.moveToNext()) {
					BankInfo data = new BankInfo();
					data.setType(cursor.getString(1));
					data.setTitle(cursor.getString(2));
					data.setDesc(cursor.getString(3));
					data.setPhone(cursor.getString(4));
					list.add(data);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * 查询单个银行卡
	 */
	public BankInfo FindBankInfo(String title) {
		// Stays null when no row matches or the query fails.
		BankInfo bankInfo = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,type,title,desc,phone from BankInfoTable where title = ?",
							new String[] { String.valueOf(title) });
			if (cursor != null) {
				// If several rows share the title, each pass replaces the object, so the last row
				// returned is the one given back.
				while (cursor.moveToNext()) {
					bankInfo = new BankInfo();
					bankInfo.setType(cursor.getString(1));
					bankInfo.setTitle(cursor.getString(2));
					bankInfo.setDesc(cursor.getString(3));
					bankInfo.setPhone(cursor.getString(4));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return bankInfo;
	}

	/*******************
	 * bank(end)
	 ********************/

	/*******************
	 * card(start)
	 ********************/
	public void SaveCardInfo(CardInfo cardInfo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Binds card title, card number, certificate type and certificate number in that
			// order; each call appends a row.
			db.execSQL(
					"Insert into CardInfoTable(cardTitle,cardNo,certType,certNo) values(?,?,?,?)",
					new Object[] { cardInfo.getCardTitle(),
							cardInfo.getCardNo(), cardInfo.getCertType(),
							cardInfo.getCertNo() });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	// 删除常旅客信息
	public void DeleteCardInfo() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Clears every saved card entry.
			db.execSQL("delete from CardInfoTable");
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 查找单个常旅客信息
	 */
	public CardInfo FindCardInfo(String cardTitle) {
		CardInfo cardInfo = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,cardTitle,cardNo,certType,certNo from CardInfoTable where cardTitle = ?",
							new String[] { String.valueOf(cardTitle) });
			if (cursor != null) {
				// As with FindBankInfo, each matching row replaces the previous object, so the
				// last row wins and no match leaves null.
				while (cursor.moveToNext()) {
					cardInfo = new CardInfo();
					cardInfo.setCardTitle(cursor.getString(1));
					cardInfo.setCardNo(cursor.getString(2));
					cardInfo.setCertType(cursor.getString(3));
					cardInfo.setCertNo(cursor.getString(4));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return cardInfo;
	}

	// 删除城市信息
	public void DeleteCity() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Clears the whole city table, including any searchNum counts kept by UpdateCity.
			db.execSQL("delete from CityTable");
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * card(end)
	 ********************/

	/*******************
	 * airport(start)
	 ********************/
	// 删除机场信息
	public void DeleteAirport() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes all airport rows.
			db.execSQL("delete from AirportTable");
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * airport(end)
	 ********************/

	/*******************
	 * favorite(start)
	 ********************/

	// 删除收藏的信息
	public void DeleteCollect(int id) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Deletes the one row with this _id, bound as a parameter; an unknown id deletes
			// nothing.
			db.execSQL("delete from CollectTable where _id = ? ",
					new Object[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * favorite(end)
	 ********************/

	/*******************
	 * order(start)
	 ********************/

	// 删除订单信息
	public void DeleteOrder(int id) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Deletes the order row with this _id; no other tables are touched.
			db.execSQL("delete from OrderTable where _id = ? ",
					new Object[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * order(end)
	 ********************/

	/*******************
	 * history(start)
	 ********************/

	// 删除历史信息
	public void DeleteHistory(int id) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Builds the where text from the int instead of bound arguments. An int renders only
			// as digits with an optional minus sign, for example "_id = 12".
			db.delete("HistoryTable", "_id = " + id, null);
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/*******************
	 * history(end)
	 ********************/

	// 删除收藏
	public void DeleteCollect(String flightNo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Overload keyed by flight number: every collected row with that number is removed.
			db.execSQL("delete from CollectTable where flightNo = ? ",
					new Object[] { flightNo });
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Same count + 1 pattern as UpdateCity, matching on both the departure and arrival city names;
	 * a passed count of 0 stores 1.
	 */
	public void UpdateHistory(int count, String dptCityName, String arrCityName) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// The count is written as a literal while the two city names are bound, so only the
			// names go through parameter binding.
			db.execSQL("update HistoryTable set count = " + (count + 1)
					+ " where dptCityName = ?"
					+ " and arrCityName = ?",
					new Object[] { String.valueOf(dptCityName), String.valueOf(arrCityName) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 查询订单信息
	public ArrayList<OrderInfo> FindOrderInfo() {
		// Starts empty, so a query with no rows returns an empty list, while any exception returns
		// null from the catch.
		ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,depCode,depName,arrCode,arrName,ordPay,ordNum,ordDate,type,flightOrgin,sts,stsCh,depDate,orderId from OrderTable  order by  depDate,ordDate desc",
							null);
			// The cursor is used without a null check; a null cursor would throw, be caught, and
			// make the method return null.
			while (cursor.moveToNext()) {
				OrderInfo orderinfo = new OrderInfo();
				// Indexes follow the select list: 1 depCode, 3 arrCode, 5 ordPay, 6 ordNum, 7
				// ordDate, 8 type, 9 flightOrgin, 10 sts, 12 depDate and 13 orderId.
				orderinfo.setDepAirportCode(cursor.getString(1));
				orderinfo.setArrAirportCode(cursor.getString(3));
				orderinfo.setTotalMoney(cursor.getString(5));
				orderinfo.setCode(cursor.getString(6));
				orderinfo.setCreateTime(cursor.getString(7));
				orderinfo.setSts(cursor.getString(10));
				orderinfo.setType(cursor.getString(8));
				orderinfo.setFlightOrgin(cursor.getString(9));
				orderinfo.setDepDate(cursor.getString(12));
				orderinfo.setOrderId(cursor.getString(13));
				orderList.add(orderinfo);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here still runs the finally block, so the database is closed before null
			// reaches the caller.
			return null;
		} finally {
			if (db != null)
				db.close();
		}
		return orderList;
	}

	// 保存LocalTicketOrder信息
	public void SaveLocalTicketOrder(LocalTicketOrder localTicketOrder) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Ten values are bound in the same order as the column list; each call inserts a new
			// row.
			db.execSQL("Insert into LocalTicketOrder(localId,serverId,totalPrice,orderTime, orderStatus, orderSn, mobile,productId,count,settlementPrice) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							localTicketOrder.getLocalId(),
							localTicketOrder.getServerId(),
							localTicketOrder.getTotalPrice(),
							localTicketOrder.getOrderTime(),
							localTicketOrder.getOrderStatus(),
							localTicketOrder.getOrderSn(),
							localTicketOrder.getMobile(),
							localTicketOrder.getProductId(),
							localTicketOrder.getCount(),
							localTicketOrder.getSettlementPrice() });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 查询本地票据订单信息
	public ArrayList<LocalTicketOrder> FindLocalTicketOrder() {
		ArrayList<LocalTicketOrder> localTicketOrderList = new ArrayList<LocalTicketOrder>();
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,localId,serverId,totalPrice,orderTime,orderStatus,orderSn,mobile,productId,count,settlementPrice from LocalTicketOrder order by _id desc",
							null);
			while (cursor.moveToNext()) {
				LocalTicketOrder localTicketOrder = new LocalTicketOrder();
				// Index 0 (_id) is skipped. Every other column is read as a string, including
				// count and the prices.
				localTicketOrder.setLocalId(cursor.getString(1));
				localTicketOrder.setServerId(cursor.getString(2));
				localTicketOrder.setTotalPrice(cursor.getString(3));
				localTicketOrder.setOrderTime(cursor.getString(4));
				localTicketOrder.setOrderStatus(cursor.getString(5));
				localTicketOrder.setOrderSn(cursor.getString(6));
				localTicketOrder.setMobile(cursor.getString(7));
				localTicketOrder.setProductId(cursor.getString(8));
				localTicketOrder.setCount(cursor.getString(9));
				localTicketOrder.setSettlementPrice(cursor.getString(10));
				localTicketOrderList.add(localTicketOrder);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any error the caller gets null instead of the partly filled list.
			return null;
		} finally {
			if (db != null)
				db.close();
		}
		return localTicketOrderList;
	}

	// 查询本地票据订单未付款信息
	public ArrayList<LocalTicketOrder> FindLocalUnpayTicketOrder() {
		ArrayList<LocalTicketOrder> localTicketOrderList = new ArrayList<LocalTicketOrder>();
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select _id,localId,serverId,totalPrice,orderTime,orderStatus,orderSn,mobile,productId,count,settlementPrice from LocalTicketOrder where orderStatus = 0 order by _id desc",
							null);
			while (cursor.moveToNext()) {
				LocalTicketOrder localTicketOrder = new LocalTicketOrder();
				localTicketOrder.setLocalId(cursor.getString(1));
				localTicketOrder.setServerId(cursor.getString(2));
				localTicketOrder.setTotalPrice(cursor.getString(3));
				localTicketOrder.setOrderTime(cursor.getString(4));
				localTicketOrder.setOrderStatus(cursor.getString(5));
				localTicketOrder.setOrderSn(cursor.getString(6));
				localTicketOrder.setMobile(cursor.getString(7));
				localTicketOrder.setProductId(cursor.getString(8));
				localTicketOrder.setCount(cursor.getString(9));
				localTicketOrder.setSettlementPrice(cursor.getString(10));
				localTicketOrderList.add(localTicketOrder);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (db != null)
				db.close();
		}
		return localTicketOrderList;
	}
	
	/**
	 * 修改本地票据订单
	 */
	public void UpdateLocalTicketOrderInfo(LocalTicketOrder localTicketOrder) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Changes only the status, matching rows by localId. Both values are bound as their
			// String.valueOf text, and every row with that localId is updated.
			db.execSQL("update LocalTicketOrder set orderStatus = ?"
					+ " where localId = ?",
					new Object[] { String.valueOf(localTicketOrder.getOrderStatus()),
							String.valueOf(localTicketOrder.getLocalId()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

}
