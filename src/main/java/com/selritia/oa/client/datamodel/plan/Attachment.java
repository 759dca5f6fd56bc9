/*
 * Pairs two strings for one attachment, read and written separately; both Report and PlanSummary
 * keep lists of these.
 */
package com.selritia.oa.client.datamodel.plan;

/**
 * 附件: 文件名(oldPath)与下载路径(newPath)
 */
public class Attachment {

	private String oldPath;
	private String newPath;

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}
}
