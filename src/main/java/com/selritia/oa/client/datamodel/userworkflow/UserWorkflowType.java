/*
 * Plain mutable pair of an int id and a name, filled through setters; typeId is 0 and typeName is
 * null until set.
 */
package com.selritia.oa.client.datamodel.userworkflow;

/**
 * 流程类型
 */
public class UserWorkflowType {
	private int typeId;
	private String typeName;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
