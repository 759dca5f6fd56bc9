/*
 * Shows notices page by page, with unread titles in bold. Tapping a notice fetches its full text
 * on a worker thread, then shows it in a dialog whose attachment button downloads the file and
 * opens it in another app. Worker threads report through noticeHandler codes, so dialogs and
 * toasts run on the main thread. The notice and attachmentName fields carry results from the
 * threads to the handler. UpdateThread supplies the pages: it appends each one to pageData on the
 * UI thread and then signals the BaseActivity handler.
 */
package com.selritia.oa.client.activity.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.notice.Notice;
import com.selritia.oa.client.service.notice.NoticeService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.ui.Line;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;

/**
 * 公告: 分页列表(未读加粗), 点击以对话框显示详细, 可下载打开附件
 */
public class NoticeActivity extends BaseActivity {

	NoticeService noticeService = new NoticeService(this);

	/** 正在查看的公告 */
	private Notice notice;
	/**
	 * DownLoadThread sets this before downloading, and handler case 11 opens it.
	 */
	private String attachmentName = "";

	/** 0 详细已取到, 1 取详细失败, 11 附件下载完成, -1 下载失败 */
	private Handler noticeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes 0 and 1 come from onListItemClick, and 11 and -1 from DownLoadThread.
			switch (msg.what) {
			case 0:
				// Redraws the list first, so the tapped row loses its bold now that its item is
				// marked read.
				adapter.notifyDataSetChanged();
				showNotice();
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			case 11:
				Utils.showToast(activity, "下载成功，正在打开，请稍候...");
				new CallOtherOpeanFile().openFile(activity, new File(attachmentName));
				break;
			case -1:
				Utils.showToast(activity, "下载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.notice);
		// Dialogs, toasts and the download opener all use this activity field.
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final Notice item = (Notice) pageData.getList().get(position);
		Utils.showProgressDialog(activity, "请稍侯", "数据加载中");
		new Thread() {
			public void run() {
				notice = noticeService.get(item.getNoticeId());
				// The list item is marked read only when the full notice was fetched, so a failed
				// fetch leaves it bold.
				if (notice != null)
					item.setIsRead(true);
				noticeHandler.sendEmptyMessage(notice != null ? 0 : 1);
				Utils.dismissProgressDialog();
			}
		}.start();
	}

	/**
	 * 公告详细: 标题, 时间/作者/类型/优先级, 正文(格式 1 为 HTML); 有附件时可下载
	 */
	private void showNotice() {
		// Format 1 is parsed as HTML; any other value goes through Line.fromServer.
		CharSequence content = notice.getNoticeFormat() == 1 ? Html.fromHtml(notice
				.getNoticeContent()) : Line.fromServer(notice.getNoticeContent());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(notice.getNoticeTitle())
				.setMessage(TextUtils.concat(notice.getNoticeTime() + "  "
						+ notice.getNoticeAuthor() + "\n" + notice.getNoticeType()
						+ "  " + notice.getNoticePriority() + "\n\n", content))
				.setNegativeButton("关闭", null);
		// An empty attachment path means the dialog gets no attachment button.
		if (notice.getNoticeAttachmentPath().length() > 0) {
			builder.setPositiveButton("附件", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProgressDialog(activity, "请稍侯", "附件下载中...");
					// Reads the notice field when the button is clicked, which is the notice this
					// dialog was built for.
					new DownLoadThread(notice.getNoticeAttachmentPath()).start();
				}
			});
		}
		builder.show();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class ListAdapter extends BaseAdapter {

		public int getCount() {
			// The count comes from pageData rather than list, so the rows change only when
			// pageData changes on the UI thread.
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			// Returns the position, not the Notice; getView reads the notice from pageData itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.notice_item, null);
			TextView title = (TextView) view.findViewById(R.id.notice_item_title);
			TextView time = (TextView) view.findViewById(R.id.notice_item_time);
			Notice item = (Notice) pageData.getList().get(position);
			title.setText(item.getNoticeTitle());
			// 未读的公告标题加粗
			title.setTypeface(null, item.getIsRead() ? Typeface.NORMAL : Typeface.BOLD);
			time.setText(item.getNoticeTime());
			return view;
		}
	}

	/**
	 * 附件地址为 Global.fileRoot + 附件路径, 存到 <外部存储>/selritia/; 已下载过(1)的直接打开
	 */
	class DownLoadThread extends Thread {
		private String path;

		DownLoadThread(String path) {
			this.path = path;
		}

		public void run() {
			// The saved file is named after the last path segment; "upload/a.doc" is saved as
			// a.doc in the folder under external storage.
			String fileName = new File(path).getName();
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			// Any result of 0 or more counts as success and leads to opening the file.
			int result = new Download().DownFile(Global.fileRoot + path, "selritia/", fileName);
			noticeHandler.sendEmptyMessage(result >= 0 ? 11 : -1);
			Utils.dismissProgressDialog();
		}
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			final PageData page = noticeService.getList(Global.pageSize, pageNum);
			runOnUiThread(new Runnable() {
				public void run() {
					// pageData is changed only on the main thread, because ListAdapter reads it
					// there; a null page is passed as well.
					pageData.addPageData(page);
				}
			});
			// Message 0 goes to the handler inherited from BaseActivity.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
