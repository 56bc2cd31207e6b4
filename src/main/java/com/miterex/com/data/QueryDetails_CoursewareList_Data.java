/*
 * Holds one courseware item from a course detail reply: its identity, the course and school it
 * belongs to, where its file is (path and extension as separate strings), a duration, and audit
 * fields. Plain accessors store and return values unchanged, and toString prints all eighteen
 * fields for logging.
 */
package com.miterex.com.data;

import java.io.Serializable;

/**
 * One entry of ResultDataList.CoursewareList (课件).
 */
public class QueryDetails_CoursewareList_Data implements Serializable {

	/**
	 * Fixed at 1, so Java serialization matches the class by this value; adding or removing fields
	 * keeps older serialized copies readable, with missing fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int course_id;
	/**
	 * course_name and school_name travel next to course_id and school_id; nothing here keeps a
	 * name and its id in step.
	 */
	private String course_name;
	private int duration;
	private String description;
	/**
	 * file_path and file_ext are separate strings; nothing here joins them or checks that the
	 * extension matches the path.
	 */
	private String file_path;
	private String file_ext;
	private int cmsid;
	private int subject_id;
	private int school_id;
	private String school_name;
	private int order_number;
	/**
	 * An int here, while the menu entry record keeps is_approvaled as a String.
	 */
	private int is_approvaled;
	private int input_user_id;
	private String input_time;
	private int update_user_id;
	private String update_time;

	public int getId() {
		return id;
	}
	/**
	 * Setters store values as given with no checks: null strings, negative ids and a negative
	 * duration are all accepted.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public String getFile_ext() {
		return file_ext;
	}
	public void setFile_ext(String file_ext) {
		this.file_ext = file_ext;
	}
	public int getCmsid() {
		return cmsid;
	}
	public void setCmsid(int cmsid) {
		this.cmsid = cmsid;
	}
	public int getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public int getOrder_number() {
		return order_number;
	}
	public void setOrder_number(int order_number) {
		this.order_number = order_number;
	}
	public int getIs_approvaled() {
		return is_approvaled;
	}
	public void setIs_approvaled(int is_approvaled) {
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
		// Prints every field in declaration order; null strings print as "null".
		return "QueryDetails_CoursewareList_Data [id=" + id
				+ ", name=" + name
				+ ", course_id=" + course_id
				+ ", course_name=" + course_name
				+ ", duration=" + duration
				+ ", description=" + description
				+ ", file_path=" + file_path
				+ ", file_ext=" + file_ext
				+ ", cmsid=" + cmsid
				+ ", subject_id=" + subject_id
				+ ", school_id=" + school_id
				+ ", school_name=" + school_name
				+ ", order_number=" + order_number
				+ ", is_approvaled=" + is_approvaled
				+ ", input_user_id=" + input_user_id
				+ ", input_time=" + input_time
				+ ", update_user_id=" + update_user_id
				+ ", update_time=" + update_time + "]";
	}

}
