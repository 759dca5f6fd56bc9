/*
 * Holds one node handler as an integer id and a display name; the name starts as "" and neither
 * field is checked.
 */
package com.selritia.oa.client.datamodel.document;

/**
 * 环节办理人
 */
public class Member {

	private int transcatorId;
	private String transcatorName = "";

	public int getTranscatorId() {
		return transcatorId;
	}

	public void setTranscatorId(int transcatorId) {
		this.transcatorId = transcatorId;
	}

	public String getTranscatorName() {
		return transcatorName;
	}

	public void setTranscatorName(String transcatorName) {
		this.transcatorName = transcatorName;
	}
}
