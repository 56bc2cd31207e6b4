/*
 * Holds one comment record as a Serializable bean: each private field has a setter, most have a
 * getter, and toString prints all of them.
 */
package com.miterex.com.data;

import java.io.Serializable;

/**
 * One entry of ResultDataList.commentlist (评论).
 */
public class CommentlistData implements Serializable {

	/**
	 * Fixed at 1, so adding fields stays compatible with objects written before; renaming or
	 * removing a field loses its value on reading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Int fields are 0 until set.
	 */
	private int id;
	private String content;
	private int student_id;
	private String student_name;
	private String student_email;
	private String student_img;
	private String owner_type;
	private int owner_id;
	private int father_id;
	private int order_number;
	/**
	 * Stored as a String; nothing here checks its value.
	 */
	private String is_approvaled;
	private int input_user_id;
	/**
	 * Times are kept as strings; nothing here parses them.
	 */
	private String input_time;
	private int update_user_id;
	private String update_time;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * student_id, student_email, owner_type, owner_id and father_id have setters but no getters,
	 * so their values are seen only through toString.
	 */
	public void setStudent_id(int student_id) {
		this.student_id = student_id;
	}
	public String getStudent_name() {
		return student_name;
	}
	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
	public void setStudent_email(String student_email) {
		this.student_email = student_email;
	}
	public String getStudent_img() {
		return student_img;
	}
	public void setStudent_img(String student_img) {
		this.student_img = student_img;
	}
	public void setOwner_type(String owner_type) {
		this.owner_type = owner_type;
	}
	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}
	public void setFather_id(int father_id) {
		this.father_id = father_id;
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
	@Override
	public String toString() {
		// Fields print in declaration order, and a null string prints as null.
		return "CommentlistData [id=" + id
				+ ", content=" + content
				+ ", student_id=" + student_id
				+ ", student_name=" + student_name
				+ ", student_email=" + student_email
				+ ", student_img=" + student_img
				+ ", owner_type=" + owner_type
				+ ", owner_id=" + owner_id
				+ ", father_id=" + father_id
				+ ", order_number=" + order_number
				+ ", is_approvaled=" + is_approvaled
				+ ", input_user_id=" + input_user_id
				+ ", input_time=" + input_time
				+ ", update_user_id=" + update_user_id
				+ ", update_time=" + update_time + "]";
	}

}
