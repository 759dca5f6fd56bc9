/*
 * Carries one short message, with a name and a phone string for the sender and the receiver, a
 * send time, the text and a state string. It is Serializable and has no logic beyond its
 * accessors.
 */
package com.selritia.oa.client.datamodel.message;

import java.io.Serializable;

/**
 * 短信
 */
public class Message implements Serializable {

	/**
	 * The fixed serialVersionUID keeps older serialized Message objects readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id starts at 0 until set.
	 */
	private long id;
	private String senderName;
	private String senderPhone;
	private String receiverName;
	private String recvPhone;
	/**
	 * The send time is kept as text, so parsing or ordering messages by it is left to callers.
	 */
	private String sendTime;
	private String messageContent;
	/** 状态(显示文字) */
	private String state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getRecvPhone() {
		return recvPhone;
	}

	public void setRecvPhone(String recvPhone) {
		this.recvPhone = recvPhone;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
