/*
 * Looks up provinces and cities in a local SQLite database. The first open of city.db runs
 * CityDBHelper.onCreate, which builds both tables from the raw city file. Later opens reuse those
 * tables, and getCityList queries either table in file order.
 */
package com.fenlalin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.findwork.R;
import com.fenlalin.bean.CityListItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市数据库：第一次使用时由 res/raw/city 建表 province(pcode, name) 与 city(pcode, name)
 */
public class CityDao {

	private final CityDBHelper helper;

	public CityDao(Context context) {
		helper = new CityDBHelper(context.getApplicationContext());
	}

	/**
	 * 查询省或市
	 *
	 * @param table
	 *            "province" 或 "city"
	 * @param selection
	 *            条件，如 "pcode=?"；null为全部
	 * @param args
	 *            条件的参数
	 */
	public List<CityListItem> getCityList(String table, String selection, String[] args) {
		List<CityListItem> list = new ArrayList<CityListItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordered by rowid, which follows insertion, so rows come back in the order of the raw
		// file.
		Cursor cursor = db.query(table, new String[] { "pcode", "name" }, selection, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				CityListItem item = new CityListItem();
				item.setPcode(cursor.getString(0));
				item.setName(cursor.getString(1));
				list.add(item);
			}
		} finally {
			cursor.close();
			// The database is closed after every query, so each call reopens it.
			db.close();
		}
		return list;
	}

	private static class CityDBHelper extends SQLiteOpenHelper {

		private final Context context;

		CityDBHelper(Context context) {
			super(context, "city.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table province(pcode varchar(20), name varchar(50))");
			db.execSQL("create table city(pcode varchar(20), name varchar(50))");
			// 每行：province|pcode|name 或 city|pcode|name
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.city), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Trimmed before splitting. A line like city|x| gives two fields, because
						// split drops trailing empty strings, and is skipped.
						String[] fields = line.trim().split("\\|");
						if (fields.length != 3) {
							continue;
						}
						if (fields[0].equals("province")) {
							db.execSQL("insert into province(pcode, name) values(?, ?)", new Object[] { fields[1], fields[2] });
						} else if (fields[0].equals("city")) {
							db.execSQL("insert into city(pcode, name) values(?, ?)", new Object[] { fields[1], fields[2] });
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// Turning the read error into an unchecked exception aborts onCreate and rolls
				// back its transaction, so the next open tries again.
				throw new RuntimeException("读取省市数据失败", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
