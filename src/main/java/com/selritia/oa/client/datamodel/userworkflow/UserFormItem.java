/*
 * Form element descriptor whose constructor fixes every field except miniOption; after
 * construction only defaultValue and miniOption can change, through their setters.
 */
package com.selritia.oa.client.datamodel.userworkflow;

import java.util.HashMap;
import java.util.List;

/**
 * 表单项(表单元素)
 */
public class UserFormItem {
	private int number;	// 在表单中的序号
	private int displayType;
	private String name;	// 标签
	private String nameStr;	// 字段名
	private String fatherName;
	private String fatherNameStr;	// 关联的上级字段名, ""为无
	private int checkType;
	private String defaultValue;
	/**
	 * The constructor stores the given list reference and getAddDate returns that same list, so
	 * changes made through any holder are seen by all of them; the maps are raw HashMap, so keys
	 * and values are plain Objects.
	 */
	private List<HashMap> addDate;	// 选项: key 标签, value 值
	private int inputType;
	private int fieldLength;
	private int maxLines;
	private String maxValue;
	private String minValue;
	private int flag;	// 1 必填, 4 多选, 16 接收数据
	private String allowType;
	private String rejectType;
	/**
	 * Not set by the constructor, so it stays 0 until setMiniOption is called.
	 */
	private int miniOption;

	/**
	 * Takes 17 arguments, covering every field except miniOption, in declaration order; many
	 * neighbours share a type (int or String), so swapped arguments still compile and keeping call
	 * sites in this order matters.
	 */
	public UserFormItem(int number, int displayType, String name, String nameStr,
			String fatherName, String fatherNameStr, int checkType, String defaultValue,
			List<HashMap> addDate, int inputType, int fieldLength, int maxLines,
			String maxValue, String minValue, int flag, String allowType, String rejectType) {
		this.number = number;
		this.displayType = displayType;
		this.name = name;
		this.nameStr = nameStr;
		this.fatherName = fatherName;
		this.fatherNameStr = fatherNameStr;
		this.checkType = checkType;
		this.defaultValue = defaultValue;
		this.addDate = addDate;
		this.inputType = inputType;
		this.fieldLength = fieldLength;
		this.maxLines = maxLines;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.flag = flag;
		this.allowType = allowType;
		this.rejectType = rejectType;
	}

	public int getNumber() {
		return number;
	}

	public int getDisplayType() {
		return displayType;
	}

	public String getName() {
		return name;
	}

	public String getNameStr() {
		return nameStr;
	}

	public String getFatherName() {
		return fatherName;
	}

	public String getFatherNameStr() {
		return fatherNameStr;
	}

	public int getCheckType() {
		return checkType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * One of only two fields that can be replaced after construction; all others keep their
	 * constructor values.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<HashMap> getAddDate() {
		return addDate;
	}

	public int getInputType() {
		return inputType;
	}

	public int getFieldLength() {
		return fieldLength;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public int getFlag() {
		return flag;
	}

	public String getAllowType() {
		return allowType;
	}

	public String getRejectType() {
		return rejectType;
	}

	public int getMiniOption() {
		return miniOption;
	}

	public void setMiniOption(int miniOption) {
		this.miniOption = miniOption;
	}
}
