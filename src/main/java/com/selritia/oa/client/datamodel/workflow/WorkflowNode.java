/*
 * Describes one workflow node through plain properties: identity texts, integer codes, opinion
 * text and type, transactor details, time strings and two int flags. It implements Serializable,
 * so an instance can be written with Java object serialization. Every accessor only stores or
 * returns its field, without checks.
 */
package com.selritia.oa.client.datamodel.workflow;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WorkflowNode implements Serializable {
	/**
	 * A fixed version id lets streams written earlier still deserialize after fields are added or
	 * removed, with missing fields left at their defaults. Incompatible type changes to existing
	 * fields still fail.
	 */
	private static final long serialVersionUID = 1L;
	private long nodeId;
	private String nodeName;
	private String nodeDescribe;
	private int nodeSign;
	private int nodeNature;
	private int transactionMethod;
	
	//意见
	private String transactOpinion;
	
	private String currentTransactorName;
	private String applyTime;
	private String receiveTime;
	private String transactTime;
	
	//流转信息类型
	private String transactOpinionType;
	private int flag2;
	private int flag;
	/**
	 * The id is held as a String, unlike the int transactorId in FlowTransactInformation, so
	 * callers must convert between the two.
	 */
	private String transcatorId;

	/**
	 * Each map's keys and value types are not fixed here, and the list is stored and returned by
	 * reference. For serialization to succeed, the list and every value in it must be
	 * serializable.
	 */
	private List<Map<String,Object>> transactorList;
	private String transactorName;
	
	/**
	 * Only constructor. Every field starts at null or 0 until set.
	 */
	public WorkflowNode() {
	}

	public List<Map<String,Object>> getTransactorList() {
		return transactorList;
	}

	public void setTransactorList(List<Map<String,Object>> transactorList) {
		this.transactorList = transactorList;
	}

	public String getTransactorName() {
		return transactorName;
	}

	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}

	public String getTransactOpinionType() {
		return transactOpinionType;
	}

	public void setTransactOpinionType(String transactOpinionType) {
		this.transactOpinionType = transactOpinionType;
	}

	public String getTransactOpinion() {
		return transactOpinion;
	}

	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}

	public String getCurrentTransactorName() {
		return currentTransactorName;
	}

	public void setCurrentTransactorName(String currentTransactorName) {
		this.currentTransactorName = currentTransactorName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public int getFlag2() {
		return flag2;
	}

	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeDescribe() {
		return nodeDescribe;
	}

	public void setNodeDescribe(String nodeDescribe) {
		this.nodeDescribe = nodeDescribe;
	}

	public int getNodeSign() {
		return nodeSign;
	}

	public void setNodeSign(int nodeSign) {
		this.nodeSign = nodeSign;
	}

	public int getNodeNature() {
		return nodeNature;
	}

	public void setNodeNature(int nodeNature) {
		this.nodeNature = nodeNature;
	}

	public int getTransactionMethod() {
		return transactionMethod;
	}

	public void setTransactionMethod(int transactionMethod) {
		this.transactionMethod = transactionMethod;
	}

	public String getTranscatorId() {
		return transcatorId;
	}

	public void setTranscatorId(String transcatorId) {
		this.transcatorId = transcatorId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
