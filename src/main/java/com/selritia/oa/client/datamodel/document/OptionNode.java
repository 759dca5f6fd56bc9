/*
 * Describes a workflow node, either as a selectable next node with its allowed handlers or as one
 * step of the handling record, holding plain values with no logic.
 */
package com.selritia.oa.client.datamodel.document;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程环节: 可选的下一环节及其办理人, 也用作办理过程的一步
 */
public class OptionNode {

	private long nodeId;
	private String nodeName = "";
	private String transactTime = "";
	private String transactor = "";
	/**
	 * Both allow flags are only stored; nothing here checks them against the size or content of
	 * listMember.
	 */
	private boolean allowMultiTransactor;
	private boolean allowOtherTransactor;
	/**
	 * There is no setter, so members are added through the list returned by getListMember.
	 */
	private List<Member> listMember = new ArrayList<Member>();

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

	public boolean isAllowMultiTransactor() {
		return allowMultiTransactor;
	}

	public void setAllowMultiTransactor(boolean allowMultiTransactor) {
		this.allowMultiTransactor = allowMultiTransactor;
	}

	public boolean isAllowOtherTransactor() {
		return allowOtherTransactor;
	}

	public void setAllowOtherTransactor(boolean allowOtherTransactor) {
		this.allowOtherTransactor = allowOtherTransactor;
	}

	public List<Member> getListMember() {
		return listMember;
	}
}
