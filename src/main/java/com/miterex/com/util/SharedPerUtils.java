/*
 * Reads and writes strings in one private SharedPreferences file named DATAS; getInstanse lazily
 * builds a single shared instance from the application context.
 */
package com.miterex.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPerUtils {
	private static final String DATAS = "DATAS";
	private static SharedPerUtils instance;
	private static SharedPreferences sharedPreferences;

	public SharedPerUtils(Context context) {
		// The preferences field is static, so any direct construction rebinds it for every
		// instance.
		sharedPreferences = context.getSharedPreferences(DATAS,
				Activity.MODE_PRIVATE);
	}

	public static synchronized SharedPerUtils getInstanse(Context context) {
		if (instance == null) {
			instance = new SharedPerUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 获取指定SharePer数据
	 * 
	 * @param key
	 * @return
	 */
	public String getData(String key) {
		// A missing key yields an empty string, not null.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * 将指定数据放入SharePer
	 * 
	 * @param key
	 *            将数据放入SharePer 的data中
	 */
	public void setData(String key, String datas) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, datas);
		editor.commit();
	}
}
