/*
 * Holds one plan category as a long id and a name; its id is a long, while the contact Type of the
 * same simple name uses an int.
 */
package com.selritia.oa.client.datamodel.plan;

/**
 * 计划/总结类别
 */
public class Type {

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
