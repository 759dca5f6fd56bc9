/*
 * Describes one workflow node: id, name, flag, transactor count and settings, a transactor string,
 * a return reason, and a list of transactor maps. Scalar fields have getters and setters, while
 * the list is only reachable through its getter.
 */
package com.selritia.oa.client.datamodel.userworkflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下一步节点(提交结果), 也用于提交办理人与退回节点
 */
public class Node {
	private int nodeId;
	private String nodeName;
	/**
	 * Stored as a raw int; values other than 0 and 1 are not rejected.
	 */
	private int flag;	// 0 串行, 1 并行
	/**
	 * transactorCount is set on its own and is never compared with the size of transactorList.
	 */
	private int transactorCount;
	/**
	 * Kept as an int rather than a boolean, so any value is stored as given.
	 */
	private int isChangeTransactor;
	private String transactor;
	private String returnReason;
	/**
	 * Created empty with each Node and given no setter, so callers add entries through
	 * getTransactorList. The map values are Object, so readers must cast each value to the type
	 * they expect.
	 */
	private List<Map<String, Object>> transactorList = new ArrayList<Map<String, Object>>();	// displayName, transactorId, departmentId, jobId

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getTransactorCount() {
		return transactorCount;
	}

	public void setTransactorCount(int transactorCount) {
		this.transactorCount = transactorCount;
	}

	public int getIsChangeTransactor() {
		return isChangeTransactor;
	}

	public void setIsChangeTransactor(int isChangeTransactor) {
		this.isChangeTransactor = isChangeTransactor;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public List<Map<String, Object>> getTransactorList() {
		return transactorList;
	}
}
