/*
 * Gson mapping of the music list reply. The song list can never come back null: the outer getter
 * hands out a fresh empty wrapper when ResultDataList is missing, and the inner getter creates and
 * keeps an empty list. MusicInfo has no annotations, so its field names must match the JSON keys
 * exactly.
 */
package com.miterex.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * GetMusicListInterface 的返回, read by Gson:
 * {"Code":0,"Desc":"","ResultDataList":{"LocCoursewareList":[{"name":"","file_path":"","school_name":""}]}}
 */
public class MusicModel {

	@SerializedName("Code")
	private int code;
	@SerializedName("Desc")
	private String desc;
	@SerializedName("ResultDataList")
	private LocCoursewareList locCoursewareList;

	public int getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
	/**
	 * Never null: a reply without ResultDataList gives an empty song list.
	 */
	public LocCoursewareList getLocCoursewareList() {
		// A missing wrapper gives a new object on every call, so songs added to that list are not
		// kept between calls.
		return locCoursewareList != null ? locCoursewareList : new LocCoursewareList();
	}

	public class LocCoursewareList {
		@SerializedName("LocCoursewareList")
		private List<MusicInfo> locCoursewareList;

		public List<MusicInfo> getLocCoursewareList() {
			if (locCoursewareList == null) {
				// The created list is stored, so later calls return the same list.
				locCoursewareList = new ArrayList<MusicInfo>();
			}
			return locCoursewareList;
		}
	}

	/**
	 * 一首歌
	 */
	public class MusicInfo {
		private String name;
		private String file_path;
		private String school_name;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFile_path() {
			return file_path;
		}
		public void setFile_path(String file_path) {
			this.file_path = file_path;
		}
		/**
		 * school_name has no setter; Gson fills fields directly by reflection, so the getter is
		 * enough here.
		 */
		public String getSchool_name() {
			return school_name;
		}
	}
}
