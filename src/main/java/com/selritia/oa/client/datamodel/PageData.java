/*
 * One page of list items plus the total on the server; addPageData merges a following page by
 * appending its items and taking its total, and ignores null, so a failed request leaves the data
 * unchanged.
 */
package com.selritia.oa.client.datamodel;

import java.util.ArrayList;

/**
 * 分页数据: 当前页列表与服务器端总记录数
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PageData {

	private ArrayList list = new ArrayList();

	/** 总记录数; -9999 表示后台服务无响应 */
	private int recordCount;

	/** 上级单位Id, -1 为顶级 */
	private int superId = -1;

	private long superAreaId;

	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getSuperId() {
		return superId;
	}

	public void setSuperId(int superId) {
		this.superId = superId;
	}

	public long getSuperAreaId() {
		return superAreaId;
	}

	public void setSuperAreaId(long superAreaId) {
		this.superAreaId = superAreaId;
	}

	/**
	 * 追加下一页的数据
	 * @param pageData 可为null(请求失败)
	 */
	public void addPageData(PageData pageData) {
		if (pageData == null)
			return;
		// E.g. with 20 items held and a next page of 20 with total 45, the list grows to 40 and
		// recordCount becomes 45.
		list.addAll(pageData.getList());
		recordCount = pageData.getRecordCount();
	}
}
