/*
 * Mutable holder with long ids, filled through setters; the two id fields are reused once a flow
 * is created, so their meaning depends on which call filled them.
 */
package com.selritia.oa.client.datamodel.workflow;

/**
 * 可申请的流程; 新建流程后 workflowId 为流程实例ID, nodeId 为申请人当前环节ID
 */
public class WorkflowItem {
	private long workflowId;
	private String workflowName;
	private long nodeId;

	public long getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(long workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}
}
