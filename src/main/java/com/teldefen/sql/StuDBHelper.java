package com.teldefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldefen.Entity.Address;

/**
 * 推送工单的本地表 OrderList
 */
public class StuDBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "OrderList";
	/**
	 * OrderID has no primary key or unique constraint. Call searchdb before insertdb to avoid
	 * storing the same order twice.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ "(OrderID INTEGER, Title TEXT, Address TEXT, Category TEXT, Time TEXT, icon TEXT, X TEXT, Y TEXT)";

	public StuDBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 建表 */
	public void creatdb(Context context) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_TABLE);
		db.close();
	}

	/** 读表前确保表存在 */
	public void querydb(Context context, Address address) {
		creatdb(context);
	}

	/** 是否已有该工单 */
	public boolean searchdb(Context context, Address address) {
		SQLiteDatabase db = getReadableDatabase();
		// The id is bound as text. The INTEGER affinity of the column makes SQLite compare it as a
		// number.
		Cursor cursor = db.query(TABLE_NAME, null, "OrderID=?",
				new String[] { String.valueOf(address.getOrderID()) }, null, null, null);
		// This is true only when at least one row has this OrderID.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		db.close();
		return exists;
	}

	/** 存入工单 */
	public boolean insertdb(Context context, Address address) {
		ContentValues values = new ContentValues();
		values.put("OrderID", address.getOrderID());
		values.put("Title", address.getTitle());
		values.put("Address", address.getAddress());
		values.put("Category", address.getCategory());
		values.put("Time", address.getTime());
		values.put("icon", address.getIcon());
		values.put("X", address.getX());
		values.put("Y", address.getY());
		SQLiteDatabase db = getWritableDatabase();
		long row = db.insert(TABLE_NAME, null, values);
		db.close();
		// insert returns -1 on failure, so false means the order was not stored.
		return row != -1;
	}

	/** 按 OrderID 删除工单 */
	public boolean deletedb(Context context, Address address) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(TABLE_NAME, "OrderID=?",
				new String[] { String.valueOf(address.getOrderID()) });
		db.close();
		// This removes every row with this OrderID. It returns false when there was none.
		return count > 0;
	}
}
