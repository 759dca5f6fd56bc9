/*
 * Long-keyed type pair: an id and a name set through setters, which are 0 and null until set.
 */
package com.selritia.oa.client.datamodel.workflow;

/**
 * 流程类型
 */
public class WorkflowType {
	private long typeId;
	private String typeName;

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
