/*
 * Carries what is submitted when acting on a workflow step: opinion text, chosen next node,
 * designated operator by name and int id, attachment path and a target action code. Every accessor
 * only stores or returns its field.
 */
package com.selritia.oa.client.datamodel.workflow;

public class FlowTransactInformation {
	//流程意见
	private String transactOpinion;
	//流转节点
	private String nextNode;
	//指定的操作者
	private String transactor;
	//指定的操作者(id值)
	private int transactorId;
	//附件路径
	private String attachmentPath;
	//表单提交的目标动作
	private int transactState;
	/**
	 * Public int constants 1 to 4. As static final compile-time constants, their values are copied
	 * into classes that use them, so changing one needs those classes recompiled.
	 */
	public static final int niban = 1;
	public static final int daiban = 2;
	public static final int cuiban = 3;
	public static final int weituo = 4;
	
	
	public String getTransactOpinion() {
		return transactOpinion;
	}
	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}
	public String getNextNode() {
		return nextNode;
	}
	public void setNextNode(String nextNode) {
		this.nextNode = nextNode;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	/**
	 * Returns 0 when no operator id has been set.
	 */
	public int getTransactorId() {
		return transactorId;
	}
	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}
	public String getAttachmentPath() {
		return attachmentPath;
	}
	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}
	public int getTransactState() {
		return transactState;
	}
	public void setTransactState(int transactState) {
		this.transactState = transactState;
	}
	
	
}
