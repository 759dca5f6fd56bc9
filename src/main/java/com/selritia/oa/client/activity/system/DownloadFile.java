/*
 * Downloads an update package from the URL in the "version" extra and then opens it with the
 * package installer. onCreate reads the extras and calls downloadFile, which builds a
 * DownloadAction and runs it. DownloadAction copies the HTTP response byte by byte on a new thread
 * into a "selritia" folder on external storage. Every 100 bytes the thread sends MSG_PROGRESS to
 * handler, which asks DownloadAction for the byte count and puts it on the progress bar. When the
 * stream ends, the thread starts the install intent and finishes the activity.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.system.Version;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends Activity {

	private static final int MSG_PROGRESS = 1;
	private ProgressBar mProgressBar;
	/**
	 * Read from the "version" extra in onCreate; downloadFile reads its download URL, so the
	 * intent must carry this extra.
	 */
	private Version version;
	private String urlStr = "";
	private String appName = "";
	private DownloadAction downloadAction;// 下载任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.system_download);
		version = (Version) getIntent().getExtras().get("version");
		// Any value other than 103 or 104 keeps the layout's own note text; 0 is used when the
		// extra is absent.
		int witch = getIntent().getIntExtra("witch", 0);
		if (witch == 103) {
			((TextView) findViewById(R.id.system_update_note))
					.setText("进行重要更新中,请稍等...");
		}
		if (witch == 104) {
			((TextView) findViewById(R.id.system_update_note))
					.setText("进行强制更新中,请稍等...");
		}
		// The download starts as soon as the activity is created, with no confirmation step.
		downloadFile();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 下载资源
	 */
	private void downloadFile() {
		urlStr = version.getDownloadUrl();
		// Takes the part after the last slash, e.g. ".../files/app.apk" gives "app.apk"; a URL
		// with no slash gives the whole string, because lastIndexOf returns -1 and adding 1 makes
		// 0.
		appName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		downloadAction = new DownloadAction(urlStr, appName);
		downloadAction.execute();
	}

	/**
	 * 安装应用
	 */
	public void installApp() {
		// Must match where the download thread writes: the external storage root, then "selritia",
		// then appName.
		String fileName = Environment.getExternalStorageDirectory() + "/selritia/" + appName;
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		i.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Runs on the thread that created the activity, so progress from the download thread reaches
	 * the bar through messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				mProgressBar.setProgress(downloadAction.getProgress());
			}
		}
	};

	/**
	 * 下载实现，用线程去完成下载任务
	 * 
	 */
	private class DownloadAction {
		/**
		 * Kept as fields so the finally block can close them whichever step failed.
		 */
		private OutputStream os;
		private InputStream is;
		private String urlAddress;
		/**
		 * Length in bytes taken from the response; getContentLength gives -1 when the server does
		 * not report it.
		 */
		private int max;
		private int progress;
		private String fileName;

		/**
		 * 设置url地址
		 * 
		 * @param url
		 *            下载路径
		 * @param fileName
		 *            文件名
		 */
		public DownloadAction(String url, String fileName) {
			this.urlAddress = url;
			this.fileName = fileName;
		}

		/**
		 * openConnection only creates the connection object; the request is made on the worker
		 * thread when getContentLength is first called.
		 */
		public void execute() {
			System.out.println("更新apk路径:------------" + urlAddress);
			try {
				final URL url = new URL(urlAddress);
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The bar is assigned before the thread starts, so any message the thread sends
				// finds it set.
				mProgressBar = (ProgressBar) findViewById(R.id.system_download_pb);// 获取Android中提供的ProgressBar对象
				mProgressBar.setVisibility(View.VISIBLE);

				// 开启一个线程来下载
				new Thread() {
					@Override
					public void run() {
						try {
							// 在此线程中连接取文件长度: 界面线程不能联网
							max = conn.getContentLength();// byte
							mProgressBar.setMax(max);// 设置ProgressBar显示最大值
							File file = new File(Environment.getExternalStorageDirectory(), "selritia/");
							if (!file.exists()) {
								// mkdir creates only this last folder level.
								file.mkdir();
							}
							is = new BufferedInputStream(conn.getInputStream());
							os = new BufferedOutputStream(
									new FileOutputStream(new File(file
											.getAbsolutePath(), fileName)));
							int temp;
							progress = 0;
							if (is != null) {
								// One byte per call; the BufferedInputStream serves most calls
								// from its buffer rather than the socket.
								while ((temp = is.read()) != -1) {
									os.write(temp);
									progress++;
									// For a 250-byte file, messages go out at 100 and 200, and the
									// last 50 bytes send none.
									if (progress % 100 == 0) {// 每100个字节，同步进度
										Message msg = new Message();
										msg.what = MSG_PROGRESS;
										handler.sendMessage(msg);
									}
								}
								is.close();
								os.close();
								installApp();
								finish();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {// 出错时也关闭流并断开连接
							// Runs whether the copy finished or an IOException stopped it, so the
							// connection is disconnected on both paths.
							Utils.closeQuietly(os, is);
							conn.disconnect();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 获取文件下载进度
		 * 
		 * @return 下载进度
		 */
		public int getProgress() {
			// Hides the bar once the counted bytes equal the reported length; when the length is
			// -1 the two never match.
			if (progress == max) {
				mProgressBar.setVisibility(View.GONE);
			}
			return progress;
		}
	}
}
