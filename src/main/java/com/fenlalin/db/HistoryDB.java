/*
 * Keeps a local SQLite copy of publish messages in one table, so that order records can be read
 * back on the device. Every data method works through the static myHistory, so getInstance must
 * run before insertMessage, updeteMessageStatus, queryMessage or deleteMessage. Rows are keyed by
 * publish id and every column is text. Coordinates are stored as a comma-joined pair and the
 * publish time in a fixed date pattern, both of which queryMessage parses back.
 */
package com.fenlalin.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlalin.bean.PublishMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 
 * 历史订单数据库的建立<br>
 * 货主查看订单需要查看本地数据库的订单信息
 * 
 * 
 */
public class HistoryDB extends SQLiteOpenHelper {

	/**
	 * Serves as both the database file name and the table name.
	 */
	private static final String MY_HISTORY = "history";

	public static final int HISTORYDB_VERSION = 1;

	public static HistoryDB myHistory;

	/**
	 * Creates the helper from the given context on the first call. Later calls ignore their
	 * context argument and return the same object.
	 */
	public static HistoryDB getInstance(Context context) {
		if (myHistory == null) {
			myHistory = new HistoryDB(context);
		}
		return myHistory;
	}

	public HistoryDB(Context context) {
		this(context, MY_HISTORY, null, HISTORYDB_VERSION);
	}

	public HistoryDB(Context context, String historyDb,
			SQLiteDatabase.CursorFactory historyFactory, int version) {
		super(context, historyDb, historyFactory, version);
	}

	/**
	 * 第一次創建table的時候才有
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 数据库建立，创建table
		String createTable = "create table " + MY_HISTORY + "("
				+ "id varchar(20) primary key ,"
				+ "start varchar(100),destination varchar(100),"
				+ "stuffStyle varchar(20),"
				+ "unit varchar(10),unitPrice varchar(10),distance varchar(10),userId varchar(10),userPhone varchar(11),"
				+ "coordinate varchar(10)," + "status varchar(10),"
				+ "publishTime varchar(20))";
		// Runs only when the database does not exist yet. Because id is the primary key, a second
		// insert with the same publish id fails.
		db.execSQL(createTable);
	}

	/**
	 * 数据库版本升级时调用，目前不做处理
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 插入数据
	 * 
	 * @param message
	 *            发布信息和订单信息的信息（相同之处）
	 * @return 是否插入成功
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean insertMessage(PublishMessage message) {

		SQLiteDatabase db = myHistory.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", message.getPublishId());
		values.put("start", message.getStart());
		values.put("destination", message.getDestination());
		values.put("stuffStyle", message.getStuffStyle());
		values.put("unit", message.getUnit());
		values.put("unitPrice", message.getUnitPrice());
		values.put("distance", message.getDistance());
		values.put("userId", message.getUserId());
		values.put("userPhone", message.getUserPhone());
		// Joins the coordinates as first,second, so {30.5, 114.3} becomes "30.5,114.3". The array
		// must hold at least two values.
		values.put("coordinate", message.getCoordinate()[0] + ","
				+ message.getCoordinate()[1]);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("publishTime", df.format(message.getPublishTime()));
		values.put("status", message.getStatus());

		// insert returns the new row id, or -1 on failure such as a duplicate id, so a value above
		// 0 means the row was written.
		long i = db.insert(MY_HISTORY, null, values);
		db.close();
		return i > 0;
	}

	/**
	 * 修改数据库状态
	 * 
	 * @param publishId
	 *            信息的id
	 * @param status
	 *            信息的状态
	 * @return 是否修改成功
	 */
	public boolean updeteMessageStatus(String publishId, String status) {

		SQLiteDatabase db = myHistory.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Since id is the primary key, at most one row changes. The result is true only when a row
		// with that id existed.
		return db.update(MY_HISTORY, values, "id=?", new String[] { publishId }) > 0;
	}

	/**
	 * 对订单进行查询<br>
	 * 记得将阿拉伯数字变成字符串
	 * 
	 * @param status
	 *            状态
	 * @return 结果的信息
	 */
	@SuppressLint("SimpleDateFormat")
	public ArrayList<PublishMessage> queryMessage(String status) {

		SQLiteDatabase db = myHistory.getWritableDatabase();
		ArrayList<PublishMessage> messages = new ArrayList<PublishMessage>();
        // The column order fixes the cursor indexes read below, from 0 for id through 10 for
        // publishTime.
        String[] columns = {"id","start","destination","stuffStyle","unit","unitPrice","distance","userId","userPhone","coordinate","publishTime","status"};
		Cursor cursor = db.query(MY_HISTORY, columns, "status=?",
				new String[] { status }, null, null, null);
		int count = cursor.getCount();
		// When no rows match, the method returns null instead of an empty list, so callers must
		// check for null.
		if (count > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PublishMessage publishMessage = new PublishMessage();
				publishMessage.setPublishId(cursor.getString(0));
				publishMessage.setStart(cursor.getString(1));
				publishMessage.setDestination(cursor.getString(2));
				publishMessage.setStuffStyle(cursor.getString(3));
				publishMessage.setUnit(cursor.getString(4));
				publishMessage.setUnitPrice(cursor.getString(5));
				publishMessage.setDistance(cursor.getString(6));
				publishMessage.setUserId(cursor.getString(7));
				publishMessage.setUserPhone(cursor.getString(8));
				// Reverses the comma join done in insertMessage, turning "30.5,114.3" back into
				// {30.5, 114.3}.
				String[] strings = cursor.getString(9).split(",");
				publishMessage.setCoordinate(new Double[] {
						Double.parseDouble(strings[0]),
						Double.parseDouble(strings[1]) });
				// If the stored time does not match the pattern, the stack trace is printed and
				// the message is still added, with its publish time unset.
				try {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					publishMessage
							.setPublishTime(df.parse(cursor.getString(10)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				messages.add(publishMessage);
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			db.close();
			return null;
		}
		cursor.close();
		db.close();// 关闭数据库回收资源
		return messages;
	}

	/**
	 * 删除数据
	 * 
	 * @param publishId
	 *            发布订单的id
	 * @return 是否删除成功
	 */
	public boolean deleteMessage(String publishId) {

		SQLiteDatabase db = myHistory.getWritableDatabase();
		// 删除对应id的数据
		int delcount = db.delete(MY_HISTORY, "id=?", new String[] { publishId });
		// 关闭数据库操作
		db.close();
		// True only when a row with that id was removed.
		return delcount > 0;
	}
}
