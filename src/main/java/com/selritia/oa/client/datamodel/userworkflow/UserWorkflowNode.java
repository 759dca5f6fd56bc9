/*
 * Mutable holder for one workflow node: scalar settings arrive through setters, while the element
 * list is created here and filled in place through getElementList, since it has no setter.
 */
package com.selritia.oa.client.datamodel.userworkflow;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程节点: 可办理的表单元素, 办理标志, 撤回列表的步骤与节点
 */
public class UserWorkflowNode {
	/**
	 * Never null, because it is created at construction and never reassigned; callers add form
	 * items to the returned list directly.
	 */
	private List<UserFormItem> elementList = new ArrayList<UserFormItem>();
	private int flag;	// 1 允许催办, 2 允许退回
	/**
	 * Kept separate from flag; both are 0 until set.
	 */
	private int flag2;	// 1 不允许接受工作, 2 多人办理
	private int step;
	private int nodeId;
	private String nodeName;

	public List<UserFormItem> getElementList() {
		return elementList;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag2() {
		return flag2;
	}

	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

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
}
