/*
 * Carries one mail as plain fields, each with its own getter and setter, and is Serializable so a
 * whole Mail can be passed as one object. Nothing in it validates a field or links one field to
 * another, so callers keep them consistent.
 */
package com.selritia.oa.client.datamodel.mail;

import java.io.Serializable;

/**
 * 邮件
 */
public class Mail implements Serializable {

	/**
	 * The fixed serialVersionUID lets earlier serialized Mail objects still be read after
	 * compatible field changes; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * mailId and id are separate longs that both start at 0 until set, so setting one never fills
	 * the other.
	 */
	private long mailId; // 邮件编号
	private long id; // 信箱记录编号(查看阅读情况用)
	private int senderId; // 发件人编号
	private String senderName; // 发件人
	/**
	 * Receivers, copy and blind-copy targets are each kept as one string, not a list, so any
	 * splitting into people is left to callers.
	 */
	private String receiverList; // 收件人
	private String copyTo; // 抄送
	private String secretCopyTo; // 密送
	private String title; // 标题
	private String sendTime; // 发送时间
	private String state; // 状态: 未阅读/已阅读
	/**
	 * Stored as a raw int with no check, so values other than 0 and 1 pass through unchanged; a
	 * new Mail starts at 0.
	 */
	private int contentType; // 内容格式: 0 文本, 1 HTML
	private String content; // 内容
	/**
	 * For example "a.doc:b.pdf" names two attachments; the field stays null when no attachment
	 * path has been set.
	 */
	private String attachmentPath; // 附件路径, 以":"分隔

	public long getMailId() {
		return mailId;
	}

	public void setMailId(long mailId) {
		this.mailId = mailId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getCopyTo() {
		return copyTo;
	}

	public void setCopyTo(String copyTo) {
		this.copyTo = copyTo;
	}

	public String getSecretCopyTo() {
		return secretCopyTo;
	}

	public void setSecretCopyTo(String secretCopyTo) {
		this.secretCopyTo = secretCopyTo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}
}
