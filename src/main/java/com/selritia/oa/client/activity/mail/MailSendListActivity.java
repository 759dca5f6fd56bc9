/*
 * Shows the user's sent mails (type 0) as a checkable list with a toolbar that can delete the
 * checked ones. UpdateThread fetches a page from MailService off the UI thread, then on the UI
 * thread appends it to pageData and rebuilds list, mailIds and id4recevieDetail, which stay
 * index-aligned with pageData. Tapping a row toggles its check and calls initTool, which recounts
 * the selection from each row's "isCheck" value. The delete button then calls deleteMail, which
 * drops the deleted rows from all the aligned lists. Tapping a row body opens a detail screen with
 * the mail and both id lists.
 */
package com.selritia.oa.client.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.service.mail.MailService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 已发邮件列表视图类。
 */
public class MailSendListActivity extends BaseActivity {
	// 定义已发邮件类型为0
	public static final int TYPE_SEND = 0;
	// 定义邮件删除、关闭按钮所在的工具栏
	RelativeLayout topTool;
	// 定义邮件服务类对象
	MailService mailService = new MailService(this);
	// 定义选中邮件个数
	TextView count;
	/**
	 * These row widget fields are reassigned on every getView call, so they only ever point at the
	 * most recently inflated row.
	 */
	CheckBox checkBox;
	TextView text1;
	TextView text2;
	TextView text3;
	ImageView img_state;
	/**
	 * Number of checked rows, recounted from scratch by initTool.
	 */
	int num;
	/**
	 * Ids of checked mails as longs, filled by initTool and selectAll; deleteMail removes the ones
	 * it deletes, so only failed ones remain.
	 */
	private List<Long> ids = new ArrayList<Long>();// 存放要删除的邮件
	/**
	 * String mail ids in the same order as pageData's list; the whole list is handed to the detail
	 * screen.
	 */
	private ArrayList<String> mailIds = new ArrayList<String>();// 邮件的id
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * Number of mails the last deleteMail call removed on the server.
	 */
	private int result;
	/**
	 * Holds mail.getId() for each row, in the same order as mailIds, so a tapped position picks
	 * its entry.
	 */
	private ArrayList<String> id4recevieDetail = new ArrayList<String>();// 接收人邮件的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_view);
		ActivityOperate.getAppManager().addActivity(this);

		this.activity = this;

		// The order matters: initTheme inside initAppContext looks up views, so it needs the
		// content view set above.
		initAppContext();

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Message 0 is the same message UpdateThread delivers after rebuilding rows, so a resume
		// triggers that handling again.
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	/**
	 * 初始化。
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);

		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();// 绑定公告按钮
		} else {
			topbar.bindData();// 绑定菜单
		}

		initTheme();

	}

	/**
	 * 初始化主题。
	 */
	private void initTheme() {
		// Without a loaded theme, the app's own resources are used, but lookups still go through
		// pkgName.
		if (themeResources == null) {
			themeResources = getResources();
		}
		findViewById(R.id.mail_list_view)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources
								.getIdentifier("bg", Global.DRAWABLE, pkgName)));
		findViewById(R.id.mail_list_view_search_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"contact_search_bg", Global.DRAWABLE, pkgName)));
		// The search bar is themed but then hidden, so this screen has no search.
		findViewById(R.id.mail_list_view_search_layout).setVisibility(View.GONE);
		findViewById(R.id.mail_list_view_search_edit_layout)
				.setBackgroundDrawable(
						themeResources
								.getDrawable(themeResources.getIdentifier(
										"contact_search_edit_bg",
										Global.DRAWABLE, pkgName)));
		findViewById(R.id.contact_search_bt).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"contact_search_bt_selector", Global.DRAWABLE, pkgName)));
		findViewById(R.id.mail_top_tool).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"tool_bg", Global.DRAWABLE, pkgName)));
		((CheckBox) findViewById(R.id.mail_tool_checkbox))
				.setButtonDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("mail_checkbox", Global.DRAWABLE,
								pkgName)));
		((TextView) findViewById(R.id.id_all))
				.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("normal_text_color", Global.COLOR,
								pkgName)));
		((TextView) findViewById(R.id.id_yes))
				.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("normal_text_color", Global.COLOR,
								pkgName)));
		((TextView) findViewById(R.id.id_count))
				.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("light_blue", Global.COLOR, pkgName)));

		Button deleteButton = (Button) findViewById(R.id.bt_mail_delete);
		Button closeButton = (Button) findViewById(R.id.close_tool);

		deleteButton.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier(
						"btn_reset_selector", Global.DRAWABLE, pkgName)));
		closeButton.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier(
						"btn_reset_selector", Global.DRAWABLE, pkgName)));

		// For this district the two toolbar buttons get different backgrounds, overriding the ones
		// set just above.
		if (Global.districtName.equals("四川")) {
			deleteButton.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("mail_tool_cancle", Global.DRAWABLE, pkgName)));
			closeButton.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("mail_tool_summit", Global.DRAWABLE, pkgName)));
			closeButton.setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"normal_text_color", Global.COLOR, pkgName)));
			((TextView) findViewById(R.id.id_imgbar)).setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"normal_text_color", Global.COLOR, pkgName)));

		}
	}

	/**
	 * 初始视图。
	 */
	@Override
	protected void initView() {
		super.initView();

		// The adapter reads list only when rows are drawn, so it can be attached before any data
		// has loaded.
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * 初始化删除、关闭按钮。
	 */
	private void initTool() {
		// The selection is rebuilt here rather than updated, so ids never keeps stale or duplicate
		// entries after a toggle.
		num = 0;
		ids.clear();
		topTool = (RelativeLayout) findViewById(R.id.new_mail_tools);
		topTool.setVisibility(View.VISIBLE);
		count = (TextView) topTool.findViewById(R.id.id_count);
		Button deleteButton = (Button) topTool.findViewById(R.id.bt_mail_delete);
		Button closeButton = (Button) topTool.findViewById(R.id.close_tool);
		CheckBox toolbox = (CheckBox) topTool.findViewById(R.id.mail_tool_checkbox);

		topTool.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier("tool_bg",
						Global.DRAWABLE, pkgName)));
		for (HashMap<String, String> temp : list) {
			if (temp.get("isCheck").toString().equals("1")) {
				num++;
				ids.add(Long.parseLong(temp.get("mailId")));
			}
			count.setText(num + "");
		}
		// Setting the listener again on each initTool call replaces the earlier one, so select-all
		// runs once per change.
		toolbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAll(isChecked);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only hides the toolbar; rows keep their isCheck and map state.
				topTool.setVisibility(View.GONE);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field ids is passed in, and deleteMail changes it in place.
				deleteMail(ids);
			}

		});
	}

	/**
	 * 全选或取消全选。
	 */
	private void selectAll(boolean isSelectAll) {
		// Only ids not already selected are added, so checking all after some rows are checked
		// adds no duplicates; the count becomes list.size().
		if (isSelectAll) {
			for (int i = 0; i < list.size(); i++) {
				long id=Long.parseLong(list.get(i).get("mailId"));
				if (!contain(id)) {
					ids.add(id);
					list.get(i).put("isCheck", "1");
					map.put(i, true);
				}
				count.setText(list.size()+ "");
			}
		} else {
			ids.clear();
			count.setText("0");
			for(int i = 0; i<list.size(); i++){
				list.get(i).put("isCheck", "0");
				map.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 判断邮件是否已选中
	 */
	private boolean contain(long id) {
		// ids.get(i) is unboxed to compare against the primitive long, so values are compared, not
		// object identity.
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除邮件。
	 */
	private void deleteMail(List<Long> ids) {

		// A delete return of 0 counts as success. For example, with ids [5,7,9] where only 7
		// fails, result is 2, deleted is [5,9], and ids ends as [7].
		result = 0;
		List<Long> deleted = new ArrayList<Long>();
		for (int i = 0; i < ids.size(); i++) {
			if (mailService.delete(ids.get(i)) == 0) {
				result++;
				deleted.add(ids.get(i));
			}
		}
		ids.removeAll(deleted);

		// Checked rows whose server deletion succeeded are taken out of the displayed list, and
		// out of pageData, mailIds and id4recevieDetail at the same index so row taps stay right.
		int row = 0;
		// row moves forward only for kept rows, because each removal shifts later entries down.
		// With A and C deleted and B kept, A goes at index 0, B moves to index 1, and C then goes
		// at index 1.
		for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator.hasNext();) {
			HashMap<String, String> temp = iterator.next();
			if (temp.get("isCheck").toString().equals("1")
					&& deleted.contains(Long.parseLong(temp.get("mailId")))) {
				iterator.remove();
				pageData.getList().remove(row);
				mailIds.remove(row);
				id4recevieDetail.remove(row);
			} else {
				row++;
			}
		}

		// The toolbar count now shows only the checked mails whose deletion failed.
		count.setText(ids.size() + "");

		if (result == 0) {
			Toast.makeText(getApplicationContext(), "删除失败", 1000).show();
		} else {
			Toast.makeText(getApplicationContext(), "成功删除" + result + "邮件", 1000)
					.show();
		}
		// map is keyed by position, so it is rebuilt from the surviving rows' isCheck to follow
		// the shifted indexes.
		map.clear();
		bgMap.clear();
		// 删除失败的行仍为选中
		for (int i = 0; i < list.size(); i++)
			map.put(i, "1".equals(list.get(i).get("isCheck")));
		initMap();
		initBgMap();
		adapter = new ListAdapter();
		// A fresh adapter makes the ListView redraw every row from the shortened list.
		setListAdapter(adapter);// 每删除一次，更新配置器
	}

	/**
	 * 列表项点击事件。
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row's tag holds the position set in getView, used to index list.
		int p = Integer.parseInt(v.getTag().toString());
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
		checkBox.toggle();
		// map records the new state by position so a redraw shows it; both branches then recount
		// the toolbar through initTool.
		map.put(position, checkBox.isChecked());

		if (checkBox.isChecked() == true) {
			list.get(p).put("isCheck", "1");
			initTool();
		} else if (checkBox.isChecked() == false) {
			list.get(p).put("isCheck", "0");
			initTool();
		}

	}

	/**
	 * 获取线程。
	 */
	@Override
	protected Thread getThread() {
		// A new thread is made on each call because a Thread object can only be started once.
		return new UpdateThread();
	}

	/**
	 * 列表适配器类。
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position; row data is read from list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, so no state
			// carries over between rows.
			View layout = inflater.inflate(R.layout.mail_item, null);
			img_state = (ImageView) layout.findViewById(R.id.ImageView_mail);
			checkBox = (CheckBox) layout.findViewById(R.id.mail_checkbox);
			text1 = (TextView) layout.findViewById(R.id.TextView_mail_username);
			text2 = (TextView) layout.findViewById(R.id.TextView_mail_date);
			text3 = (TextView) layout.findViewById(R.id.TextView_mail_title);
			LinearLayout item = (LinearLayout) layout.findViewById(R.id.mail_item_body);
			checkBox.setButtonDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("mail_checkbox",
							Global.DRAWABLE, pkgName)));
			Button moreBtn = (Button) layout.findViewById(R.id.mail_more_option);
			moreBtn.setVisibility(View.GONE);


			// This grey is the default name color; unread rows replace it with blue below.
			text1.setTextColor(Color.parseColor("#808080"));

			text2.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("date_text_color", Global.COLOR, pkgName)));

			item.setBackgroundDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("list_view_bg_selector", Global.DRAWABLE, pkgName)));
			// Each view is tagged with its position so click handlers can map back into list and
			// pageData.
			item.setTag(position);
			layout.setTag(position);
			text3.setTag(position);
			checkBox.setTag(position);
			String tmpState = list.get(position).get("state");

			// Rows whose state is null or matches neither string keep the layout's default icon
			// and title color.
			if (tmpState != null && tmpState.equals("已阅读")) {
				text3.setTextColor(themeResources
						.getColor(themeResources.getIdentifier("normal_text_color",
								Global.COLOR, pkgName)));
				img_state.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier("message_read", Global.DRAWABLE, pkgName)));// 已打开邮件的图标
				if (Global.districtName.equals("四川")) {
					img_state.setVisibility(View.INVISIBLE);// 邮件状态（已阅读）图片隐藏
				}

			} else if (tmpState != null && tmpState.equals("未阅读")) {
				text1.setTextColor(Color.parseColor("#0066FF"));
				text2.setTextColor(Color.parseColor("#0066FF"));
				text3.setTextColor(Color.parseColor("#0066FF"));
				img_state.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier(
						"message_unread", Global.DRAWABLE, pkgName)));// 未打开邮件的图标
			}


			text1.setText(list.get(position).get("name"));
			text2.setText(list.get(position).get("time"));
			text3.setText(list.get(position).get("title"));

			// Check marks are restored only after map has entries, which happens once a row is
			// toggled or everything is selected.
			if (map.size() != 0) {
				checkBox.setChecked(map.get(position));
			}

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// p indexes pageData and id4recevieDetail, which stay aligned with list
					// through both reload and delete.
					int p = Integer.parseInt(v.getTag().toString());
					Mail item = (Mail) pageData.getList().get(p);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("mail_ids", mailIds);//添加邮件id 
					intent.putExtra("mail", item);
					intent.putExtra("where", 1);
					intent.putExtra("backlog", false);
					intent.putStringArrayListExtra("id4receiveDetail", id4recevieDetail);//接收人邮件的id 
					intent.putExtra("id4receiveDetailId", id4recevieDetail.get(p));

					// The district decides which detail screen opens, with the same extras for
					// both.
					if (Global.districtName.equals("四川")) {
						intent.setClass(activity, MailDetailActivity.class);
					} else {
						intent.setClass(activity, MailReceiveDetailTab.class);
					}
					startActivity(intent);}
			});

			return layout;
		}
	}

	/**
	 * 更新邮件列表线程类。
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			Log.d("traa", "pageNum:" + pageNum);
			// The service call runs on this worker thread; pageNum picks which page of
			// Global.pageSize mails to fetch.
			final PageData page = mailService.getList(Global.pageSize, pageNum,
					TYPE_SEND);
			// On the UI thread list is rebuilt from every mail in pageData. The new page is
			// appended first, so rows from earlier pages are rebuilt as well, and so are mailIds
			// and id4recevieDetail.
			runOnUiThread(new Runnable() {
				public void run() {
					list.clear();
					mailIds.clear();
					id4recevieDetail.clear();

					pageData.addPageData(page);
					if (pageData != null) {

						for (int i = 0; i < pageData.getList().size(); i++) {
							Mail mail = (Mail) pageData.getList().get(i);
							HashMap<String, String> mailMap = new HashMap<String, String>();
							mailMap.put("mailId", mail.getMailId() + "");
							mailMap.put("name", mail.getReceiverList());

							mailMap.put("title", mail.getTitle());
							mailMap.put("time", mail.getSendTime());
							mailMap.put("state", mail.getState());
							// A loaded row keeps the check its position shows (map), and a new row
							// starts unchecked. initTool and deleteMail both depend on "1" meaning checked.
							mailMap.put("isCheck", Boolean.TRUE.equals(map.get(i)) ? "1" : "0");
							mailMap.put("content", mail.getContent());
							list.add(mailMap);
							// mailIds and id4recevieDetail stay in the same order as list and pageData.
							mailIds.add(mail.getMailId() + "");
							id4recevieDetail.add(mail.getId() + "");
						}
						// Message 0 is handled at once, after all rows are in list and in the same pass.
						handler.handleMessage(handler.obtainMessage(0));
					}
				}
			});
			// The dialog is dismissed from the worker thread once the UI work is posted, which can
			// be before the rows are rebuilt.
			Utils.dismissProgressDialog();
		}
	}

}
