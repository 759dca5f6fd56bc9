/*
 * Carries one schedule entry: theme, place, start and end times, type name, note, and reminder
 * settings. It is Serializable and holds no logic, so no field is checked or derived from another.
 */
package com.selritia.oa.client.datamodel.schedule;

import java.io.Serializable;

/**
 * 日程
 */
public class Schedule implements Serializable {

	/**
	 * The fixed serialVersionUID keeps older serialized Schedule objects readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String theme;
	private String place;
	/**
	 * Start and end times are strings, and nothing here checks that the end comes after the start.
	 */
	private String startTime;
	private String endTime;
	private String typeName;
	private String note;
	/**
	 * isRemind and remindTime are independent; remindTime is stored even while isRemind is false,
	 * starts at 0, and a reminder 15 minutes ahead is kept as 900.
	 */
	private boolean isRemind;
	/** 提前提醒的秒数 */
	private int remindTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean getIsRemind() {
		return isRemind;
	}

	public void setIsRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public int getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}
}
