/*
 * Lists reports page by page. getKind chooses the kind (0 sent, 1 received), and subclasses
 * override it; the list reloads on every resume. Tapping a row fetches the full report on a worker
 * thread, updates the row title and shows the report in a dialog. Reports with attachments add a
 * button that lists them; picking one downloads it and opens it in another app. Rows and pageData
 * are built in the same order, so a position indexes both.
 */
package com.selritia.oa.client.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.Attachment;
import com.selritia.oa.client.datamodel.report.Report;
import com.selritia.oa.client.service.report.ReportService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已发送的报告
 */
public class ReportSendListActivity extends BaseActivity {

	/**
	 * Created in onCreate and used by the worker threads for lists, details and nothing else.
	 */
	protected ReportService service;

	/**
	 * 0 已发送, 1 已接收
	 */
	protected int getKind() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		// Reuses the schedule_list layout for its list view.
		setContentView(R.layout.schedule_list);
		activity = this;
		service = new ReportService(this);
		// initData is not called here; the reload in onResume does the first load.
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads, so returning from another screen shows current titles and read
		// marks.
		reload();
	}

	@Override
	protected Thread getThread() {
		return new Thread() {
			public void run() {
				// 已加载的数据与各行加上新的一页, 再到UI线程换入
				final PageData fetched = new PageData();
				fetched.addPageData(pageData);
				// Starts from a copy of the current rows and appends the new page, keeping the
				// same order as pageData.
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(list);
				PageData page = service.getReportList(Global.pageSize, pageNum, getKind());
				if (page != null) {
					for (Object o : page.getList()) {
						Report report = (Report) o;
						HashMap<String, String> map = new HashMap<String, String>();
						// Only the received list marks unread reports; an unread "Weekly" becomes
						// "[未读] Weekly".
						map.put("title", (getKind() == 1 && !report.getIsRead() ? "[未读] " : "") + report.getTitle());
						// The received list shows the sender, and the sent list shows the
						// receivers.
						map.put("info", (getKind() == 1 ? report.getSenderName() : report.getReceiverNames())
								+ "  " + report.getSendTime());
						rows.add(map);
					}
				}
				fetched.addPageData(page);
				showRows(fetched, rows);
				Utils.dismissProgressDialog();
			}
		};
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// The id is read on the UI thread before the worker thread starts.
		final long reportId = ((Report) pageData.getList().get(position)).getId();
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				final Report report = service.getReport(reportId);
				// The dialog is dismissed before the result is posted, whatever the outcome.
				Utils.dismissProgressDialog();
				runOnUiThread(new Runnable() {
					public void run() {
						if (report == null) {
							Utils.showToast(activity, "数据加载出错，请重试");
							return;
						}
						// The check guards against the list having been reloaded and shortened
						// meanwhile; resetting the title drops the unread prefix after viewing.
						if (list.size() > position)
							list.get(position).put("title", report.getTitle());
						adapter.notifyDataSetChanged();
						showReport(report);
					}
				});
			}
		}.start();
	}

	private void showReport(final Report report) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(report.getTitle())
				.setMessage(report.getSecondTitle() + "\n发送人: " + report.getSenderName() + "\n接收人: "
						+ report.getReceiverNames() + "\n时间: " + report.getSendTime() + "\n\n" + report.getContent())
				.setPositiveButton("确定", null);
		// The attachment button is added only when the report has attachments.
		if (report.getAttachmentList().size() > 0) {
			builder.setNeutralButton("附件", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showAttachments(report);
				}
			});
		}
		builder.show();
	}

	/**
	 * 附件列表, 点击下载后用其他程序打开
	 */
	private void showAttachments(final Report report) {
		String[] names = new String[report.getAttachmentList().size()];
		for (int i = 0; i < names.length; i++)
			names[i] = report.getAttachmentList().get(i).getOldPath();
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				final Attachment att = report.getAttachmentList().get(which);
				new Thread() {
					public void run() {
						// Fetched from Global.fileRoot plus the new path and saved under the fixed
						// folder with the old name.
						new Download().DownFile(Global.fileRoot + att.getNewPath(), "examplecorp/",
								att.getOldPath());
						// Success is judged by whether the file exists, not by DownFile's return
						// value, so an earlier copy with the same name is also opened.
						final File file = new File(Environment.getExternalStorageDirectory() + "/examplecorp/"
								+ att.getOldPath());
						runOnUiThread(new Runnable() {
							public void run() {
								if (file.exists())
									new CallOtherOpeanFile().openFile(activity, file);
								else
									Utils.showToast(activity, "下载失败");
							}
						});
					}
				}.start();
			}
		}).show();
	}
}
