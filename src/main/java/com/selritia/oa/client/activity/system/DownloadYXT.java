/*
 * Shows a dialog offering to download a fixed APK, then downloads it and opens the package
 * installer. createDialog inflates a layout with a progress bar and two buttons. Confirm derives
 * the file name from appUrl and starts a DownloadAction; cancel closes the dialog. DownloadAction
 * copies the response on a new thread into a fixed "selritia" folder and reports progress every
 * 100 bytes through handler. When the copy ends it starts the installer through the context and
 * dismisses the dialog.
 */
package com.selritia.oa.client.activity.system;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载掌上校讯通之类
 * 
 */
public class DownloadYXT {

	private static final int MSG_PROGRESS = 1;

	/**
	 * Set in createDialog and used by the cancel button and by the download thread; a download can
	 * only start from this dialog, so it is set by then.
	 */
	private Dialog dialog;
	private String appUrl = "http://mobile.example/yuanxt.apk";
	private ProgressBar progressBar;
	private String appName = "";
	private DownloadAction downloadAction;// 下载任务
	private Context mContext;

	public DownloadYXT(Context cont) {
		mContext = cont;
	}

	/**
	 * 下载资源
	 */
	public void downloadFile() {
		// Only shows the dialog; the download itself begins when the user presses the confirm
		// button.
		createDialog();
	}

	/**
	 * 创建对话框
	 * 
	 * @return 对话框
	 */
	private Dialog createDialog() {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View layout = factory.inflate(R.layout.download_dialog, null);
		progressBar = (ProgressBar) layout.findViewById(R.id.system_download_pb);

		// 获取自定义Dialog布局中的控件
		Button bt1 = (Button) layout.findViewById(R.id.album_confirm);
		// bt2 is used inside the confirm listener, so as a local it must stay effectively final.
		Button bt2 = (Button) layout.findViewById(R.id.album_cancel);
		// 添加按钮监听
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After confirming, the cancel button gets the "background download" label but
				// still only cancels the dialog, and the download thread keeps running.
				bt2.setText("后台下载");
				appName = appUrl.substring(appUrl.lastIndexOf("/") + 1);
				// Each press makes a new DownloadAction and thread; handler always reads whichever
				// was assigned last.
				downloadAction = new DownloadAction(appUrl, appName);
				downloadAction.execute();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog = new Dialog(mContext, R.style.NewTheme);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/**
	 * 安装应用
	 */
	public void installApp() {
		// Fixed path, the same folder the download thread creates, plus the name taken from
		// appUrl.
		String fileName = "/mnt/sdcard/selritia/" + appName;
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		i.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	/**
	 * Created on the thread that constructed this object; the download thread reaches progressBar
	 * only through these messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				progressBar.setProgress(downloadAction.getProgress());
			}
		}
	};

	/**
	 * 下载实现，用线程去完成下载任务
	 * 
	 */
	private class DownloadAction {
		private OutputStream os;
		private InputStream is;
		private String urlAddress;
		/**
		 * Reported content length in bytes, or -1 when unknown.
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

		public void execute() {
			try {
				final URL url = new URL(urlAddress);
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				progressBar.setVisibility(View.VISIBLE);

				// 开启一个线程来下载
				new Thread() {
					@Override
					public void run() {
						try {
							// 在此线程中连接取文件长度: 界面线程不能联网
							max = conn.getContentLength();// byte
							progressBar.setMax(max);// 设置ProgressBar显示最大值
							// Fixed storage path; installApp builds the same path, so the two must
							// change together.
							File file = new File("/mnt/sdcard/selritia/");
							if (!file.exists()) {
								file.mkdir();
							}
							is = new BufferedInputStream(conn.getInputStream());
							os = new BufferedOutputStream(
									new FileOutputStream(new File(file
											.getAbsolutePath(), fileName)));
							int temp;
							progress = 0;
							if (is != null) {
								while ((temp = is.read()) != -1) {
									os.write(temp);
									progress++;
									// Sends a message once per 100 bytes: a 250-byte file gives
									// two updates.
									if (progress % 100 == 0) {// 每100个字节，同步进度
										Message msg = new Message();
										msg.what = MSG_PROGRESS;
										handler.sendMessage(msg);
									}
								}
								is.close();
								os.close();
								installApp();
								// The dialog is dismissed only after a full copy; on an
								// IOException it stays open.
								dialog.dismiss();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {// 出错时也关闭流并断开连接
							// Runs on both the success and the exception path.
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
			// Hides the bar when the count reaches the reported length; with a length of -1 this
			// never happens.
			if (progress == max) {
				progressBar.setVisibility(View.GONE);
			}
			return progress;
		}
	}
}
