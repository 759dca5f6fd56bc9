/*
 * Holds system-wide settings: a flag, the system start date as a yyyy-MM-dd string and the data
 * cycle in months, with plain getters and setters that check nothing.
 */
package com.selritia.oa.client.datamodel.common;

/**
 * 公用系统配置项
 */
public class Common {

	private int flag;
	/** 系统启用时间 yyyy-MM-dd */
	private String systemStartTime;
	/** 数据周期(月) */
	private int dataCycle;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSystemStartTime() {
		return systemStartTime;
	}

	public void setSystemStartTime(String systemStartTime) {
		this.systemStartTime = systemStartTime;
	}

	public int getDataCycle() {
		return dataCycle;
	}

	public void setDataCycle(int dataCycle) {
		this.dataCycle = dataCycle;
	}
}
