/*
 * Holds one workflow entry as a plain mutable bean of text, Boolean, long and int properties. Each
 * property has a getter and setter pair, with no checks or conversion between them.
 */
package com.selritia.oa.client.datamodel.workflow;

public class FlowProcessInformation {
	private String title;
	private String applyUser;
	private String transactNode;
	private String flowNum;
	private String nextNode;
	/**
	 * Times are kept as Strings exactly as supplied. Nothing here parses or orders them, so the
	 * format is up to whoever fills the object.
	 */
	private String applayTime;
	private String receiverTime;
	private String transactTime;
	private String transactor;
	/**
	 * Boolean wrappers start as null, not false. Unboxing them into a primitive boolean while they
	 * are unset throws NullPointerException.
	 */
	private Boolean urge;
	private Boolean change;
	/**
	 * Long ids default to 0 until set, so 0 cannot be told apart from an id that was never
	 * assigned.
	 */
	private long nodeId;
	//流程ID
	private long workflowId; 
	private int flag;
	
	
	
	public String getApplyUser() {
		return applyUser;
	}
	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTransactNode() {
		return transactNode;
	}
	public void setTransactNode(String transactNode) {
		this.transactNode = transactNode;
	}
	public String getFlowNum() {
		return flowNum;
	}
	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}
	public String getNextNode() {
		return nextNode;
	}
	public void setNextNode(String nextNode) {
		this.nextNode = nextNode;
	}
	public String getApplayTime() {
		return applayTime;
	}
	public void setApplayTime(String applayTime) {
		this.applayTime = applayTime;
	}
	public String getReceiverTime() {
		return receiverTime;
	}
	public void setReceiverTime(String receiverTime) {
		this.receiverTime = receiverTime;
	}
	public String getTransactTime() {
		return transactTime;
	}
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	/**
	 * Returns the wrapper itself, which is null when setUrge was never called.
	 */
	public Boolean getUrge() {
		return urge;
	}
	public void setUrge(Boolean urge) {
		this.urge = urge;
	}
	public Boolean getChange() {
		return change;
	}
	public void setChange(Boolean change) {
		this.change = change;
	}
	public long getNodeId() {
		return nodeId;
	}
	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}
	public long getWorkflowId() {
		return workflowId;
	}
	public void setWorkflowId(long workflowId) {
		this.workflowId = workflowId;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
