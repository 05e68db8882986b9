/*
 * Creates the local SQLite database thirdparty.db. Its table holds one row per user_id and
 * platform id, with the token, when it was stored and its lifetime, binding and usage flags, and
 * the account's uid, name and URL.
 */
package com.welnetro.androidbaike.thirdparty;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * @description 第三方微博数据库：每个用户(user_id)每个平台(id)一行
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "thirdparty.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE thirdparty (user_id TEXT NOT NULL, id INTEGER NOT NULL, name TEXT, "
				+ "access_token TEXT, access_token_time INTEGER, access_token_life INTEGER, "
				+ "binding_state INTEGER DEFAULT 0, be_used INTEGER DEFAULT 0, uid TEXT, username TEXT, userurl TEXT, "
				+ "PRIMARY KEY(user_id, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, discarding every stored token and
		// binding.
		db.execSQL("DROP TABLE IF EXISTS thirdparty");
		onCreate(db);
	}
}
