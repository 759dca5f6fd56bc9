/*
 * Bundles counters for several kinds of pending items with one PageData value. Each counter is an
 * int that starts at 0 and is set on its own; nothing here totals them.
 */
package com.selritia.oa.client.datamodel.system;

import com.selritia.oa.client.datamodel.PageData;

/**
 * 待办数量与最新通知
 */
public class Pending {

	/**
	 * Counts are not checked, so a negative value is kept as given.
	 */
	private int noticeNum;
	private int mailNum;
	private int messageNum;
	private int dispatchNum;
	private int infoBackNum;
	private int workFlowNum;
	/**
	 * workFlowNum and userWorkFlowNum are separate counters; setting one leaves the other
	 * unchanged.
	 */
	private int userWorkFlowNum;
	private int imNum;
	/**
	 * Stays null until setPageData is called.
	 */
	private PageData pageData;

	public int getNoticeNum() {
		return noticeNum;
	}

	public void setNoticeNum(int noticeNum) {
		this.noticeNum = noticeNum;
	}

	public int getMailNum() {
		return mailNum;
	}

	public void setMailNum(int mailNum) {
		this.mailNum = mailNum;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public int getDispatchNum() {
		return dispatchNum;
	}

	public void setDispatchNum(int dispatchNum) {
		this.dispatchNum = dispatchNum;
	}

	public int getInfoBackNum() {
		return infoBackNum;
	}

	public void setInfoBackNum(int infoBackNum) {
		this.infoBackNum = infoBackNum;
	}

	public int getWorkFlowNum() {
		return workFlowNum;
	}

	public void setWorkFlowNum(int workFlowNum) {
		this.workFlowNum = workFlowNum;
	}

	public int getUserWorkFlowNum() {
		return userWorkFlowNum;
	}

	public void setUserWorkFlowNum(int userWorkFlowNum) {
		this.userWorkFlowNum = userWorkFlowNum;
	}

	public int getImNum() {
		return imNum;
	}

	public void setImNum(int imNum) {
		this.imNum = imNum;
	}

	public PageData getPageData() {
		return pageData;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}
}
