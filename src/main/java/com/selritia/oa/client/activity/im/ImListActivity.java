/*
 * Serves two modes, chosen by the "receiverId" extra: -1 shows a paged list of chat partners with
 * unread counts, and any other value shows the chat history with that partner plus a send box.
 * Both modes register for the ACTION_IM broadcast and call refresh. In list mode, refresh recounts
 * unread messages from the local ImDbControler; in chat mode, it marks the conversation read and
 * rebuilds the history from the database. List mode starts ImTimerTask polling in onCreate and
 * stops it in onDestroy. send() posts to the server on a worker thread, stores the message locally
 * only on success, then refreshes on the UI thread.
 */
package com.selritia.oa.client.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.system.ImTimerTask;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.db.im.ImDbControler;
import com.selritia.oa.client.service.common.CommonService;
import com.selritia.oa.client.service.system.ImTimerService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 即时聊天: 聊天对象列表; 带 extra "receiverId"/"receiverName" 启动时为与该对象的聊天
 */
public class ImListActivity extends BaseActivity {

	/**
	 * The receiver is registered for this action in onCreate and unregistered in onDestroy.
	 */
	private static final String ACTION_IM = "com.selritia.oa.client.activity.im.message";

	private CommonService service;
	private ImDbControler dbctrl;
	/**
	 * -1 means list mode; any other value is the id of the chat partner.
	 */
	private int receiverId;

	/** 定时取回的新消息已存入本地, 刷新显示 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		receiverId = getIntent().getIntExtra("receiverId", -1);
		// The layout follows the mode; im_chat must contain the im_chat_send button and the
		// im_chat_edit field used below.
		setContentView(receiverId == -1 ? R.layout.im_list : R.layout.im_chat);
		new TopBar(this).bindData();
		service = new CommonService(this);
		dbctrl = new ImDbControler(this);
		initView();
		// Registered after initView, so the adapter already exists when a broadcast triggers
		// refresh.
		registerReceiver(receiver, new IntentFilter(ACTION_IM));
		if (receiverId == -1) {
			// 主面板打开本界面前停了轮询, 这里自行轮询
			new ImTimerTask(new ImTimerService(this)).resetTime(this, 10 * 1000L, dbctrl);
			initData();
		} else {
			findViewById(R.id.im_chat_send).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					send();
				}
			});
			// Chat mode never calls initData; its rows come only from the local database.
			refresh();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "name", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
	}

	/** 从对话回到列表: 重取列表, 显示最新消息与未读数 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only list mode reloads; in chat mode the history is kept current by refresh.
		if (receiverId == -1)
			reload();
	}

	@Override
	protected void onDestroy() {
		// Must pair with the registerReceiver call in onCreate, which runs in both modes.
		unregisterReceiver(receiver);
		// Only list mode started the timer, so only list mode stops it.
		if (receiverId == -1)
			ImTimerTask.stopTask();
		super.onDestroy();
	}

	/**
	 * 列表: 更新未读数; 聊天: 重读记录并设为已读
	 */
	private void refresh() {
		if (receiverId == -1) {
			List<Im> unread = dbctrl.getUnRead(UserInfo.userId);
			// Bounded by both sizes, so a broadcast that arrives while list and pageData differ in
			// length cannot index past either one.
			for (int i = 0; i < list.size() && i < pageData.getList().size(); i++) {
				int id = ((Im) pageData.getList().get(i)).getReceiverId();
				// Counts the unread messages whose receiverId matches this row's partner; 3 gives
				// "Name (3)", and 0 leaves the bare name.
				int n = 0;
				for (Im im : unread)
					if (im.getReceiverId() == id)
						n++;
				// The name is rebuilt from the partner's name each time, so repeated refreshes
				// replace the count instead of stacking it.
				list.get(i).put("name", ((Im) pageData.getList().get(i)).getReceiverName() + (n > 0 ? " (" + n + ")" : ""));
			}
		} else {
			// Marks the conversation read before reading it back, so the list's unread count for
			// this partner drops once the list reloads.
			dbctrl.setRead(UserInfo.userId, receiverId);
			list.clear();
			for (Im im : dbctrl.getHistory(UserInfo.userId, receiverId)) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Each row shows the first entry of the message's time list next to the name.
				map.put("name", im.getReceiverName() + "  " + im.getTime().get(0));
				map.put("content", (String) im.getContent().get(0));
				list.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void send() {
		final EditText edit = (EditText) findViewById(R.id.im_chat_edit);
		final String content = edit.getText().toString();
		// Whitespace-only input is rejected, but the text that is sent keeps its original spacing.
		if (content.trim().equals("")) {
			Utils.showToast(activity, "请输入内容");
			return;
		}
		// The timestamp is taken once, so the server and the local copy get the same value.
		final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		new Thread() {
			public void run() {
				final boolean ok = service.sendTalk(receiverId, content, time);
				if (ok)
					dbctrl.insert(UserInfo.userName, UserInfo.userId, receiverId, content, time, 0);
				// Widget changes must run on the main thread; the input is cleared only on
				// success, so the text stays for a retry.
				runOnUiThread(new Runnable() {
					public void run() {
						if (ok) {
							edit.setText("");
							refresh();
						} else {
							Utils.showToast(activity, "发送失败");
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// In chat mode the rows are messages, not partners, so taps do nothing.
		if (receiverId != -1)
			return;
		Im im = (Im) pageData.getList().get(position);
		// Opens another instance of this activity in chat mode for the tapped partner.
		Intent intent = new Intent(this, ImListActivity.class);
		intent.putExtra("receiverId", im.getReceiverId());
		intent.putExtra("receiverName", im.getReceiverName());
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		return new Thread() {
			public void run() {
				final PageData page = service.getImList(Global.pageSize, pageNum);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null page adds no rows, but it still goes to addPageData, refresh
						// runs, and the dialog is dismissed.
						if (page != null) {
							for (Object o : page.getList()) {
								Im im = (Im) o;
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", im.getReceiverName());
								// A partner with no content gets a blank second line.
								map.put("content", im.getContent().isEmpty() ? "" : (String) im.getContent().get(0));
								list.add(map);
							}
						}
						pageData.addPageData(page);
						// Runs after the rows are appended, so the new rows also get their unread
						// counts.
						refresh();
						Utils.dismissProgressDialog();
					}
				});
			}
		};
	}
}
