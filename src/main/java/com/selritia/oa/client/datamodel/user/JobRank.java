/*
 * Holds one job rank as an int id and a name.
 */
package com.selritia.oa.client.datamodel.user;

/**
 * 职级
 */
public class JobRank {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
