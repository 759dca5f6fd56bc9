/*
 * Holds an int versionCode, starting at 0, and a download URL string; comparing versions is left
 * to callers. It is Serializable with a fixed serialVersionUID.
 */
package com.selritia.oa.client.datamodel.system;

import java.io.Serializable;

/**
 * 版本信息: 版本号、下载地址
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
