/*
 * Holds one submitted form field: an int type, a key and value, a count, and two string lists,
 * name and saveName. Every field is set and read separately with no checks.
 */
package com.selritia.oa.client.datamodel.userworkflow;

import java.util.List;

/**
 * 提交的表单项: 类型, 字段名, 值, 及名称/保存名称列表
 */
public class UploadFormItem {
	private int type;
	private String key;
	private String value;
	/**
	 * count is stored independently and is never compared with the sizes of the two lists.
	 */
	private int count;
	/**
	 * Both lists stay null until set, and nothing makes an entry in name line up with the entry at
	 * the same index in saveName.
	 */
	private List<String> name;
	private List<String> saveName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getSaveName() {
		return saveName;
	}

	public void setSaveName(List<String> saveName) {
		this.saveName = saveName;
	}
}
