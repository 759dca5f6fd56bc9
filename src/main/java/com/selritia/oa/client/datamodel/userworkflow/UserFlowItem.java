/*
 * Describes one workflow item in motion: serial and file numbers, workflow and file names, step,
 * node, applicant, transact type, flow and form ids, flag2, and the form content. All fields have
 * plain accessors, and nothing here validates or derives one value from another.
 */
package com.selritia.oa.client.datamodel.userworkflow;

/**
 * 流转中的流程文件: 待办/检索列表的行, 及流程详情
 */
public class UserFlowItem {
	/**
	 * Both numbers are kept as strings, so they can hold any text the source supplies.
	 */
	private String flowNumStr;	// 流水号
	private String fileNumStr;
	private String workflowName;
	/**
	 * Starts as an empty string rather than null, unlike the other string fields, so reading it
	 * before setFileName returns a non-null value.
	 */
	private String fileName = "";
	/**
	 * stepNum and nodeId are separate ints, each 0 until set.
	 */
	private int stepNum;
	private int nodeId;
	private String transactNodeName;
	private String applyUserName;
	private String applyTime;
	/**
	 * Values outside 1, 2 and 3 are stored without any check.
	 */
	private int transactType;	// 1 正常办理, 2 退回, 3 接受工作
	/**
	 * flowId, formId and formVersionNum are independent ints; nothing checks that the version
	 * belongs to the form.
	 */
	private int flowId;
	private int formId;
	private int formVersionNum;
	/**
	 * flag2 is stored as given, and this class does no bit tests on it.
	 */
	private int flag2;	// 2 可作废, 4 可删除, 8 可撤回
	/**
	 * Placeholders in this text are left as they are; this class does not fill them in.
	 */
	private String flowContent;	// 表单HTML, 以{nameStr}占位

	public String getFlowNumStr() {
		return flowNumStr;
	}

	public void setFlowNumStr(String flowNumStr) {
		this.flowNumStr = flowNumStr;
	}

	public String getFileNumStr() {
		return fileNumStr;
	}

	public void setFileNumStr(String fileNumStr) {
		this.fileNumStr = fileNumStr;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStepNum() {
		return stepNum;
	}

	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getTransactNodeName() {
		return transactNodeName;
	}

	public void setTransactNodeName(String transactNodeName) {
		this.transactNodeName = transactNodeName;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public int getTransactType() {
		return transactType;
	}

	public void setTransactType(int transactType) {
		this.transactType = transactType;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getFormId() {
		return formId;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public int getFormVersionNum() {
		return formVersionNum;
	}

	public void setFormVersionNum(int formVersionNum) {
		this.formVersionNum = formVersionNum;
	}

	public int getFlag2() {
		return flag2;
	}

	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	public String getFlowContent() {
		return flowContent;
	}

	public void setFlowContent(String flowContent) {
		this.flowContent = flowContent;
	}
}
