/*
 * Records finished downloads in downfile_tab through downDataHepler: a lookup by url, an insert, a
 * full read in insertion order and a delete by url. Each method asks the helper for a database, so
 * the first call opens miterex.db. closeDb closes the helper, and a later call opens it again.
 */
package com.miterex.com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miterex.com.model.FileState;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载文件记录 (downfile_tab)
 */
public class downDataDao {

	/**
	 * One helper per dao; the database behind it is opened lazily, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private downDataHepler dbHelper;

	public downDataDao(Context context) {
		dbHelper = new downDataHepler(context);
	}

	/**
	 * @return true when no record holds url yet, that is when it still needs downloading
	 */
	public boolean isHasFile(String url) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id from downfile_tab where url=?", new String[] { url });
		// Any number of matching rows gives false; only a url with no row at all gives true.
		boolean none = !cursor.moveToFirst();
		cursor.close();
		return none;
	}

	/**
	 * 保存下载完的文件. context is unused: the helper already holds one.
	 */
	public void insertFileState(FileState fileState, Context context) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The insert does not check for an existing row with the same url, so calling isHasFile
		// first is what keeps duplicates out.
		db.execSQL("insert into downfile_tab (file_name,url,filesize) values(?,?,?)",
				new Object[] { fileState.getFileName(), fileState.getUrl(), fileState.getFileSize() });
	}

	/**
	 * 取得所有已下载文件, oldest first
	 */
	public List<FileState> fulfillFile() {
		List<FileState> list = new ArrayList<FileState>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select file_name,url,filesize from downfile_tab order by _id", null);
		while (cursor.moveToNext()) {
			// filesize is read with getInt, matching the int size held by FileState.
			list.add(new FileState(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除记录
	 */
	public void deleteFileState(String url) {
		// Removes every row with this url, duplicates included.
		dbHelper.getWritableDatabase().delete("downfile_tab", "url=?", new String[] { url });
	}

	/**@描述 关闭数据库
	*/
	public void closeDb() {
		dbHelper.close();
	}
}
