/*
 * Opens a file in another installed app, choosing the MIME type from the file's extension. A short
 * toast is shown when no app can handle the file.
 */
package com.selritia.oa.client.util;

import java.io.File;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

/**
 * 调用其他程序打开文件(按扩展名确定类型)
 */
public class CallOtherOpeanFile {

	public void openFile(Context context, File file) {
		String name = file.getName();
		// Takes everything after the last dot, in lower case: "Report.PDF" gives "pdf". A name
		// with no dot yields the whole name, because lastIndexOf returns -1.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的程序", Toast.LENGTH_SHORT).show();
		}
	}
}
