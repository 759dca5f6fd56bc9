/*
 * Carries one notice: id, title, time, author, attachment path, content with its format code,
 * type, priority and a read flag. It is Serializable, and every field is set and read through its
 * own accessor with no checks or derived values.
 */
package com.selritia.oa.client.datamodel.notice;

import java.io.Serializable;

/**
 * 公告
 */
public class Notice implements Serializable {

	/**
	 * The fixed serialVersionUID keeps older serialized Notice objects readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The notice id starts at 0 until set.
	 */
	private long noticeId;
	private String noticeTitle;
	private String noticeTime;
	private String noticeAuthor;
	/** 附件路径(相对 Global.fileRoot) */
	private String noticeAttachmentPath;
	private String noticeContent;
	/** 0 文本, 1 HTML */
	private int noticeFormat;
	/**
	 * Type and priority are free strings, not codes, so any comparison against them is done by
	 * callers on the text.
	 */
	private String noticeType;
	private String noticePriority;
	/**
	 * Starts false, so a fresh Notice reads as unread until setIsRead(true) is called.
	 */
	private boolean isRead;

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getNoticeAuthor() {
		return noticeAuthor;
	}

	public void setNoticeAuthor(String noticeAuthor) {
		this.noticeAuthor = noticeAuthor;
	}

	public String getNoticeAttachmentPath() {
		return noticeAttachmentPath;
	}

	public void setNoticeAttachmentPath(String noticeAttachmentPath) {
		this.noticeAttachmentPath = noticeAttachmentPath;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public int getNoticeFormat() {
		return noticeFormat;
	}

	public void setNoticeFormat(int noticeFormat) {
		this.noticeFormat = noticeFormat;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticePriority() {
		return noticePriority;
	}

	public void setNoticePriority(String noticePriority) {
		this.noticePriority = noticePriority;
	}

	/**
	 * Named getIsRead and setIsRead rather than isRead, so under JavaBeans naming the property is
	 * "isRead", not "read".
	 */
	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
