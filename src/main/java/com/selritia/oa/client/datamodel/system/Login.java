/*
 * Keeps a system's id, name, site, function module, hasYXT flag and area, next to sign, pageSize
 * and pageNum values, all in one bean. Numbers start at 0 and the flag at false until set, and no
 * field is checked or derived.
 */
package com.selritia.oa.client.datamodel.system;

/**
 * 登录系统信息与区域/系统列表请求参数
 */
public class Login {

	private long sysId;
	private String sysName;
	private String sysSite;
	private String functionModule;
	/**
	 * Read through isHasYXT, so under JavaBeans naming the property is "hasYXT".
	 */
	private boolean hasYXT;
	private long areaId;
	private String areaName;
	/**
	 * sign is a raw int stored as given.
	 */
	private int sign;
	/**
	 * Nothing checks that pageSize or pageNum is positive, and this class does not fix whether
	 * pages count from 0 or 1.
	 */
	private int pageSize;
	private int pageNum;

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getSysSite() {
		return sysSite;
	}

	public void setSysSite(String sysSite) {
		this.sysSite = sysSite;
	}

	public String getFunctionModule() {
		return functionModule;
	}

	public void setFunctionModule(String functionModule) {
		this.functionModule = functionModule;
	}

	public boolean isHasYXT() {
		return hasYXT;
	}

	public void setHasYXT(boolean hasYXT) {
		this.hasYXT = hasYXT;
	}

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
