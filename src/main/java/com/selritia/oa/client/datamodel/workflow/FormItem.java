/*
 * Describes one form field: number, display and input type codes, label texts, default value,
 * option rows, limits, required and check flags, grid position and id. Strings start empty and
 * ints at 0, so an item built with the no-argument constructor reads as blank rather than null,
 * except the option list, which stays null.
 */
package com.selritia.oa.client.datamodel.workflow;

import java.util.HashMap;
import java.util.List;

public class FormItem {
	/**
	 * FormItemDateTime uses number as the view tag and as the index into the shared dataCollect
	 * array, so it must be a valid index there.
	 */
	private int number;
	/**
	 * Compared against the display-type codes in FormItemBase, such as DATETIME_FULLDATE.
	 */
	private int displayType;
	private String name = "";
	private String nameStr = "";
	private String defaultValue = "";
	/**
	 * Raw HashMap rows whose keys this class does not define. The list stays null until set.
	 */
	private List<HashMap> addDate;
	private int inputType = 0;
	private int fieldLength = 0;
	/**
	 * FormItemDateTime checks this against ISREQUIRED_REQUIRED (1). Any other value counts as not
	 * required there.
	 */
	private int isRequired = 0;
	private int isCheck = 0;
	private int maxLines = 0;
	private int maxValue = 0;
	private int minValue = 0;
	
	private String trueInfo = "";
	private String falseInfo = "";
	private String info = "";
	
	private long formItemId;
	
	public long getFormItemId() {
		return formItemId;
	}

	public void setFormItemId(long formItemId) {
		this.formItemId = formItemId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTrueInfo() {
		return trueInfo;
	}

	public void setTrueInfo(String trueInfo) {
		this.trueInfo = trueInfo;
	}

	public String getFalseInfo() {
		return falseInfo;
	}

	public void setFalseInfo(String falseInfo) {
		this.falseInfo = falseInfo;
	}

	// 所在列
	private int columnNumber;
	// 所在行
	private int rowNumer;
	
	
	public FormItem(){ }
	
	/**
	 * Sets the thirteen core properties only. formItemId, grid position and the three info texts
	 * keep their defaults and need their setters.
	 */
	public FormItem(int number, int displayType, String name, String nameStr,
			String defaultValue, List<HashMap> addDate, int inputType,
			int fieldLength, int isRequired, int isCheck, int maxLines,
			int maxValue, int minValue) {
		super();
		this.number = number;
		this.displayType = displayType;
		this.name = name;
		this.nameStr = nameStr;
		this.defaultValue = defaultValue;
		this.addDate = addDate;
		this.inputType = inputType;
		this.fieldLength = fieldLength;
		this.isRequired = isRequired;
		this.isCheck = isCheck;
		this.maxLines = maxLines;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	/**
	 * The getter keeps the field's spelling, so bean-style lookups must use the property name
	 * rowNumer.
	 */
	public int getRowNumer() {
		return rowNumer;
	}

	public void setRowNumer(int rowNumer) {
		this.rowNumer = rowNumer;
	}

	public String getNameStr() {
		return nameStr;
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddDate(List<HashMap> addDate) {
		this.addDate = addDate;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}

	public void setIsRequired(int isRequired) {
		this.isRequired = isRequired;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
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

	public String getDefaultValue() {
		return defaultValue;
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

	public int getIsRequired() {
		return isRequired;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
