/*
 * Mutable record for one workflow entry, filled through setters and read by list and detail
 * screens. The same fields are reused by the to-do and search listings, so flowId and state must
 * be read according to which listing produced the item. Attachments start as an empty list; every
 * string starts as null.
 */
package com.selritia.oa.client.datamodel.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程项: 待办中 flowId 为环节ID, 搜索中为流程实例ID
 */
public class FlowItem {
	/**
	 * Held as a long, unlike the int ids of the userworkflow model, so values beyond the int range
	 * fit.
	 */
	private long flowId;
	private String flowNumStr;
	private String workflowName;
	private String title;
	private String transactNodeName;
	private String applyUser;
	private String transactor;
	private String applyTime;
	/**
	 * Kept apart from applyTime; both times are stored as text exactly as given, with no parsing
	 * here.
	 */
	private String summitTime;
	// 节点ID
	private long nodeId;
	// 状态位: 待办 1 催办 2 只读; 搜索 0 归档 2 作废 4 测试 8 只读
	private int state;
	// 表单类型, 2 可在手机上创建
	private int formType;
	// 表单模板(HTML)
	private String content;
	// 附件: attachmentName, attachmentPath
	private List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();

	public long getFlowId() {
		return flowId;
	}

	public void setFlowId(long flowId) {
		this.flowId = flowId;
	}

	public String getFlowNumStr() {
		return flowNumStr;
	}

	public void setFlowNumStr(String flowNumStr) {
		this.flowNumStr = flowNumStr;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTransactNodeName() {
		return transactNodeName;
	}

	public void setTransactNodeName(String transactNodeName) {
		this.transactNodeName = transactNodeName;
	}

	public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getSummitTime() {
		return summitTime;
	}

	public void setSummitTime(String summitTime) {
		this.summitTime = summitTime;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the live list, so callers can add attachment maps to it directly.
	 */
	public List<Map<String, Object>> getAttachments() {
		return attachments;
	}

	/**
	 * Replaces the list reference outright, with no copy, so passing null makes getAttachments
	 * return null instead of the empty default.
	 */
	public void setAttachments(List<Map<String, Object>> attachments) {
		this.attachments = attachments;
	}
}
