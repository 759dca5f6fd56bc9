/*
 * Carries one work report: id, titles, sender, receiver names, send time, content, a read flag and
 * a list of Attachment entries. Scalar fields have getters and setters, while the attachment list
 * is only reachable through its getter.
 */
package com.selritia.oa.client.datamodel.report;

import com.selritia.oa.client.datamodel.plan.Attachment;

import java.util.ArrayList;

/**
 * 工作报告
 */
public class Report {

	private long id;
	private String title;
	private String secondTitle;
	private String senderName;
	/**
	 * All receivers share one string, so splitting them into names is left to callers.
	 */
	private String receiverNames;
	private String sendTime;
	private String content;
	/**
	 * Starts false, so a fresh Report reads as unread; getIsRead and setIsRead make the bean
	 * property name "isRead".
	 */
	private boolean isRead;
	/**
	 * Created empty with each Report and given no setter, so callers fill it by adding to the list
	 * that getAttachmentList returns, and a new Report never hands out null here.
	 */
	private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();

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

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverNames() {
		return receiverNames;
	}

	public void setReceiverNames(String receiverNames) {
		this.receiverNames = receiverNames;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public ArrayList<Attachment> getAttachmentList() {
		return attachmentList;
	}
}
