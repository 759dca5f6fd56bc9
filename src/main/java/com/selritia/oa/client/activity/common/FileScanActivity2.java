/*
 * Picker for the document body. It reuses FileScan browsing, and each pick overwrites the previous
 * body file in Variable before the screen closes.
 */
package com.selritia.oa.client.activity.common;

import com.selritia.oa.client.util.workflow.FileScan;

import java.io.File;

/**
 * 选择公文正文：沿用FileScan的目录浏览，选中的文件记入Variable.contentName/contentFile.
 */
public class FileScanActivity2 extends FileScan {

	/**
	 * 清空已选正文.
	 */
	public static void initFileScan() {
		Variable.contentName = "";
		Variable.contentFile = null;
	}

	@Override
	protected void onFilePicked(File file) {
		Variable.contentName = file.getName();
		Variable.contentFile = file;
		finish();
	}
}
