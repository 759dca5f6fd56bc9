/*
 * Holds one department as an int id, a name and a departmentEncoding string. The three are set
 * separately, and nothing ties the encoding to the id or name.
 */
package com.selritia.oa.client.datamodel.user;

/**
 * 部门
 */
public class Department {

	private int departmentId;
	private String departmentName;
	private String departmentEncoding;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentEncoding() {
		return departmentEncoding;
	}

	public void setDepartmentEncoding(String departmentEncoding) {
		this.departmentEncoding = departmentEncoding;
	}
}
