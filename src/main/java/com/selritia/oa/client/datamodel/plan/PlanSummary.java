/*
 * Describes one plan or summary: id, title, type, department, sharing, creator, activity,
 * category, content and attachment list. Every field has its own getter and setter, and nothing
 * derives one field from another, so related fields such as a name and its id must be kept in step
 * by callers.
 */
package com.selritia.oa.client.datamodel.plan;

import java.util.ArrayList;

/**
 * 计划/总结
 */
public class PlanSummary {

	/**
	 * The id starts at 0 until set.
	 */
	private long id;
	private String title;
	/**
	 * The type is a raw int stored as given, starting at 0.
	 */
	private int type;
	/**
	 * department and departmentId are stored separately; setting the id leaves the name unchanged,
	 * and the reverse.
	 */
	private String department;
	private int departmentId;
	private String shareState;
	private String shareUserName;
	/**
	 * The replay and activity booleans use isReplay and isActivity, so their bean property names
	 * are "replay" and "activity". Both start false, and activity is kept apart from the
	 * activityState string.
	 */
	private boolean replay;
	private String createUserName;
	private String activityState;
	/**
	 * category and categoryId are independent fields, like the department pair.
	 */
	private String category;
	private long categoryId;
	/**
	 * The content type is a raw int, starting at 0 and not checked.
	 */
	private int contentType;
	private String content;
	private boolean activity;
	/**
	 * Unlike Report, this list starts null, so callers must call setAttachmentList before adding
	 * entries. The setter keeps the given list object itself, so later changes made through the
	 * caller's reference show up here.
	 */
	private ArrayList<Attachment> attachmentList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getShareState() {
		return shareState;
	}

	public void setShareState(String shareState) {
		this.shareState = shareState;
	}

	public String getShareUserName() {
		return shareUserName;
	}

	public void setShareUserName(String shareUserName) {
		this.shareUserName = shareUserName;
	}

	public boolean isReplay() {
		return replay;
	}

	public void setReplay(boolean replay) {
		this.replay = replay;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getActivityState() {
		return activityState;
	}

	public void setActivityState(String activityState) {
		this.activityState = activityState;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public ArrayList<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(ArrayList<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}
}
