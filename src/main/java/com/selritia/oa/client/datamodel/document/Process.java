/*
 * Holds an outgoing-document process: whether a process is bound, the current node id and the
 * next-node options, which start as an empty list and can be replaced through setOptionNode.
 */
package com.selritia.oa.client.datamodel.document;

import java.util.ArrayList;
import java.util.List;

/**
 * 发文流程: 是否绑定流程、当前环节与可选的下一环节
 */
public class Process {

	private boolean isbindProcess;
	private long currentNodeId;
	private List<OptionNode> optionNode = new ArrayList<OptionNode>();

	public boolean isIsbindProcess() {
		return isbindProcess;
	}

	public void setIsbindProcess(boolean isbindProcess) {
		this.isbindProcess = isbindProcess;
	}

	public long getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	public List<OptionNode> getOptionNode() {
		return optionNode;
	}

	public void setOptionNode(List<OptionNode> optionNode) {
		this.optionNode = optionNode;
	}
}
