/*
 * Holds one main-screen menu entry as read from a reply, with plain getters and setters and a
 * toString that prints every field. Values are stored exactly as given: setters do no checks, and
 * unset fields keep Java defaults (null or 0).
 */
package com.miterex.com.data;

import java.io.Serializable;

/**
 * One entry of ResultDataList.menulist (主界面菜单).
 */
public class Home_menulist_Data implements Serializable {

	/**
	 * Fixed at 1, so Java serialization matches the class by this value and not by a computed
	 * hash. Adding or removing fields keeps older serialized copies readable, with missing fields
	 * left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String codeid; //菜单CODE码, e.g. C0001
	private int order_number;
	/**
	 * Held as a String here, while the login and courseware records hold is_approvaled as an int,
	 * so comparisons must be on text.
	 */
	private String is_approvaled;
	private int input_user_id;
	private String input_time;
	private int update_user_id;
	private String update_time;
	/**
	 * Written by setIs_delete and read back in this class only by toString.
	 */
	private String is_delete;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCodeid() {
		return codeid;
	}
	public void setCodeid(String codeid) {
		this.codeid = codeid;
	}
	public int getOrder_number() {
		return order_number;
	}
	public void setOrder_number(int order_number) {
		this.order_number = order_number;
	}
	public String getIs_approvaled() {
		return is_approvaled;
	}
	public void setIs_approvaled(String is_approvaled) {
		this.is_approvaled = is_approvaled;
	}
	public int getInput_user_id() {
		return input_user_id;
	}
	public void setInput_user_id(int input_user_id) {
		this.input_user_id = input_user_id;
	}
	public String getInput_time() {
		return input_time;
	}
	public void setInput_time(String input_time) {
		this.input_time = input_time;
	}
	public int getUpdate_user_id() {
		return update_user_id;
	}
	public void setUpdate_user_id(int update_user_id) {
		this.update_user_id = update_user_id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}
	@Override
	public String toString() {
		// Prints all ten fields in declaration order, is_delete included; null strings print as
		// "null".
		return "Home_menulist_Data [id=" + id
				+ ", name=" + name
				+ ", codeid=" + codeid
				+ ", order_number=" + order_number
				+ ", is_approvaled=" + is_approvaled
				+ ", input_user_id=" + input_user_id
				+ ", input_time=" + input_time
				+ ", update_user_id=" + update_user_id
				+ ", update_time=" + update_time
				+ ", is_delete=" + is_delete + "]";
	}

}
