/*
 * Lists received messages page by page and opens the detail screen for a tapped one. A background
 * UpdateThread fetches a page, merges it with what is already loaded, and rebuilds display rows.
 * The adapter reads text from those rows and Message objects from pageData by the same position,
 * so both must keep one order and length. Tapping an unread row marks it read in both and lowers a
 * new-message count kept in SharedPreferences, and row checkboxes record their state in each row's
 * "isCheck" entry.
 */
package com.selritia.oa.client.activity.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.service.message.MessageService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接收消息
 * 
 */
public class MessageRecvListActivity extends BaseActivity {

	TextView content;
	ImageView img_state;
	CheckBox checkBox;
	TextView userName;
	TextView time;
	MessageService messageService = new MessageService(this);

	private LinearLayout delSeleted;
	private boolean visible = false;
	/**
	 * Preferences file that holds the "newNum" counter which row taps decrement.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Read once in onCreate, defaulting to 0 when the key is absent, and written back after each
	 * tap on an unread row.
	 */
	private int msgNum =0;
	private Resources themeResources = null;
	private String pkgName = "";
	private ImageView moreAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.message_recvlist);
		activity = this;

		// Runs after setContentView because initTheme looks up the list's background view.
		initAppContext();
		//读取保存在SharedPreferences中的数据
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);

		// The adapter is set before initData is called.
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
		findViewById(R.id.message_rec_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	/**
	 * 选中短信，进入详细
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		// The position indexes pageData directly, which relies on rows and pageData sharing one
		// order.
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

	class ListAdapter extends BaseAdapter {

		/**
		 * Counts display rows, not pageData, while the click handlers index pageData by the same
		 * position.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position, not the message.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused; the view
			// fields assigned below end up pointing at the last row built.
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.message_receivelist_item, null);
			img_state = (ImageView) view.findViewById(R.id.message_state_img);
			checkBox = (CheckBox) view.findViewById(R.id.message_checkbox);
			content = (TextView) view.findViewById(R.id.message_item_content);
			userName = (TextView) view.findViewById(R.id.message_send_user);
			time = (TextView) view.findViewById(R.id.message_receive_time);
			TextView tv_state = (TextView)view.findViewById(R.id.txt_msg_state);
			LinearLayout linear = (LinearLayout)view.findViewById(R.id.message_state_layout);
			// The state section is hidden on every received row.
			linear.setVisibility(View.GONE);
			String state = (String)list.get(position).get("state");

			content.setText(list.get(position).get("content"));
			userName.setText(list.get(position).get("name"));
			time.setText(list.get(position).get("time"));
			// Positions are stored as tags so that the per-row listeners below can find their row.
			checkBox.setTag(position);
			view.setTag(position);
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					int p = Integer.parseInt(buttonView.getTag().toString());

					// Rows rebuilt by UpdateThread all start at "0", so checks are cleared on each
					// reload.
					if (isChecked) {
						list.get(p).put("isCheck", "1");// 选中
					} else {
						list.get(p).put("isCheck", "0");// 没选中
					}

				}
			});
			view.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					Message message = new Message();
					// The row position comes from the view's tag, so tag 4 selects pageData item
					// 4.
					int p = Integer.parseInt(v.getTag().toString());
					message = (Message) pageData.getList().get(p);
					// A tap on an unread row lowers the stored count by one and commits it at once,
					// for example 3 becomes 2; the row then counts as read.
					if ("未读".equals(list.get(p).get("state"))) {
						list.get(p).put("state", "已读");
						// 行由 pageData 重建(翻页)时仍为已读
						message.setState("已读");
						msgNum -= 1;
						editor.putInt("newNum", msgNum);
						editor.commit();
					}
					Intent intent = new Intent();
					intent.putExtra("message", message);
					intent.setClass(activity, MessageRecvActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			// This runs off the UI thread. The fetched page is added to a copy of pageData, the rows
			// are rebuilt from all of it, and both are swapped in on the UI thread, which keeps
			// positions aligned with pageData.
			final PageData fetched = new PageData();
			// Copying the loaded pages first makes the rows cover everything so far: with 20
			// messages loaded and a page of 20 fetched, 40 rows are built.
			fetched.addPageData(pageData);
			fetched.addPageData(messageService.getMessageList(
					Global.pageSize, pageNum, 2));
			final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (fetched != null) {

				for (int i = 0; i < fetched.getList().size(); i++) {

					Message message = (Message) (fetched.getList().get(i));
					HashMap<String, String> messageMap = new HashMap<String, String>();
					String senderName;
					// Same fallback as the detail screen: a null or empty name shows the sender's
					// phone.
					if(message.getSenderName() == null||message.getSenderName().equals("")){
						senderName= message.getSenderPhone();
					}
					else{
						senderName= message.getSenderName();
					}
					messageMap.put("name", senderName);
					messageMap.put("state", message.getState());
					messageMap.put("time", message.getSendTime());
					messageMap.put("content", message.getMessageContent());
					// Every rebuilt row starts unchecked.
					messageMap.put("isCheck", "0");
					rows.add(messageMap);
				}
				showRows(fetched, rows);

			}
			// Reached once the rows are handed to showRows, so the progress dialog closes even
			// when the fetched page is empty.
			Utils.dismissProgressDialog();
		}

	}

}
