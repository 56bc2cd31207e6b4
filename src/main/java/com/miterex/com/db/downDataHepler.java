/*
 * Opens miterex.db at version 1 and, on first creation, makes both download tables. onUpgrade is
 * empty, so raising VERSION later would leave existing tables exactly as they were unless code is
 * added there.
 */
package com.miterex.com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库 miterex.db.
 * localdata_tab: 多任务下载记录 (MultiDownLoadDataDao, which also reads its columns by position).
 * downfile_tab: 已下载文件 (downDataDao).
 */
public class downDataHepler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "miterex.db";
	private static final int VERSION = 1;

	public downDataHepler(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes a repeated create harmless. Adding or reordering columns shifts
		// the positions that positional readers rely on.
		db.execSQL("create table if not exists localdata_tab (_id integer primary key autoincrement, "
				+ "file_name text, url text, fileSize integer, totalfilesize integer, status integer)");
		// downfile_tab spells the column filesize and localdata_tab spells it fileSize; SQLite
		// treats column names case-insensitively.
		db.execSQL("create table if not exists downfile_tab (_id integer primary key autoincrement, "
				+ "file_name text, url text, filesize integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
