/*
 * Holds one contact type as an int id and a name; it shares the simple name Type with the plan
 * package class, so code using both must qualify one of them.
 */
package com.selritia.oa.client.datamodel.patriarchContact;

/**
 * 家长联系人类型
 */
public class Type {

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
