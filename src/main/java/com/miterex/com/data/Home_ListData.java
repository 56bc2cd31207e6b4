/*
 * Same shape as HomeSub_ListData but holding Home_menulist_Data rows: a Serializable bean with
 * status code, description, menu version, a text record count and the row list, built either
 * through the five-argument constructor or through the empty one plus setters.
 */
package com.miterex.com.data;

import java.io.Serializable;
import java.util.List;

public class Home_ListData implements Serializable{

	private static final long serialVersionUID = 1L;
	private int code; //状态码
	private String desc; //描述
	private String menuVer; //版本号
	private String dataRecordsCount;     //总记录数
	private List<Home_menulist_Data> home_menulist_Datas;
	/**
	 * Assigns each argument as given; a null list stays null, so getHome_menulist_Datas can return
	 * null.
	 */
	public Home_ListData(int code, String desc, String menuVer,
			String dataRecordsCount,
			List<Home_menulist_Data> home_menulist_Datas) {
		super();
		this.code = code;
		this.desc = desc;
		this.menuVer = menuVer;
		this.dataRecordsCount = dataRecordsCount;
		this.home_menulist_Datas = home_menulist_Datas;
	}
	public Home_ListData() {
		super();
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
	public List<Home_menulist_Data> getHome_menulist_Datas() {
		return home_menulist_Datas;
	}
	public void setHome_menulist_Datas(List<Home_menulist_Data> home_menulist_Datas) {
		this.home_menulist_Datas = home_menulist_Datas;
	}
	@Override
	public String toString() {
		// Includes the list's own toString, so the log output grows with the number of rows.
		return "Home_ListData [code=" + code + ", desc=" + desc
				+ ", menuVer=" + menuVer + ", dataRecordsCount="
				+ dataRecordsCount + ", home_menulist_Datas="
				+ home_menulist_Datas + "]";
	}
	
	

}
