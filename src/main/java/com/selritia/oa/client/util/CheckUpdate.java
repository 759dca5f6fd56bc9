/*
 * Checks a server-side list for the newest app version for the current server address. Depending
 * on the result, it shows a dialog or a toast, or opens the download screen. The shared instance
 * must first get an Activity, an optional Handler and a manual-check flag through setParameters;
 * action then runs the check on a background task. That task fetches the list, compares version
 * codes and sends a result code to mHandler, which performs the UI steps. versionMessage, version
 * and versionCodeStr are written by the background task and read later by the handler's dialogs
 * and the download Intent.
 */
package com.selritia.oa.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selritia.oa.client.activity.system.DownloadFile;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.system.Version;
import com.selritia.oa.client.service.system.VersionService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckUpdate {

	private Activity mActivity;
	private String versionCodeStr;

	VersionService service = null;
	Version version = null;

	private String url = "";
	/**
	 * Default dialog text, replaced by the fetched update description when that text is not empty.
	 */
	private String versionMessage = "是否现在更新？";
	/**
	 * Installed versionCode; it stays -1 if the package lookup fails.
	 */
	private int local = -1;

	private Handler otherHandler = null;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that built the
	 * singleton, so messages are handled there and not on the background task.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 当前版本更新
				updateVersionDialog();
				break;
			case 102:
				// A manual check reports both versions in a toast. An automatic check only passes
				// the up-to-date result on to the caller's handler, if one was given.
				if (controlVersion) {
					Toast.makeText(mActivity, "版本信息:\n当前版本:" + local
							+ "\n最新版本:" + versionCodeStr, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (otherHandler != null)
						otherHandler.sendEmptyMessage(102);
				}
				break;
			case 103:// 重要更新
				updateImportentVersionDialog();
				break;
			case 104:// 强制更新
				// A forced update skips any dialog and opens the download screen directly.
				startDownloadActivity(msg.what);
				break;
			case 1000:
				Toast.makeText(mActivity, "下载失败！", Toast.LENGTH_SHORT).show();
				break;
			case 1102:
				Utils.dismissProgressDialog();
				break;
			case 1:
				Utils.showDialog(mActivity, "网络连接失败,请检查网络配置.", "提示");
				break;
			case 2:
				Utils.showDialog(mActivity, "登录失败，请重试", "提示");
			}
		}
	};

	private static CheckUpdate instance = null;
	private CheckUpdate() {
	}
	public synchronized static CheckUpdate getInstance() {
		if (instance == null) {
			instance = new CheckUpdate();
		}

		return instance;
	}

	private boolean controlVersion = false;

	/**
	 * Returns the shared instance so the call can chain into action; each call replaces the
	 * activity and creates a new VersionService.
	 */
	public CheckUpdate setParameters(Activity activity, Handler otherHandler,
			boolean manualInspection) {

		this.mActivity = activity;
		this.otherHandler = otherHandler;
		this.controlVersion = manualInspection;
		service = new VersionService(mActivity);

		return instance;
	}

	public void action() {
		// A check that is still pending or running is left alone, so repeated calls never start
		// parallel checks.
		if (loadDataAsyncTask != null) {
			AsyncTask.Status status = loadDataAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				return;
			}
		}
		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	public void updateImportentVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(versionMessage);
		builder.setTitle("重要更新");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startDownloadActivity(103);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Declining an important update ends the whole process, and the dialog cannot be
			// dismissed any other way.
			public void onClick(DialogInterface dialog, int which) {
				// 退出程序
				System.exit(0);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void updateVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(versionMessage);
		builder.setTitle("发现新版本");
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startDownloadActivity(101);
			}
		});
		builder.setNegativeButton("以后更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	private void startDownloadActivity(int witch) {
		// 开始下载
		Intent intent = new Intent(mActivity, DownloadFile.class);
		// The download screen receives the Version from VersionService and the code 101, 103 or
		// 104 that tells which path started it.
		intent.putExtra("version", version);
		intent.putExtra("witch", witch);
		mActivity.startActivity(intent);
	}

	private void CheckVersion() {
		HttpClient client = new DefaultHttpClient();
		BufferedReader reader = null;
		// If no line matches, or any step throws, for example on a non-numeric version code, no
		// result code reaches the handler.
		try {
			HttpGet request = new HttpGet(Global.systemUrl);
			HttpResponse response;
			response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = null;
			// 试着读取行.
			while ((line = reader.readLine()) != null) {
				Log.i("line","所有地区:" + line);
				Log.i("line","Global.address:" + Global.address);
				// Only lines that contain the current server address are used; each one is wrapped
				// in a Syss root so it parses as a standalone XML document.
				if (line.contains(Global.address)) {
					line = "<Syss>" + line + "</Syss>";

					HashMap<String, Object> menu = getXml(line);
					Log.i("line","当前地区:" + line);
					url = Global.baseUrl + menu.get("updateMessageUrl");
					version = service.get();
					versionCodeStr = menu.get("versionCode") + "";

					try {
						local = mActivity.getPackageManager()
								.getPackageInfo(mActivity.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					System.out.println("当前版本号----:" + local);
					System.out.println("最新版本号----:" + versionCodeStr);

					// Codes are split into a hundreds part, where any rise forces an update, and a
					// two-digit minor part. For an installed 205, a remote 301 gives 3 > 2 and
					// code 104. A remote 208 gives a minor gap of 3 and code 103, a remote 206
					// gives a gap of 1 and code 101, and a remote 204 or 205 gives 102.
					int curForce = local / 100;
					int curVersion = local % 100;

					int latestForce = Integer.parseInt(versionCodeStr) / 100;
					int latestVersion = Integer.parseInt(versionCodeStr) % 100;

					if (latestForce > curForce) {
						// 强制更新
						downloadVersionMessage(url, 104);
					} else {
						int result = latestVersion - curVersion;
						if (result >= 1 && result < 3) {
							// 建议更新
							downloadVersionMessage(url, 101);
						} else if (result >= 3) {
							// 重要更新
							downloadVersionMessage(url, 103);
						} else {
							// 版本号相同，最新版本可用
							mHandler.sendEmptyMessage(102);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			Utils.closeQuietly(reader);
			client.getConnectionManager().shutdown();
		}
	}

	// 获取版本更新描述
	private void downloadVersionMessage(String urlStr, int code) {
		HttpURLConnection urlConn = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url
					.openConnection();
			reader = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = "";
			StringBuffer sb = new StringBuffer();

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String tmp = sb.toString();
			// An empty response keeps the earlier or default message.
			if (!tmp.equals("")) {
				versionMessage = tmp;
			}

			mHandler.sendEmptyMessage(code);
		} catch (Exception e) {
			// The code is sent even when the description cannot be fetched, so the dialog then
			// shows the earlier text.
			mHandler.sendEmptyMessage(code);
		} finally {
			Utils.closeQuietly(reader);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	// 获取xml数据
	private HashMap<String, Object> getXml(String menu) {
		// Only the first Sys element is read, and a missing attribute comes back as an empty
		// string. With no Sys element the map stays empty, and a parse failure returns null.
		HashMap<String, Object> map = null;
		try {
			// 创建DocumentBuilderFactory工厂。
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 不展开实体引用
			factory.setExpandEntityReferences(false);
			// 创建DocumenetBunder
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(menu.getBytes());
			Document doc = builder.parse(is);
			// 获取文档的根元素
			Element root = doc.getDocumentElement();
			// 获取子元素集合
			NodeList children = root.getElementsByTagName("Sys");

			map = new HashMap<String, Object>();
			Element child = (Element) children.item(0);

			map.put("name", child.getAttribute("name"));
			map.put("adress", child.getAttribute("adress"));
			map.put("port", child.getAttribute("port"));
			map.put("versionCode", child.getAttribute("versionCode"));
			map.put("updateMessageUrl", child.getAttribute("updateMessageUrl"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}

	private LoadDataAsyncTask loadDataAsyncTask;

	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		private final int RESULT_OK = 10000;

		@Override
		protected Integer doInBackground(String... params) {
			CheckVersion();
			return RESULT_OK;
		}
	}
}
