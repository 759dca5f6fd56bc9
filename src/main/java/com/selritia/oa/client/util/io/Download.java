/*
 * Downloads a URL into a file under the external storage directory and reports the outcome as an
 * int code. It checks the storage state, skips files that already exist, re-encodes the URL,
 * streams the body in 8 KB chunks, and closes every stream on every path.
 */
package com.selritia.oa.client.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import android.os.Environment;

/**
 * HTTP 文件下载到 sdcard
 */
public class Download {

	/**
	 * 下载文件到 sdcard/dir/fileName
	 * @param urlStr 文件地址
	 * @param dir sdcard 下的目录(以"/"结尾)
	 * @param fileName 文件名
	 * @return 0 下载成功, 1 文件已存在, -1 下载失败, -2 没有sdcard
	 */
	public int DownFile(String urlStr, String dir, String fileName) {
		// Checked before any file work, so a missing card gives -2 and never reaches the network.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return -2;
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		File file = new File(folder, fileName);
		// An existing file is never overwritten or re-checked, even if it differs from the server
		// copy.
		if (file.exists())
			return 1;
		// The result is ignored; if the folder cannot be made, the FileOutputStream below throws
		// and the call returns -1.
		folder.mkdirs();
		try {
			URL url = new URL(urlStr);
			// 路径中的中文等字符按 UTF-8 编码后请求
			url = new URL(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			// HttpURLConnection throws IOException here for error statuses, which the outer catch
			// turns into -1.
			InputStream in = conn.getInputStream();
			OutputStream out;
			// The output file is opened only after the connection succeeds, so a network failure
			// leaves no empty file behind.
			try {
				out = new FileOutputStream(file);
			} catch (Exception e) {
				// The finally block below is not entered yet, so the input and connection are
				// closed here before rethrowing.
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial file keeps the next call from seeing it and returning 1 for a
			// broken download.
			file.delete();
			return -1;
		}
	}
}
