/*
 * Lists sent messages a page at a time and opens the shared detail screen for a tapped one. Unlike
 * the received list, it keeps no separate display rows: the adapter reads Message objects straight
 * from pageData, which UpdateThread extends on the UI thread with each fetched page. Each row
 * shows the message's state text, receiver name, content and send time.
 */
package com.selritia.oa.client.activity.message;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.command.message.MessageCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.service.message.MessageService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 发送消息
 * 
 */
public class MessageSendListActivity extends BaseActivity {

	TextView content;
	ImageView img_state;
	TextView userName;
	TextView time;
	MessageService messageService = new MessageService(this);
	private Resources themeResources = null;
	private String pkgName = "";
	/** 列表类型, 已发送 */
	int listType = MessageCommand.TYPE_SEND;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		// Uses the send-wait list layout, which must contain message_send_list for initTheme.
		setContentView(R.layout.message_send_waitlist);
		activity = this;
		
		// Runs after setContentView because initTheme looks up the list's background view.
		initAppContext();
		initView();
		initData();
	}


	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();

		setListAdapter(adapter);
	}
	
	private void initAppContext() {
		// 初始化各应用资源，如主题等
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}
	
	private void initTheme() {
		if (themeResources == null) {
			themeResources = getResources();
		}

		// 设置背景
		findViewById(R.id.message_send_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		// Opens the same detail activity as the received list, which fills its top line with the
		// sender name, or the phone when the name is empty.
		message = (Message) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setClass(activity, MessageRecvActivity.class);
		startActivity(intent);
	}


	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class ListAdapter extends BaseAdapter{

		public int getCount() {
			// Counts pageData directly, so the row count grows only after UpdateThread's UI-thread
			// addition has run.
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call and convertView is ignored.
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.message_receivelist_item, null);
			img_state = (ImageView) view.findViewById(R.id.message_state_img);
			content = (TextView) view.findViewById(R.id.message_item_content);
			userName = (TextView) view.findViewById(R.id.message_send_user);
			time = (TextView) view.findViewById(R.id.message_receive_time);
			
			TextView tv_state= (TextView)view.findViewById(R.id.txt_msg_state);
			
			// Reads the message at the position the list asks for; this screen keeps no copy of
			// row data.
			Message message = (Message)pageData.getList().get(position);
			
			String tmpState = message.getState();
			// The state text is shown exactly as the message stores it.
			tv_state.setText(tmpState);
			
			content.setText(message.getMessageContent());
			// Rows here name the receiver, while the same item layout names the sender in the
			// received list.
			userName.setText(message.getReceiverName());
			time.setText(message.getSendTime());
			return view;
		}
		
	}


	class UpdateThread extends Thread{

		@Override
		public void run() {
			// This runs off the UI thread. Page pageNum of Global.pageSize items is added to
			// pageData on the UI thread, then the handler refreshes and the progress dialog closes.
			final PageData page = messageService.getMessageList(
					Global.pageSize, pageNum, listType);
			runOnUiThread(new Runnable() {
				public void run() {
					pageData.addPageData(page);
				}
			});
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
		
	}
	
}
