/*
 * Maps the GetBookDetails reply through Gson field annotations. getBookmodel hides the nested
 * ResultData wrapper and gives null when that wrapper is missing. Keys the class does not declare
 * are ignored.
 */
package com.miterex.com.json;

import com.google.gson.annotations.SerializedName;
import com.miterex.com.data.HomeSub_CourseList_Data;

/**
 * GetBookDetails 的返回, read by Gson: {"Code":0,"Desc":"","ResultData":{"Bookmodel":{...}}}, the
 * book record having the same keys as a Booklist item.
 */
public class BookDetailModel {

	/**
	 * -1 until read, so a reply without Code is not taken as success.
	 */
	@SerializedName("Code")
	private int code = -1;
	@SerializedName("Desc")
	private String desc;
	@SerializedName("ResultData")
	private ResultData resultData;

	public int getCode() {
		return code;
	}
	/**
	 * null when the reply has no Desc.
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * 电子书记录, or null when the reply has none.
	 */
	public HomeSub_CourseList_Data getBookmodel() {
		return resultData == null ? null : resultData.bookmodel;
	}

	/**
	 * Only Bookmodel is taken from ResultData; Gson skips any other keys found there.
	 */
	static class ResultData {
		@SerializedName("Bookmodel")
		HomeSub_CourseList_Data bookmodel;
	}
}
