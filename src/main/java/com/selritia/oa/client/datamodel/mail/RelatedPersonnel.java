/*
 * Gathers the people around one mail as four id/name pairs of strings: sender, receivers, copy and
 * blind copy. Each of the eight fields is set and read on its own, with no logic tying them
 * together.
 */
package com.selritia.oa.client.datamodel.mail;

/**
 * 邮件相关人员(回复全部用), 编号与名称均为逗号分隔的串
 */
public class RelatedPersonnel {

	/**
	 * Ids are strings here, unlike the int senderId in Mail, since each field may hold several
	 * comma-separated ids. Nothing checks that an id string and its name string list the same
	 * number of entries, so ids "3,7" beside a name string with one name is stored as given.
	 */
	private String senderId; // 发件人
	private String senderName;
	private String receiverId; // 收件人
	private String receiverName;
	private String copySenderId; // 抄送人
	private String copySenderName;
	private String secretSenderId; // 密送人
	private String secretSenderName;

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getCopySenderId() {
		return copySenderId;
	}

	public void setCopySenderId(String copySenderId) {
		this.copySenderId = copySenderId;
	}

	public String getCopySenderName() {
		return copySenderName;
	}

	public void setCopySenderName(String copySenderName) {
		this.copySenderName = copySenderName;
	}

	public String getSecretSenderId() {
		return secretSenderId;
	}

	public void setSecretSenderId(String secretSenderId) {
		this.secretSenderId = secretSenderId;
	}

	public String getSecretSenderName() {
		return secretSenderName;
	}

	public void setSecretSenderName(String secretSenderName) {
		this.secretSenderName = secretSenderName;
	}
}
