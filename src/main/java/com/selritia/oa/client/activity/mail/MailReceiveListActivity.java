/*
 * Shows the inbox as a selectable, searchable mail list with delete, reply and forward actions.
 * UpdateThread fetches pages from MailService into pageData and builds one HashMap row per Mail
 * into the inherited list, with mailIds and id4recevieDetail filled in the same order. Every click
 * handler turns a view tag back into that shared row index, so all four collections must stay
 * aligned whenever rows are added or removed. Checkbox state lives both in map and in each row's
 * isCheck value. initTool recounts the isCheck values into ids, and deleteMail consumes ids.
 */
package com.selritia.oa.client.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.service.mail.MailService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.ui.quick_bar.ActionItem;
import com.selritia.oa.client.util.ui.quick_bar.QuickActionBar;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 邮箱收件箱列表实现.
 * 
 * <p>
 * <li>收件箱邮件列表
 * <li>邮件删除
 */
public class MailReceiveListActivity extends BaseActivity {

	/**
	 * Passed as the type argument of every mailService.getList call in UpdateThread, which selects
	 * received mail.
	 */
	public static final int TYPE_REV = 1;

	boolean choose = false;
	ImageView img_state;
	Button contact_search_bt;
	private LinearLayout chooseMore;
	TextView contact_search_edit, count;

	RelativeLayout topTool;
	TextView text1, text2, text3;
	LinearLayout moreOptionLay;
	View include;
	/**
	 * Number of checked rows, recounted from scratch by initTool after each toggle.
	 */
	int num;
	/**
	 * Last search title, kept so onResume can rebuild the search adapter when adapterFlag is not
	 * 1.
	 */
	String itemName;

	/**
	 * Count of successful deletions in the latest deleteMail run; it picks which toast is shown.
	 */
	private int result;
	MailService mailService = new MailService(this);
	private Boolean tag = false; // 判断是否选择展开未读的邮件
	private int number = 0; // 用于记录需要展开的未读邮件的个数

	/**
	 * Mail ids of the checked rows. initTool rebuilds it, selectAll extends it, and deleteMail
	 * trims it down to the ids that failed.
	 */
	private List<Long> ids = new ArrayList<Long>();
	CheckBox checkBox;

	/**
	 * Mail.getId values as strings, one per row in list order. It is handed whole to the detail
	 * screen together with the entry for the tapped row.
	 */
	private ArrayList<String> id4recevieDetail = new ArrayList<String>();

	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	private int msgNum = 0; // 记录最新信件的个数
	/**
	 * Mail ids as strings, parallel to list and id4recevieDetail, passed to the detail screen as
	 * mail_ids.
	 */
	private ArrayList<String> mailIds = new ArrayList<String>();

	// 1: 使用全部列表适配器, 其他: 使用搜索结果适配器
	int adapterFlag = 1;
	/**
	 * Taken from Global. initTheme falls back to this activity's own resources when it is null,
	 * but pkgName is still used for every name lookup.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * The no-title window feature is requested before super.onCreate and setContentView, because
	 * Android rejects window features once content has been set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_view);

		ActivityOperate.getAppManager().addActivity(this);
		activity = this;
		this.initAppContext();
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Without extras, tag stays false and number stays 0, so UpdateThread shows all mail
        // rather than only unread mail.
        if(data != null){
        	//获取选择框的状态值
        	tag = data.getBoolean("pending");
        	number = data.getInt("number");
        }
		// The "newNum" counter in this preferences file holds the new-mail count. Row clicks
		// below decrement it and commit it back.
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);

		// initData runs before initView, which installs the first ListAdapter over list.
		initData();
		this.initView();
		contact_search_edit = (TextView) findViewById(R.id.contact_search_edit);
		contact_search_bt = (Button) findViewById(R.id.contact_search_bt);
		contact_search_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String title = contact_search_edit.getText().toString();
				// Only a literally empty field is rejected. A title of spaces trims to "", and
				// String.contains("") is true for every title, so ItemAdapter then matches every
				// row.
				if (title.equals("")) {
					Toast.makeText(getApplication(), "请输入邮件标题.", Toast.LENGTH_SHORT).show();
				} else {
					itemName = title.trim();
					select(title.trim());
				}
			}
		});
	}

	/**
	 * Message 0 is posted to the inherited handler, and then the adapter matching adapterFlag is
	 * rebuilt. Only the ListAdapter branch stores the adapter in the adapter field; the search
	 * branch filters again with itemName.
	 */
	protected void onResume() {
		handler.sendEmptyMessage(0);
		if (adapterFlag == 1) {
			adapter = new ListAdapter();
			setListAdapter(adapter);
		} else {
			setListAdapter(new ItemAdapter(itemName));
		}
		super.onResume();
	}

	/**
	 * appentContext的一些初始化
	 */
	private void initAppContext() {
		// The theme fields must be copied before initTheme runs, since each drawable and colour
		// lookup there uses themeResources and pkgName. The district name picks which top-bar
		// binding is used.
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

	/**
	 * 初始化skin
	 */
	private void initTheme() {
		// Each background is looked up by name with getIdentifier in pkgName. The package behind
		// themeResources must therefore define every one of these names for getDrawable and
		// getColor to resolve.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		if (themeResources != null) {
			this.findViewById(R.id.mail_list_view)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
			this.findViewById(R.id.mail_list_view_search_layout)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources.getIdentifier("contact_search_bg", Global.DRAWABLE, pkgName)));
			this.findViewById(R.id.mail_list_view_search_edit_layout)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources.getIdentifier("contact_search_edit_bg", Global.DRAWABLE, pkgName)));
			this.findViewById(R.id.contact_search_bt)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources.getIdentifier("contact_search_bt_selector", Global.DRAWABLE, pkgName)));
			this.findViewById(R.id.mail_top_tool)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources.getIdentifier("tool_bg", Global.DRAWABLE, pkgName)));
			final CheckBox toolbox = ((CheckBox) this.findViewById(R.id.mail_tool_checkbox));
			toolbox.setButtonDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("unit_dep_checkbox", Global.DRAWABLE, pkgName)));

			((TextView) this.findViewById(R.id.id_all)).setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			((TextView) this.findViewById(R.id.id_yes)).setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			((TextView) this.findViewById(R.id.id_count))
					.setTextColor(themeResources.getColor(themeResources.getIdentifier("light_blue", Global.COLOR, pkgName)));
			final Button deleteButton = (Button) this.findViewById(R.id.bt_mail_delete);
			final Button closeButton = (Button) this.findViewById(R.id.close_tool);
			deleteButton.setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("btn_reset_selector", Global.DRAWABLE, pkgName))); 
			closeButton.setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("btn_reset_selector", Global.DRAWABLE, pkgName))); 
		}
	};

	/**
	 * Installs a ListAdapter over list and keeps it in the adapter field, which selectAll and the
	 * row clicks later notify.
	 */
	@Override
	protected void initView() {
		super.initView();
		moreOptionLay = ((LinearLayout) this.findViewById(R.id.mail_more_option_lay));
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * Called after every checkbox toggle. It shows the toolbar and rebuilds num and ids from the
	 * isCheck values in list, so ids always matches the rows currently marked. Its listeners are
	 * re-registered on each call and replace the earlier ones.
	 */
	private void initTool() {
		num = 0;
		ids.clear();
		topTool = ((RelativeLayout) this.findViewById(R.id.new_mail_tools));
		topTool.setVisibility(View.VISIBLE);
		count = ((TextView) topTool.findViewById(R.id.id_count));
		final Button deleteButton = (Button) topTool.findViewById(R.id.bt_mail_delete);
		final Button closeButton = (Button) topTool.findViewById(R.id.close_tool);
		final CheckBox toolbox = ((CheckBox) topTool.findViewById(R.id.mail_tool_checkbox));
		if (themeResources != null) {
			topTool.setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("tool_bg", Global.DRAWABLE, pkgName)));
			toolbox.setButtonDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("mail_checkbox", Global.DRAWABLE, pkgName)));
			((TextView) this.findViewById(R.id.id_all)).setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			((TextView) this.findViewById(R.id.id_yes)).setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		}
		if (Global.districtName.equals("四川")) {
			deleteButton.setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("mail_tool_cancle", Global.DRAWABLE, pkgName)));
			closeButton.setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("mail_tool_summit", Global.DRAWABLE, pkgName)));
			closeButton.setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

			((TextView) this.findViewById(R.id.id_imgbar)).setTextColor(
					themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		}
		// Example: isCheck values 1, 0, 1 give num 2 and put those two mailIds into ids. The count
		// text is set inside the loop, so an empty list leaves the text it had before.
		Iterator<HashMap<String, String>> iterator = list.iterator();
		while (iterator.hasNext()) {
			HashMap<String, String> temp = iterator.next();
			System.out.println("temp---" + temp);
			if (temp.get("isCheck").toString().equals("1")) {
				num++;
				ids.add(Long.parseLong(temp.get("mailId")));
			}
			count.setText(num + "");
		}

		// The select-all box drives selectAll, which checks or clears every row at once.
		toolbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAll(isChecked);
			}
		});
		// Closing only hides the toolbar. The checked rows and ids stay as they are.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topTool.setVisibility(View.GONE);
			}
		});
		// The listener passes the field ids, which holds whatever initTool or selectAll last left
		// in it.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteMail(ids);
			}
		});
	}

	/**
	 * Filters on the full list without changing adapterFlag or the adapter field.
	 */
	private void select(String title) {
		setListAdapter(new ItemAdapter(title));
	}

	/**
	 * Selecting all adds each mail id not already in ids, then marks that row in list and in map.
	 * Rows already in ids were checked through initTool, so all rows end up counted, and the count
	 * shows list.size(). Clearing resets ids, every isCheck value and every map entry.
	 */
	private void selectAll(boolean isSelectAll) {
		if (isSelectAll == true) {
			for (int i = 0; i < list.size(); i++) {
				long id = Long.parseLong(list.get(i).get("mailId"));// 获取邮件ID
				if (contain(id) != true) {
					ids.add(id);
					list.get(i).put("isCheck", "1");
					map.put(i, true);
				}
				count.setText(list.size() + "");
			}
		} else {
			ids.clear();
			count.setText("0");
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isCheck", "0");
				map.put(i, false);
			}
		}
		// The adapter field refers to the full-list adapter built in initView, onResume or
		// deleteMail.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan of ids. ids.get(i) is a Long compared against a primitive long, so it is unboxed
	 * and compared by value, not by reference.
	 */
	private boolean contain(long id) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除邮件
	 */
	private void deleteMail(List<Long> ids) {
		// Every id is sent to mailService.delete separately. Only rows whose id both succeeded and
		// is still checked are removed afterwards, so failed rows stay in the list and stay
		// checked.
		if (ids.size() != 0) {
			result = 0;
			List<Long> deleted = new ArrayList<Long>();
			for (int i = 0; i < ids.size(); i++) {
				// A delete call returning 0 is counted as a success. With 3 ids where 2 calls
				// return 0, the toast reports 2. ids keeps only the ids whose deletion failed.
				if (this.mailService.delete(ids.get(i)) == 0) {
					result++;
					deleted.add(ids.get(i));
				}
			}
			Iterator<HashMap<String, String>> iterator = list.iterator();
			// row indexes pageData, mailIds and id4recevieDetail, and it advances only past kept
			// rows, because each removal shifts later entries down. Example: rows A, B, C with B
			// deleted. A is kept and row becomes 1; B is removed at index 1; C now sits at index 1
			// and is kept.
			int row = 0;
			while (iterator.hasNext()) {
				HashMap<String, String> temp = iterator.next();
				if (temp.get("isCheck").toString().equals("1")
						&& deleted.contains(Long.parseLong(temp.get("mailId")))) {
					// Rows are dropped through the iterator so the list can shrink during
					// iteration without a ConcurrentModificationException. pageData, mailIds and
					// id4recevieDetail lose the same index, so row taps keep opening their own mail.
					iterator.remove();
					pageData.getList().remove(row);
					mailIds.remove(row);
					id4recevieDetail.remove(row);
				} else {
					row++;
				}
			}
			ids.removeAll(deleted);
			// After removeAll, ids holds only the failed ids, so the count shows how many are
			// still selected.
			count.setText(ids.size() + "");
			if (result == 0) {
				Toast.makeText(getApplicationContext(), "删除失败", 1000).show();
			} else {
				Toast.makeText(getApplicationContext(), "成功删除" + result + "邮件", 1000).show();
			}
			// map and bgMap are keyed by row index, and those indexes moved, so both are cleared
			// and rebuilt before a new ListAdapter is installed.
			this.map.clear();
			this.bgMap.clear();
			// 删除失败的行仍为选中
			for (int i = 0; i < list.size(); i++)
				map.put(i, "1".equals(list.get(i).get("isCheck")));
			// The inherited initMap and initBgMap run after map has been refilled from the isCheck
			// values.
			initMap();
			initBgMap();
			adapter = new ListAdapter();
			setListAdapter(adapter);
		} else {
			Toast.makeText(getApplicationContext(), "没有选择邮件", 1000).show();
		}
	}

	/**
	 * 获取未读邮件列表
	 */
	protected ArrayList<Mail> getUnreadMailList(ArrayList<Mail> list) {
		// Returns a new list holding the mails whose state is the unread string, in their original
		// order. The input list is left unchanged, and an empty input gives an empty result.
		ArrayList<Mail> result = new ArrayList<Mail>();
		for (int i = 0; i < list.size(); i++) {
			if ("未阅读".equals(list.get(i).getState())) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	/**
	 * Binds the three buttons in the inline option layout to MailWriteActivity. flag 10 is
	 * forward, 11 is reply and 12 is reply all, each carrying the mail. The layout is hidden after
	 * each choice.
	 */
	private void moreOption(final Mail item) {
		Button transpand = (Button) findViewById(R.id.bt_mail_list_transpand);
		Button reply = (Button) findViewById(R.id.bt_mail_list_reply);
		Button replyAll = (Button) findViewById(R.id.bt_mail_list_reply_all);
		transpand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, MailWriteActivity.class);
				intent2.putExtra("flag", 10);
				intent2.putExtra("mail", item);
				startActivity(intent2);
				moreOptionLay.setVisibility(View.GONE);
			}
		});

		reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", 11);
				intent.putExtra("mail", item);
				startActivity(intent);
				moreOptionLay.setVisibility(View.GONE);
			}
		});

		replyAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", 12);
				intent.putExtra("mail", item);
				startActivity(intent);
				moreOptionLay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds a quick action bar anchored at the tapped view. It offers reply (flag 11), reply all
	 * (flag 12) and forward (flag 10), each starting MailWriteActivity with the mail.
	 */
	private void moreOption2(final Mail item, View v) {
		ActionItem action_comment = new ActionItem();
		action_comment.setTitle("回  复");
		action_comment.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_reply));
		action_comment.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", 11);
				intent.putExtra("mail", item);
				startActivity(intent);
			}
		});
		ActionItem action_share = new ActionItem();
		action_share.setTitle("回复全部");
		action_share.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_reply));
		action_share.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", 12);
				intent.putExtra("mail", item);
				startActivity(intent);
			}
		});
		ActionItem action_fav = new ActionItem();
		action_fav.setTitle("转  发");
		action_fav.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_transpand));
		action_fav.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent();
				intent2.setClass(activity, MailWriteActivity.class);
				intent2.putExtra("flag", 10);
				intent2.putExtra("mail", item);
				startActivity(intent2);
			}
		});
		// Items appear in the order they are added: reply, reply all, forward.
		QuickActionBar actionBar = new QuickActionBar(v);
		actionBar.addActionItem(action_comment);
		actionBar.addActionItem(action_share);
		actionBar.addActionItem(action_fav);
		actionBar.setAnimStyle(3);
		actionBar.show();
	}

	/**
	 * 监听器，用于选择框弹起触发
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row index comes from the view tag set in getView, which is the row's index in list.
		// In the search adapter that differs from position, so p is used for every lookup here.
		int p = Integer.parseInt(v.getTag().toString());// 响应的对象
		// The checkbox is toggled first and its new state is recorded in map under p. The matching
		// isCheck value is then written, so initTool's recount sees it.
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
		checkBox.toggle();// 框的状态改变
		map.put(p, checkBox.isChecked());// 记录状态
		if (checkBox.isChecked()) {
			list.get(p).put("isCheck", "1");
			bgMap.put(p, 0);
			// initTool runs on both check and uncheck, so the toolbar is shown again even when the
			// last box is cleared.
			initTool();
		} else {
			list.get(p).put("isCheck", "0");
			bgMap.put(p, 0);
			initTool();
		}
	};

	/**
	 * Supplies the inherited loading logic with a new UpdateThread on each call.
	 */
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 
	 * @说明 根据邮件名CO过来的数据，刷新UI
	 */
	class ItemAdapter extends BaseAdapter {
		/**
		 * Search filter over list using case-sensitive String.contains. Example: "会议" matches
		 * "周会议通知". itemList holds the same HashMap objects as list, so isCheck and state changes
		 * made through either adapter show in both.
		 */
		String title;
		/**
		 * Counts the matched rows while filtering, so it ends up equal to itemList.size().
		 */
		int index = 0;
		ArrayList<HashMap> itemList = new ArrayList<HashMap>();

		public ItemAdapter(String title) {
			this.title = title;
			for (HashMap j : list) {
				if (j.get("title").toString().contains(title)) {
					index++;
					itemList.add(j);
				}
			}
			System.out.println("index :" + index);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.mail_item, null);
			img_state = (ImageView) itemView.findViewById(R.id.ImageView_mail);
			checkBox = (CheckBox) itemView.findViewById(R.id.mail_checkbox);
			text1 = (TextView) itemView.findViewById(R.id.TextView_mail_username);
			text2 = (TextView) itemView.findViewById(R.id.TextView_mail_date);
			text3 = (TextView) itemView.findViewById(R.id.TextView_mail_title);
			chooseMore = (LinearLayout) itemView.findViewById(R.id.mail_list_choose_more);
			checkBox.setButtonDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("unit_dep_checkbox", Global.DRAWABLE, pkgName)));
			text1.setTextColor(
					themeResources.getColor(themeResources.getIdentifier("light_blue", Global.COLOR, pkgName)));
			text2.setTextColor(
					themeResources.getColor(themeResources.getIdentifier("date_text_color", Global.COLOR, pkgName)));
			LinearLayout aLinearLayout = (LinearLayout) itemView.findViewById(R.id.mail_item_body);
			aLinearLayout.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("list_view_bg_selector", Global.DRAWABLE, pkgName)));
			// The row views are tagged with the row's index in list, which also indexes pageData,
			// map and id4recevieDetail, not with the filtered position.
			int index = list.indexOf(itemList.get(position));
			aLinearLayout.setTag(index);
			itemView.setTag(index);
			text3.setTag(index);
			checkBox.setTag(index);
			img_state.setTag(index);
			chooseMore.setTag(index);
			final String tmpState = (String) itemList.get(position).get("state");
			if (tmpState != null && "已阅读".equals(tmpState)) {
				text3.setTextColor(
						themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
				img_state.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("message_read", Global.DRAWABLE, pkgName)));
			} else if (tmpState != null && "未阅读".equals(tmpState)) {
				text3.setTextColor(
						themeResources.getColor(themeResources.getIdentifier("unread_text_color", Global.COLOR, pkgName)));
				img_state.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("message_unread", Global.DRAWABLE, pkgName)));
			}
			text1.setText(itemList.get(position).get("name").toString());

			text2.setText(itemList.get(position).get("time").toString());
			text3.setText(itemList.get(position).get("title").toString());
			// map is read only when it has entries, and it is read by the row's index in list, not
			// by the filtered position.
			if (map.size() != 0) {
				checkBox.setChecked(map.get(index));
			}
			aLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// p is the index in list, which is also the index of this row's Mail in
					// pageData.
					Mail item = (Mail) pageData.getList().get(p);
					if ("未阅读".equals(item.getState())) {
						View view = LayoutInflater.from(getApplication()).inflate(R.layout.mail_item, null);
						img_state = (ImageView) view.findViewById(R.id.ImageView_mail);
						img_state.setBackgroundResource(R.drawable.message_read);
						// The stored counter drops only when the row in list is still unread, so a
						// row that is already read does not lower it again.
						if ("未阅读".equals(list.get(p).get("state"))) {
							// 修改通知个数
							msgNum = msgNum - 1;
							editor.putInt("newNum", msgNum);
							editor.commit();
						}
						// The read state is written to the filtered row, the loaded mail and the
						// matching row in list, found by mailId. That way the full list shows it as
						// read after a resume or a page load.
						list.get(p).put("state", "已阅读");
						item.setState("已阅读");
						for (int i = 0; i < list.size(); i++) {

							String mailid = list.get(i).get("mailId");// 列表中的ID
							if (String.valueOf(item.getMailId()).equals(mailid)) {
								list.get(i).put("state", "已阅读");
							}
						}
						// Setting adapterFlag to 2 makes onResume rebuild the search adapter, so
						// the list returned to after the detail screen is the filtered one.
						adapterFlag = 2;
						adapter.notifyDataSetChanged();
					}
					Log.d("ddd", "id4recevieDetailID:" + id4recevieDetail.get(p));
					Intent intent = new Intent();
					intent.putExtra("whereComeWith", 0);// 用于标示来自收件箱还是已发送的标示
					intent.putStringArrayListExtra("mail_ids", mailIds);
					intent.putStringArrayListExtra("id4receiveDetail", id4recevieDetail);
					// The detail screen gets the whole id4recevieDetail list plus the entry for
					// this row, so it can locate the tapped mail within it.
					intent.putExtra("id4receiveDetailId", id4recevieDetail.get(p));
					intent.putExtra("mail", item);
					intent.putExtra("where", 0);
					intent.setClass(activity, MailReceiveDetailTab.class);
					startActivity(intent);
				}
			});
			chooseMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the chooseMore layout, so the checkbox is found inside it. The toggle
					// then follows the same steps as onListItemClick.
					int p = Integer.parseInt(v.getTag().toString());// 响应的对象
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
					checkBox.toggle();// 框的状态改变
					map.put(p, checkBox.isChecked());// 记录状态
					if (checkBox.isChecked()) {
						list.get(p).put("isCheck", "1");
						bgMap.put(p, 0);
						initTool();
					} else {
						list.get(p).put("isCheck", "0");
						bgMap.put(p, 0);
						initTool();
					}
				}
			});
			return itemView;
		};
	}

	/**
	 * Full-list adapter with one row per entry in list. Here position equals the index in list,
	 * pageData, mailIds and id4recevieDetail, so each row view is tagged with position directly.
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.mail_item, null);
			img_state = (ImageView) itemView.findViewById(R.id.ImageView_mail);
			checkBox = (CheckBox) itemView.findViewById(R.id.mail_checkbox);
			text1 = (TextView) itemView.findViewById(R.id.TextView_mail_username);
			text2 = (TextView) itemView.findViewById(R.id.TextView_mail_date);
			text3 = (TextView) itemView.findViewById(R.id.TextView_mail_title);
			Button moreOptionButton = ((Button) itemView.findViewById(R.id.mail_more_option));
			chooseMore = (LinearLayout) itemView.findViewById(R.id.mail_list_choose_more);
			LinearLayout aLinearLayout = (LinearLayout) itemView.findViewById(R.id.mail_item_body);
			checkBox.setButtonDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("mail_checkbox", Global.DRAWABLE, pkgName)));

			// The sender always starts grey. Unread rows then switch the sender, date and title to
			// blue, and read rows in the 四川 district hide the read icon.
			text1.setTextColor(Color.parseColor("#808080"));
			text2.setTextColor(
					themeResources.getColor(themeResources.getIdentifier("date_text_color", Global.COLOR, pkgName)));
			aLinearLayout.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("list_view_bg_selector", Global.DRAWABLE, pkgName)));
			aLinearLayout.setTag(position);
			itemView.setTag(position);
			text3.setTag(position);
			checkBox.setTag(position);
			chooseMore.setTag(position);
			moreOptionButton.setTag(position);
			final String tmpState = (String) list.get(position).get("state");
			if (tmpState != null && "已阅读".equals(tmpState)) {
				text3.setTextColor(
						themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
				img_state.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("message_read", Global.DRAWABLE, pkgName)));
				if (Global.districtName.equals("四川")) {
					img_state.setVisibility(View.INVISIBLE);
				}
			} else if (tmpState != null && "未阅读".equals(tmpState)) {
				text1.setTextColor(Color.parseColor("#0066FF"));
				text2.setTextColor(Color.parseColor("#0066FF"));
				text3.setTextColor(Color.parseColor("#0066FF"));
				img_state.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("message_unread", Global.DRAWABLE, pkgName)));
			}
			text1.setText(list.get(position).get("name"));
			text2.setText(list.get(position).get("time"));
			text3.setText(list.get(position).get("title"));
			// map is consulted only when it exists and has entries. Otherwise the checkbox keeps
			// the unchecked state of a freshly inflated row.
			if (map != null && map.size() != 0) {
				checkBox.setChecked(map.get(position));
			}
			aLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					Mail item = (Mail) pageData.getList().get(p);
					// Only an unread row is marked read and lowers the stored counter. Opening an
					// already read mail leaves the counter unchanged.
					if ("未阅读".equals(list.get(p).get("state"))) {
						list.get(p).put("state", "已阅读");
						// 行由 pageData 重建(翻页)时仍为已读
						item.setState("已阅读");
						adapter.notifyDataSetChanged();
						// 修改通知个数
						msgNum = msgNum - 1;
						editor.putInt("newNum", msgNum);
						editor.commit();
					}
					Intent intent = new Intent();
					Log.d("ddd", "id4recevieDetailID:" + id4recevieDetail.get(p));
					intent.putExtra("whereComeWith", 0);// 用于标示来自收件箱还是已发送的标示
					intent.putStringArrayListExtra("mail_ids", mailIds);
					intent.putExtra("mail", item);
					intent.putExtra("where", 0);
					intent.putExtra("backlog", false);
					intent.putStringArrayListExtra("id4receiveDetail", id4recevieDetail);
					intent.putExtra("id4receiveDetailId", id4recevieDetail.get(p));
					// The 四川 district opens MailDetailActivity, and every other district opens the
					// tabbed detail screen. Both receive the same extras.
					if (Global.districtName.equals("四川")) {
						intent.setClass(activity, MailDetailActivity.class);
					} else {
						intent.setClass(activity, MailReceiveDetailTab.class);
					}
					startActivity(intent);
				}
			});

			moreOptionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Mail is stored on the App instance as mailItem before the quick action
					// bar is built from that same stored value.
					int p = Integer.parseInt(v.getTag().toString());
					final Mail item = (Mail) pageData.getList().get(p);
					((App) getApplication()).mailItem = item;
					moreOption2(((App) getApplication()).mailItem, v);
				}
			});

			chooseMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same toggle sequence as onListItemClick: toggle, record in map, set isCheck,
					// reset bgMap and recount with initTool.
					int p = Integer.parseInt(v.getTag().toString());// 响应的对象
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
					checkBox.toggle();// 框的状态改变
					map.put(p, checkBox.isChecked());// 记录状态
					if (checkBox.isChecked()) {
						list.get(p).put("isCheck", "1");
						bgMap.put(p, 0);
						initTool();
					} else {
						list.get(p).put("isCheck", "0");
						bgMap.put(p, 0);
						initTool();
					}
				}
			});
			return itemView;
		}
	}

	/**
	 * 更新线程
	 */
	class UpdateThread extends Thread {
		/**
		 * Runs off the UI thread. Network reads and row building use only local collections, and
		 * the shared fields are replaced in a single runnable on the UI thread, so the adapters
		 * never read half-built lists.
		 */
		public void run() {
			// The loaded pages and the fetched page go into a fresh PageData, and the rows are
			// built from the whole of it, so earlier pages reappear in list. The UI thread swaps
			// them into pageData, list, mailIds and id4recevieDetail.
			final PageData fetched = new PageData();
			fetched.addPageData(pageData);
			fetched.addPageData(mailService.getList(Global.pageSize, pageNum, TYPE_REV));
			final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			final List<String> rowMailIds = new ArrayList<String>();
			final List<String> rowDetailIds = new ArrayList<String>();
			if (fetched != null) {
				// In unread-only mode fetched is reduced to unread mail. Further pages are then
				// fetched, each advancing pageNum, until at least `number` unread mails are
				// collected or the service returns null. With number 15 and 6 unread mails per
				// page, three pages are read and 18 mails are kept.
				if (tag) {
					fetched.setList(getUnreadMailList(fetched.getList()));
					for (PageData tmp = mailService.getList(Global.pageSize, ++pageNum, TYPE_REV); fetched.getList()
							.size() < number && tmp != null; tmp = mailService.getList(Global.pageSize, ++pageNum, TYPE_REV)) {
						fetched.getList().addAll(getUnreadMailList(tmp.getList()));
					}
					// The record count is set to number itself rather than to the collected size;
					// in the example above it reads 15 while 18 mails are kept.
					fetched.setRecordCount(number);
				}
				// Every row starts with isCheck "0". The UI runnable then marks the rows whose
				// index is true in map as checked.
				for (int i = 0; i < fetched.getList().size(); i++) {
					Mail mail = (Mail) fetched.getList().get(i);
					HashMap<String, String> mailMap = new HashMap<String, String>();
					mailMap.put("mailId", "" + mail.getMailId());
					mailMap.put("name", mail.getSenderName());
					mailMap.put("title", mail.getTitle());
					mailMap.put("time", mail.getSendTime());
					mailMap.put("state", mail.getState());
					mailMap.put("isCheck", "0"); // 列表项选择状态
					mailMap.put("content", mail.getContent());
					rows.add(mailMap);
					// mailIds and id4recevieDetail are rebuilt in the same order as list, which
					// keeps the row index valid for both.
					rowMailIds.add(mail.getMailId() + "");
					rowDetailIds.add(mail.getId() + "");
				}
				// pageData, list, mailIds and id4recevieDetail are all replaced inside this one
				// runnable, which keeps them aligned at the moment the adapters read them.
				runOnUiThread(new Runnable() {
					public void run() {
						pageData = fetched;
						list.clear();
						list.addAll(rows);
						// 翻页前已选中(map)的行仍为选中, 删除与计数读 isCheck
						for (int i = 0; i < list.size(); i++)
							if (Boolean.TRUE.equals(map.get(i)))
								list.get(i).put("isCheck", "1");
						mailIds.clear();
						mailIds.addAll(rowMailIds);
						id4recevieDetail.clear();
						id4recevieDetail.addAll(rowDetailIds);
						// 立即处理消息0, 列表的改动与通知适配器在同一次处理中
						handler.handleMessage(handler.obtainMessage(0));
					}
				});

			}
			// Called on the worker thread once the swap has been posted, so the runnable may not
			// have run yet when the dialog is dismissed.
			Utils.dismissProgressDialog();
		}
	}
}
