/*
 * Holds one feedback message, or one reply to it: topic, display state, send time, content, sender
 * name and an attachment list. The string fields have no defaults and stay null until set. The
 * attachment list starts empty and has no setter, so callers add to the list returned by
 * getAttachments.
 */
package com.selritia.oa.client.datamodel.infoBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言(回复列表中的一条回复也用此类)
 */
public class InfoBack {

	private long infoBackId;
	private String topic;
	/** 状态(显示文字) */
	private String state;
	private String sendTime;
	private String content;
	private String senderName;
	private List<InfobackAttachment> attachments = new ArrayList<InfobackAttachment>();

	public long getInfoBackId() {
		return infoBackId;
	}

	public void setInfoBackId(long infoBackId) {
		this.infoBackId = infoBackId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public List<InfobackAttachment> getAttachments() {
		return attachments;
	}
}
