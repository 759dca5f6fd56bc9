/*
 * Holds one conversation partner and their messages; setContent and setTime append to lists
 * instead of replacing, so texts and times line up by index only when each message calls both.
 */
package com.selritia.oa.client.datamodel.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时消息: 对方与一条或多条消息(内容与时间一一对应)
 */
public class Im {

	/** 对方编号 */
	private int receiverId;
	private String receiverName;
	private List<Object> content = new ArrayList<Object>();
	private List<Object> time = new ArrayList<Object>();
	/** 1 未读, 0 已读 */
	private int isRead;

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public List<Object> getContent() {
		return content;
	}

	/**
	 * 追加一条消息内容
	 */
	public void setContent(String content) {
		// E.g. two setContent and two setTime calls leave each list at size 2, and index 1 holds
		// the second message with its time.
		this.content.add(content);
	}

	public List<Object> getTime() {
		return time;
	}

	/**
	 * 追加一条消息时间
	 */
	public void setTime(String time) {
		this.time.add(time);
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
