/*
 * Stores a document-number module: its name, the number style template and the current number;
 * this class only holds them and does no {Year} or {No} replacement itself.
 */
package com.selritia.oa.client.datamodel.document;

/**
 * 文号模块: 样式中的 {Year}、{No} 由年份与当前号替换
 */
public class Module {

	private String moduleName = "";
	private String fileNumStyle = "";
	private int currentNum;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getFileNumStyle() {
		return fileNumStyle;
	}

	public void setFileNumStyle(String fileNumStyle) {
		this.fileNumStyle = fileNumStyle;
	}

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}
}
