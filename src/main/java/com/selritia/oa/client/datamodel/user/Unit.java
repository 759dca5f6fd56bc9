/*
 * Holds one unit as an int id, a name and a sign int that is stored as given.
 */
package com.selritia.oa.client.datamodel.user;

/**
 * 单位
 */
public class Unit {

	private int unitId;
	private String unitName;
	private int sign;

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}
}
