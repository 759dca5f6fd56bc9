/*
 * Holds one attachment of a feedback message as two strings, a display name and a full download
 * address, each null until set.
 */
package com.selritia.oa.client.datamodel.infoBack;

/**
 * 留言附件
 */
public class InfobackAttachment {

	private String attName;
	/** 完整的下载地址 */
	private String attPaht;

	public String getAttName() {
		return attName;
	}

	public void setAttName(String attName) {
		this.attName = attName;
	}

	public String getAttPaht() {
		return attPaht;
	}

	public void setAttPaht(String attPaht) {
		this.attPaht = attPaht;
	}
}
