/*
 * Holds one list item or detail record for several kinds of content in a single Serializable bean;
 * each kind fills the fields it has and leaves the rest at their defaults. Gson writes the fields
 * directly by name, so the setters run only when code calls them. The getters feed the screens,
 * and toString prints every field, including those without a getter.
 */
package com.miterex.com.data;

import java.io.Serializable;

/**
 * One item of a course, live, information, e-book or amusement list, or one detail record.
 * Field names are the JSON keys, so Gson fills it too (BookDetailModel).
 */
public class HomeSub_CourseList_Data implements Serializable {

	/**
	 * All fields are int or String, so default serialization covers the whole object, and the
	 * fixed id lets added fields stay compatible with objects written before.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int whose key is missing stays 0, which cannot be told apart from a real 0.
	 */
	private int id;
	private String name;
	private int clicks;
	private String team_teacher_names;
	private String description;
	private int subject_id;
	private String subject_name;
	private int school_id;
	private String school_name;
	private int order_number;
	/**
	 * A String flag, as in CommentlistData; nothing here checks its value.
	 */
	private String is_approvaled;
	private int input_user_id;
	/**
	 * The input and update fields hold ids and time strings; no time is parsed here.
	 */
	private String input_time;
	private int update_user_id;
	private String update_time;
	/**
	 * class_ids and class_names are separate strings; nothing here keeps them in step.
	 */
	private String class_ids;
	private String class_names;
	private int grade_id;
	private String grade_name;
	private String head_img;
	private int classhover;
	private String title; //直播/资讯
	private String position;
	private String live_time;
	private String live_end_time;
	private String img_path;
	private String live_back;
	private String teachername;
	private String guest;
	private String browser;
	private String guestpwd;
	/**
	 * business_id is a String, unlike the int ids above.
	 */
	private String business_id;
	private String business_name;
	private String status;
	private int course_id;
	private String course_name;
	/**
	 * file_path and file_ext are stored apart; nothing here checks that the path ends with the
	 * extension.
	 */
	private String file_path;
	private String file_ext;
	private int cmsid;
	private String author; //电子书
	private String author_description;
	private String language;
	private String fid; //娱乐
	private int restype; //娱乐: 1 视频, 2 音乐专辑

	/**
	 * These accessors are plain reads and writes with no checks.
	 */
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
	/**
	 * clicks, like class_ids, grade_name, classhover, the live times, live_back, guest, guestpwd,
	 * business_id, status and language, has a setter but no getter, so it is read only through
	 * toString.
	 */
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	public String getTeam_teacher_names() {
		return team_teacher_names;
	}
	public void setTeam_teacher_names(String team_teacher_names) {
		this.team_teacher_names = team_teacher_names;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}
	public String getSubject_name() {
		return subject_name;
	}
	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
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
	public void setClass_ids(String class_ids) {
		this.class_ids = class_ids;
	}
	public String getClass_names() {
		return class_names;
	}
	public void setClass_names(String class_names) {
		this.class_names = class_names;
	}
	public int getGrade_id() {
		return grade_id;
	}
	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}
	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setClasshover(int classhover) {
		this.classhover = classhover;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setLive_time(String live_time) {
		this.live_time = live_time;
	}
	public void setLive_end_time(String live_end_time) {
		this.live_end_time = live_end_time;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public void setLive_back(String live_back) {
		this.live_back = live_back;
	}
	public String getTeachername() {
		return teachername;
	}
	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}
	public void setGuest(String guest) {
		this.guest = guest;
	}
	public String getBrowser() {
		return browser;
	}
	public void setBrowser(String browser) {
		this.browser = browser;
	}
	public void setGuestpwd(String guestpwd) {
		this.guestpwd = guestpwd;
	}
	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}
	public String getBusiness_name() {
		return business_name;
	}
	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	/**
	 * Returned as stored, and null when the key was missing.
	 */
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
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor_description() {
		return author_description;
	}
	public void setAuthor_description(String author_description) {
		this.author_description = author_description;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * fid is a String, not an int like id.
	 */
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	/**
	 * This is 0 when the key was missing, which is neither of the values in the field's note.
	 */
	public int getRestype() {
		return restype;
	}
	public void setRestype(int restype) {
		this.restype = restype;
	}
	@Override
	public String toString() {
		// Fields print in declaration order, and a null string prints as null.
		return "HomeSub_CourseList_Data [id=" + id
				+ ", name=" + name
				+ ", clicks=" + clicks
				+ ", team_teacher_names=" + team_teacher_names
				+ ", description=" + description
				+ ", subject_id=" + subject_id
				+ ", subject_name=" + subject_name
				+ ", school_id=" + school_id
				+ ", school_name=" + school_name
				+ ", order_number=" + order_number
				+ ", is_approvaled=" + is_approvaled
				+ ", input_user_id=" + input_user_id
				+ ", input_time=" + input_time
				+ ", update_user_id=" + update_user_id
				+ ", update_time=" + update_time
				+ ", class_ids=" + class_ids
				+ ", class_names=" + class_names
				+ ", grade_id=" + grade_id
				+ ", grade_name=" + grade_name
				+ ", head_img=" + head_img
				+ ", classhover=" + classhover
				+ ", title=" + title
				+ ", position=" + position
				+ ", live_time=" + live_time
				+ ", live_end_time=" + live_end_time
				+ ", img_path=" + img_path
				+ ", live_back=" + live_back
				+ ", teachername=" + teachername
				+ ", guest=" + guest
				+ ", browser=" + browser
				+ ", guestpwd=" + guestpwd
				+ ", business_id=" + business_id
				+ ", business_name=" + business_name
				+ ", status=" + status
				+ ", course_id=" + course_id
				+ ", course_name=" + course_name
				+ ", file_path=" + file_path
				+ ", file_ext=" + file_ext
				+ ", cmsid=" + cmsid
				+ ", author=" + author
				+ ", author_description=" + author_description
				+ ", language=" + language
				+ ", fid=" + fid
				+ ", restype=" + restype + "]";
	}

}
