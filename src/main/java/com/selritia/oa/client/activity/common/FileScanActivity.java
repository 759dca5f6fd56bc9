/*
 * Attachment picker built on FileScan's directory browsing. initFileScan empties the shared static
 * slots in Variable. Each pick fills the next free slot until the Global.attachmentNum limit is
 * reached, and the screen closes whether or not the file was kept.
 */
package com.selritia.oa.client.activity.common;

import android.widget.Toast;

import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.workflow.FileScan;

import java.io.File;

/**
 * 选择附件：沿用FileScan的目录浏览，选中的文件追加到Variable.fileArray.
 */
public class FileScanActivity extends FileScan {

	/**
	 * 清空已选附件.
	 */
	public static void initFileScan() {
		Variable.fileNum = 0;
		Variable.fileArray = new File[Global.attachmentNum];
		Variable.file = null;
	}

	@Override
	protected void onFilePicked(File file) {
		// The post-increment stores the file at the current count and then bumps it. Example: with
		// a limit of 3 and fileNum 3, the file is not stored and a toast states the limit.
		if (Variable.fileNum < Variable.fileArray.length) {
			Variable.fileArray[Variable.fileNum++] = file;
			Variable.file = file;
		} else {
			Toast.makeText(this, "最多添加" + Variable.fileArray.length + "个附件", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
