/*
 * Plain mutable holder filled through setters; until they are set, the ids and step are 0 and the
 * strings are null.
 */
package com.selritia.oa.client.datamodel.userworkflow;

/**
 * 流程定义(申请列表), 及新建流程的结果(流水号, 节点, 步骤)
 */
public class UserWorkflowItem {
	private int workflowId;
	private String workflowName;
	/**
	 * Stays null until setWorkflowNum is called, which is a different case from the empty-string
	 * value described here.
	 */
	private String workflowNum;	// 流水号, ""为创建失败
	private int nodeId;
	private int step;

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public String getWorkflowNum() {
		return workflowNum;
	}

	public void setWorkflowNum(String workflowNum) {
		this.workflowNum = workflowNum;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
