/*
 * Wraps the item list given to its constructor, keeping that same list object with no copy and no
 * setter, so changes made to it elsewhere show through getItems.
 */
package com.selritia.oa.client.datamodel.userworkflow;

import java.util.List;

/**
 * 表单: 持有传入的表单项列表本身(工厂会清空它)
 */
public class UserForm {
	private List<UserFormItem> items;

	public UserForm(List<UserFormItem> items) {
		this.items = items;
	}

	public List<UserFormItem> getItems() {
		return items;
	}
}
