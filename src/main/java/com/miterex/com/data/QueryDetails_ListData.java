/*
 * Holds one course-detail query response: status code, description, menu version, total record
 * count and the list of QueryDetails_CoursewareList_Data entries. As a Serializable bean it is
 * filled through setters after the empty constructor or through the five-argument constructor, and
 * toString prints every field.
 */
package com.miterex.com.data;

import java.io.Serializable;
import java.util.List;

public class QueryDetails_ListData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int code; //状态码
	private String desc; //描述
	private String menuVer; //版本号
	/**
	 * An int here, where the sibling response classes keep the count as a String; it is 0 when
	 * never set.
	 */
	private int dataRecordsCount;     //总记录数
	/**
	 * Stored by reference and null until set, so callers should check it before iterating.
	 */
	private List<QueryDetails_CoursewareList_Data> coursewareList_Datas;
	
	public QueryDetails_ListData() {
		super();
	}

	public QueryDetails_ListData(int code, String desc, String menuVer,
			int dataRecordsCount,
			List<QueryDetails_CoursewareList_Data> coursewareList_Datas) {
		super();
		this.code = code;
		this.desc = desc;
		this.menuVer = menuVer;
		this.dataRecordsCount = dataRecordsCount;
		this.coursewareList_Datas = coursewareList_Datas;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMenuVer() {
		return menuVer;
	}

	public void setMenuVer(String menuVer) {
		this.menuVer = menuVer;
	}

	public int getDataRecordsCount() {
		return dataRecordsCount;
	}

	public void setDataRecordsCount(int dataRecordsCount) {
		this.dataRecordsCount = dataRecordsCount;
	}

	public List<QueryDetails_CoursewareList_Data> getCoursewareList_Datas() {
		return coursewareList_Datas;
	}

	public void setCoursewareList_Datas(
			List<QueryDetails_CoursewareList_Data> coursewareList_Datas) {
		this.coursewareList_Datas = coursewareList_Datas;
	}

	@Override
	public String toString() {
		return "QueryDetails_ListData [code=" + code + ", desc=" + desc
				+ ", menuVer=" + menuVer + ", dataRecordsCount="
				+ dataRecordsCount + ", coursewareList_Datas="
				+ coursewareList_Datas + "]";
	}
	
	

}
