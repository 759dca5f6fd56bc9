/*
 * Data holder for an outgoing document, covering its type, list-row fields and detail fields, with
 * getters and setters and no logic. It is Serializable with a fixed serialVersionUID. String
 * fields start as empty strings and the two attachment lists as empty lists, so a new object
 * returns no nulls until a setter passes one.
 */
package com.selritia.oa.client.datamodel.document;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发文: 发文类型(typeId、typeName)、列表项与详细内容
 */
public class Document implements Serializable {

	private static final long serialVersionUID = 1L;

	private long documentId;
	private long typeId;
	private String typeName = "";
	private String documentName = "";
	/** 一般、紧急、特急 */
	private String priorityStr = "一般";
	private String state = "";
	private String applyTime = "";
	private String applicantName = "";
	/** 文号 */
	private String docNum = "";
	/** 发文机构 */
	private String sendDp = "";
	/** 抄送 */
	private String copySendDp = "";
	/** 主题词 */
	private String mainTopic = "";
	/** 核稿人 */
	private String checkPeople = "";
	/** 正文文件名 */
	private String contentName = "";
	/** 正文在文件根目录下的路径 */
	private String contentPath = "";
	/**
	 * Names and paths are two independent lists; nothing here keeps their sizes equal, so any
	 * pairing by index depends on callers adding to both in the same order.
	 */
	private ArrayList<String> attachmentNames = new ArrayList<String>();
	private ArrayList<String> attachmentPaths = new ArrayList<String>();
	/** 当前用户是否待办 */
	private boolean transact;

	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getPriorityStr() {
		return priorityStr;
	}

	public void setPriorityStr(String priorityStr) {
		this.priorityStr = priorityStr;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getSendDp() {
		return sendDp;
	}

	public void setSendDp(String sendDp) {
		this.sendDp = sendDp;
	}

	public String getCopySendDp() {
		return copySendDp;
	}

	public void setCopySendDp(String copySendDp) {
		this.copySendDp = copySendDp;
	}

	public String getMainTopic() {
		return mainTopic;
	}

	public void setMainTopic(String mainTopic) {
		this.mainTopic = mainTopic;
	}

	public String getCheckPeople() {
		return checkPeople;
	}

	public void setCheckPeople(String checkPeople) {
		this.checkPeople = checkPeople;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	/**
	 * Returns the live list, so adding to the result changes this document.
	 */
	public ArrayList<String> getAttachmentNames() {
		return attachmentNames;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show up here.
	 */
	public void setAttachmentNames(ArrayList<String> attachmentNames) {
		this.attachmentNames = attachmentNames;
	}

	public ArrayList<String> getAttachmentPaths() {
		return attachmentPaths;
	}

	public void setAttachmentPaths(ArrayList<String> attachmentPaths) {
		this.attachmentPaths = attachmentPaths;
	}

	public boolean isTransact() {
		return transact;
	}

	public void setTransact(boolean transact) {
		this.transact = transact;
	}
}
