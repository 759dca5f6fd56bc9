/*
 * Shows the attachments passed as a JSON array in the "attachment" extra, then downloads and opens
 * the one the user taps. onCreate reads the extra and binds a SimpleAdapter to list. UpdateThread
 * then parses the JSON with Gson, builds the rows and adds them to list on the main thread. A row
 * click starts DownloadThread, which saves Global.fileRoot plus the row's path under oadata/ on
 * external storage. It then sends the result code to WarnHandler, which shows a toast and, for
 * codes 0 and 1, opens the saved file.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowTransactAttachmentActivity extends ListActivity {

	/**
	 * Key "personName" holds the attachment's display name, which is also used for the local file
	 * name. Key "fileName" holds its server path.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Activity activity = this;
	private DispatchService service = new DispatchService(activity);
	private PageData pageData = new PageData();
	private UpdateHandler handler = new UpdateHandler();
	private ProgressDialog progressDialog;
	private WarnHandler wHandler = new WarnHandler();
	private int pageNum = Global.pageNum;

	// intent
	private String attachmentsStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityOperate.getAppManager().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_attachment);
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		attachmentsStr = getIntent().getStringExtra("attachment");
		Log.d("att", "attachmentsStr:" + attachmentsStr);

		initView();

		initData();
	}

	private void initView() {
		// Only personName is shown; the path is read back from the row on click.
		adapter = new SimpleAdapter(this, list,
				R.layout.userworkflow_transact_attachment_item,
				new String[] { "personName" },
				new int[] { R.id.workflow_transact_attachment_item_personname });

		this.setListAdapter(adapter);
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");

		new UpdateThread().start();
	}

	class UpdateThread extends Thread {
		public void run() {
			// The rows are built on this worker thread and put in the list on the main thread, where
			// UpdateHandler refreshes the adapter.
			initAttachmentData();

			handler.sendEmptyMessage(0);

			Utils.dismissProgressDialog();
		}
	}

	private void initAttachmentData() {
		List<Map<String, Object>> attList = StringToList(attachmentsStr);
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		for (int i = 0; i < attList.size(); i++) {
			Map<String, Object> map = attList.get(i);

			Map item = new HashMap<String, String>();
			item.put("personName", map.get("attachmentName"));

			// Gson gives values typed Object, so + "" turns the path into a String. A missing path
			// becomes the text "null".
			String path = map.get("attachmentPath") + "";
			Log.d("attach", "path:" + path);
			item.put("fileName", path);

			rows.add(item);
		}

		runOnUiThread(new Runnable() {
			public void run() {
				list.addAll(rows);
				// Handled at once, so the adapter is told in the same pass that changed list.
				handler.handleMessage(handler.obtainMessage(0));
			}
		});
	}

	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the display name and server path from the clicked row before the download thread
		// starts.
		String fileName = list.get(position).get("personName");
		String path = list.get(position).get("fileName");
		Utils.showProgressDialog(activity, "请稍候", "附件下载中...");
		new DownloadThread(path, fileName).start();
	}

	class DownloadThread extends Thread {
		String path;
		String name;

		public DownloadThread(String path, String name) {
			this.path = path;
			this.name = name;
		}

		public void run() {
			// A null local name means the name was unusable. In that case the dialog is closed and
			// code -1 shows the download-failed toast.
			String localName = localFileName(name);
			if (localName == null) {
				Utils.dismissProgressDialog();
				wHandler.sendEmptyMessage(-1);
				return;
			}
			Download download = new Download();
			// Set before downloading because openFile reads it when result 0 or 1 arrives.
			attachmentName = Environment.getExternalStorageDirectory()
					+ "/oadata/" + localName;
			// WarnHandler handles the codes -2, -1, 0 and 1; any other value shows nothing.
			int result = download.DownFile(Global.fileRoot + path,
					"oadata/", localName);
			Utils.dismissProgressDialog();
			wHandler.sendEmptyMessage(result);
		}
	}

	class WarnHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				openFile();
				break;
			case 1:
				// An existing file is reported and opened.
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				openFile();
				break;
			}
		}
	}

	/**
	 * Written on DownloadThread and read by openFile on the main thread when the result message
	 * arrives.
	 */
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}

	/**
	 * Keeps only the last path segment, so "a/b/report.doc" becomes "report.doc" and the file
	 * stays inside oadata/. Empty, "." and ".." are rejected with null. A null name becomes the
	 * text "null".
	 */
	private static String localFileName(String name) {
		String fileName = new File(String.valueOf(name)).getName();
		if (fileName.length() == 0 || ".".equals(fileName)
				|| "..".equals(fileName)) {
			return null;
		}
		return fileName;
	}

	private List<Map<String, Object>> StringToList(String data) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of Maps
		// instead of raw objects.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		return gson.fromJson(data, listType);
	}
}
