/*
 * Immutable id, name and remark for one tree node; TreeViewAdapter displays only the name.
 */
package com.selritia.oa.client.activity.contact;

/**
 * 树节点的显示数据, 存为 "编号,名称,备注"
 */
public class Data {

	private int id;
	private String name;
	private String remark;

	public Data(int id, String name, String remark) {
		this.id = id;
		this.name = name;
		this.remark = remark;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}
}
