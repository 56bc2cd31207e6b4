/*
 * Carries one home sub-list response: status code, description, menu version, total record count
 * as text, and the list of HomeSub_CourseList_Data rows. It is a Serializable bean, filled either
 * field by field through setters after the no-argument constructor or all at once through the
 * five-argument constructor; no field is checked or copied, so the list passed in is the very one
 * stored.
 */
package com.miterex.com.data;

import java.io.Serializable;
import java.util.List;

public class HomeSub_ListData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int code; //状态码
	private String desc; //描述
	private String menuVer; //版本号
	/**
	 * Kept as a String, unlike the int count in QueryDetails_ListData, so it must be parsed before
	 * use as a number.
	 */
	private String dataRecordsCount;     //总记录数
	private List<HomeSub_CourseList_Data> homeSub_CourseList_Datas;
	public HomeSub_ListData() {
		super();
	}
	
	public HomeSub_ListData(int code, String desc, String menuVer,
			String dataRecordsCount,
			List<HomeSub_CourseList_Data> homeSub_CourseList_Datas) {
		super();
		this.code = code;
		this.desc = desc;
		this.menuVer = menuVer;
		this.dataRecordsCount = dataRecordsCount;
		this.homeSub_CourseList_Datas = homeSub_CourseList_Datas;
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
	public String getDataRecordsCount() {
		return dataRecordsCount;
	}
	public void setDataRecordsCount(String dataRecordsCount) {
		this.dataRecordsCount = dataRecordsCount;
	}
	public List<HomeSub_CourseList_Data> getHomeSub_CourseList_Datas() {
		return homeSub_CourseList_Datas;
	}
	public void setHomeSub_CourseList_Datas(
			List<HomeSub_CourseList_Data> homeSub_CourseList_Datas) {
		this.homeSub_CourseList_Datas = homeSub_CourseList_Datas;
	}

	@Override
	public String toString() {
		return "HomeSub_ListData [code=" + code + ", desc=" + desc
				+ ", menuVer=" + menuVer + ", dataRecordsCount="
				+ dataRecordsCount + ", homeSub_CourseList_Datas="
				+ homeSub_CourseList_Datas + "]";
	}
	
	

}
