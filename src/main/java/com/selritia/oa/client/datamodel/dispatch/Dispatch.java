/*
 * Data holder for one incoming-document record, used both as a list row and as the full detail,
 * with getters and setters and no logic of its own. It implements Serializable with a fixed
 * serialVersionUID, so instances can go through Java serialization. String fields start as empty
 * strings, so getters return "" rather than null until a setter passes null.
 */
package com.selritia.oa.client.datamodel.dispatch;

import java.io.Serializable;

/**
 * 收文: 列表项(待办、已办、监控)与详细内容
 */
public class Dispatch implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private long dispatchId;
	/** 待办环节(办理、会签时接收与发送用) */
	private long node;
	private int mode;
	/** 1 办理, 2 会签, 3 签收 */
	private int transactType;
	private String dispatchName = "";
	/** 0 普通, 1 急件, 2 加急, 3 特急 */
	private int priority;
	/**
	 * A separate display text: setting priority does not update it, so both must be set to stay
	 * consistent.
	 */
	private String priorityStr = "";
	private String applyTime = "";
	private String applicantName = "";
	private String sender = "";
	private String transactor = "";
	private String endTime = "";
	private String state = "";
	/** 是否可撤销 */
	private boolean isRecall;

	private String sendDepartment = "";
	private String fileNum = "";
	private String receiveDep = "";
	private String content = "";

	public long getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(long dispatchId) {
		this.dispatchId = dispatchId;
	}

	public long getNode() {
		return node;
	}

	public void setNode(long node) {
		this.node = node;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTransactType() {
		return transactType;
	}

	public void setTransactType(int transactType) {
		this.transactType = transactType;
	}

	public String getDispatchName() {
		return dispatchName;
	}

	public void setDispatchName(String dispatchName) {
		this.dispatchName = dispatchName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityStr() {
		return priorityStr;
	}

	public void setPriorityStr(String priorityStr) {
		this.priorityStr = priorityStr;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isRecall() {
		return isRecall;
	}

	public void setIsRecall(boolean isRecall) {
		this.isRecall = isRecall;
	}

	public String getSendDepartment() {
		return sendDepartment;
	}

	public void setSendDepartment(String sendDepartment) {
		this.sendDepartment = sendDepartment;
	}

	public String getFileNum() {
		return fileNum;
	}

	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}

	public String getReceiveDep() {
		return receiveDep;
	}

	public void setReceiveDep(String receiveDep) {
		this.receiveDep = receiveDep;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
