/*
 * Opens tmb.db and, when the file is first created, builds the talks, users and invatation tables.
 * Each table is keyed by an autoincrement _id, and all other columns are stored as text.
 */
package com.melnenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：talks（会话）、users（用户缓存）、invatation（好友邀请）
 */
public class DBHelp extends SQLiteOpenHelper {

	private static final String DB_NAME = "tmb.db";
	private static final int VERSION = 1;

	public DBHelp(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table talks(_id integer primary key autoincrement, userkey text, mykey text, "
				+ "uname text, uhead text, content text, time text)");
		db.execSQL("create table users(_id integer primary key autoincrement, userkey text, uname text, "
				+ "headicon text)");
		db.execSQL("create table invatation(_id integer primary key autoincrement, userkey text, mykey text, "
				+ "uname text, headicon text, reason text, aim text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
