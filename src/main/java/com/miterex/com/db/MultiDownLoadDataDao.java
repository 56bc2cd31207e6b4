/*
 * Reads and writes download records in localdata_tab, one row per file name holding URL,
 * downloaded size, total size and status, converting rows to and from DownloadModel. Inserts open
 * the database by name from the caller's Context inside a block synchronized on a shared lock.
 * Lookups, updates, listing and deletes go through the downDataHepler created in the constructor.
 */
package com.miterex.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.miterex.com.model.DownloadModel;

import java.util.ArrayList;
import java.util.List;

public class MultiDownLoadDataDao {
	
	private static final String DATABASE_NAME = "miterex.db";
	private downDataHepler dbHelper;
	/**
	 * Static, so every instance shares this one monitor around insertFileState.
	 */
	public static String file_Lock = "fileLock";
	
	public MultiDownLoadDataDao(Context mContext){
		dbHelper = new downDataHepler(mContext);
	}
	
	/**
	 * 添加下载
	 * @param info
	 * @param activity
	 */
	public void insertFileState(DownloadModel info, Context activity) {
		synchronized (file_Lock) {
			SQLiteDatabase db = activity.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			db.beginTransaction();
			try {
				// The six placeholders follow the column list in order; on an SQLException the
				// transaction ends without being marked successful, so the insert is rolled back,
				// and the database is closed either way.
				db.execSQL("insert into localdata_tab (_id,file_name,url,fileSize,totalfilesize,status) values(?,?,?,?,?,?)",
								new Object[] {null, info.getName(),info.getNetUrl(),info.getFileSize(),info.getTotalSize(),info.getState()});
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 判断是否有的下载的文件
	 */
	public DownloadModel isHasFile(String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		DownloadModel model = null;
		String sql = "select * from localdata_tab where file_name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { name });
		if (cursor != null) {
			// If several rows share the name the loop keeps the last; with no match the method
			// returns null.
			while (cursor.moveToNext()) {
				model = new DownloadModel(
						cursor.getString(cursor.getColumnIndex("file_name")),
						cursor.getString(cursor.getColumnIndex("url")),
						cursor.getLong(cursor.getColumnIndex("fileSize")),
						cursor.getLong(cursor.getColumnIndex("totalfilesize")),
						cursor.getInt(cursor.getColumnIndex("status")));

			}
			cursor.close();
			db.close();
			return model;
		} else {
			return null;
		}
	}
	
	/**
	 * 更新某条记录的状态
	 */
	public synchronized void updateFile(DownloadModel info) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("file_name", info.getName());
		values.put("url", info.getNetUrl());
		values.put("fileSize", info.getFileSize());
		values.put("totalfilesize", info.getTotalSize());
		values.put("status", info.getState());
		// Matches on file_name, so every row with that name gets the new values and nothing
		// changes if none matches.
		db.update("localdata_tab", values, "file_name = ?", new String[] { info.getName()});
	}

	/**
	 * 取得所有下载记录
	 * @return
	 */
	public List<DownloadModel> fulfillFile() {
		List<DownloadModel> list = new ArrayList<DownloadModel>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from localdata_tab ";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Reads columns by position, which assumes the order _id, file_name, url, fileSize,
			// totalfilesize, status used by the insert.
			DownloadModel info = new DownloadModel(cursor.getString(1),cursor.getString(2),cursor.getLong(3),cursor.getLong(4),cursor.getInt(5));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 删除下载
	 * @param name
	 */
	public void deleteFileState(String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("localdata_tab", "file_name=?",new String[] { name });
		db.close();
	}
	
	/**@描述 关闭数据库
	*/
	public void closeDb(){
		dbHelper.close();
	}


}
