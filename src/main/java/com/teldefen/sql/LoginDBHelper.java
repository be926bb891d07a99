package com.teldefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 登录记录表 LoginList
 */
public class LoginDBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "LoginList";
	/**
	 * "if not exists" lets creatdb run again on a database that already has the table.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(MemberID TEXT)";

	public LoginDBHelper(Context context, String name, CursorFactory factory, int version) {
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

	/** 记录一次登录 */
	public void insertdb(Context context, String memberId) {
		ContentValues values = new ContentValues();
		values.put("MemberID", memberId);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
	}
}
