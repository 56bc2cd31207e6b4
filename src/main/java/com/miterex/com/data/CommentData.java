/*
 * Holds one parsed comment-list response: a status code, a description, a record count kept as
 * text, and the list of CommentlistData entries, each read and written through its own getter and
 * setter, with toString joining them all for logging.
 */
package com.miterex.com.data;

import java.io.Serializable;
import java.util.List;

public class CommentData implements Serializable{
	
	private int code;
	private String desc;
	/**
	 * Stored as a String, so callers must parse it before using it as a number.
	 */
	private String dataRecordsCount;
	private List<CommentlistData> commentlistDatas;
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
	public String getDataRecordsCount() {
		return dataRecordsCount;
	}
	public void setDataRecordsCount(String dataRecordsCount) {
		this.dataRecordsCount = dataRecordsCount;
	}
	public List<CommentlistData> getCommentlistDatas() {
		return commentlistDatas;
	}
	public void setCommentlistDatas(List<CommentlistData> commentlistDatas) {
		this.commentlistDatas = commentlistDatas;
	}
	@Override
	public String toString() {
		return "CommentData [code=" + code + ", desc=" + desc
				+ ", dataRecordsCount=" + dataRecordsCount
				+ ", commentlistDatas=" + commentlistDatas + "]";
	}
	

}
