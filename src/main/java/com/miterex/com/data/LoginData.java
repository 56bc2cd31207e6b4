/*
 * Carries one account reply as a single flat object: reply status fields first (code, desc,
 * message, token, menu version, record count), then the user's profile and audit fields. Every
 * field is set through its own setter with no checks, so profile fields the reply does not fill
 * keep null or 0. toString gives a loggable view of everything except the two secret fields.
 */
package com.miterex.com.data;

import java.io.Serializable;

/**
 * 登录/注册/修改资料的返回数据: reply header plus ResultData.UserInfo (filled only when Code is 0).
 */
public class LoginData implements Serializable {

	/**
	 * Fixed at 1, so Java serialization matches the class by this value; adding or removing fields
	 * keeps older serialized copies readable, with missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0, the same value the class comment gives for a reply whose user fields are
	 * filled, so an instance whose code was never set reads here like that case.
	 */
	private int code; //状态码
	private String desc; //描述
	private String message;
	private String userToken; //UserToKen
	private String menuVer; //版本号
	/**
	 * A String, not a number, so callers must parse it before any arithmetic.
	 */
	private String dataRecordsCount; //总记录数
	/**
	 * The user id is a String here, while school, class, teacher, role and grade ids are ints.
	 */
	private String id; //用户ID
	private String name; //昵称
	private String pwd;
	private String email; //登录名
	private String sex; //"0" 男, otherwise 女
	private String mob; //手机号
	private int school_id;
	private int class_id;
	private int teacher_id;
	private int roles_id;
	private String head_img; //头像
	private String login_time;
	private int login_num;
	private int order_number;
	/**
	 * An int here, while the menu entry record keeps is_approvaled as a String.
	 */
	private int is_approvaled;
	private int input_user_id;
	private String input_time;
	private int update_user_id;
	private String update_time;
	private int grade_id;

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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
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
	public String getId() {
		return id;
	}
	/**
	 * Setters store values as given: null strings and negative ints are accepted.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMob() {
		return mob;
	}
	public void setMob(String mob) {
		this.mob = mob;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	/**
	 * class_id, teacher_id, roles_id, login_time and login_num have setters, but in this class
	 * their values are read back only by toString.
	 */
	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}
	public void setRoles_id(int roles_id) {
		this.roles_id = roles_id;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}
	public void setLogin_num(int login_num) {
		this.login_num = login_num;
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
	public int getGrade_id() {
		return grade_id;
	}
	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}
	/**
	 * Logged by callers, so pwd and userToken are left out.
	 */
	@Override
	public String toString() {
		// Lists 24 of the 26 fields in declaration order, leaving out pwd and userToken; a new
		// field shows up here only if it is added by hand.
		return "LoginData [code=" + code
				+ ", desc=" + desc
				+ ", message=" + message
				+ ", menuVer=" + menuVer
				+ ", dataRecordsCount=" + dataRecordsCount
				+ ", id=" + id
				+ ", name=" + name
				+ ", email=" + email
				+ ", sex=" + sex
				+ ", mob=" + mob
				+ ", school_id=" + school_id
				+ ", class_id=" + class_id
				+ ", teacher_id=" + teacher_id
				+ ", roles_id=" + roles_id
				+ ", head_img=" + head_img
				+ ", login_time=" + login_time
				+ ", login_num=" + login_num
				+ ", order_number=" + order_number
				+ ", is_approvaled=" + is_approvaled
				+ ", input_user_id=" + input_user_id
				+ ", input_time=" + input_time
				+ ", update_user_id=" + update_user_id
				+ ", update_time=" + update_time
				+ ", grade_id=" + grade_id + "]";
	}

}
