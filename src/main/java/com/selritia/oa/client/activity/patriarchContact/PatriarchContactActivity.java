/*
 * Shows a pageable, filterable list of parent contacts for the user to pick from. When submit is
 * pressed, the picked contacts are handed back through Variable.patriarchList. onCreate builds the
 * views, then a worker thread loads contact types; handler message 0 fills the type spinner, a
 * type choice fills the user-state spinner, and a state choice clears the list and loads the first
 * page. Each page is fetched on a worker thread and posted as message 1, where every row gets its
 * isSelected flag from selectedPatriarchList before it is appended to the static row list the
 * adapter reads.
 */
package com.selritia.oa.client.activity.patriarchContact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.patriarchContact.Patriarch;
import com.selritia.oa.client.datamodel.patriarchContact.Type;
import com.selritia.oa.client.service.patriarchContact.PatriarchContactService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家校联系-家长联系页面
 */
public class PatriarchContactActivity extends ListActivity implements
		OnClickListener
{

	/**
	 * The activity's own click callback does nothing; every click handler is an anonymous listener
	 * set in initView.
	 */
	public void onClick(View v)
	{

	}

	/**
	 * Kept so the inner listener and handler classes can pass the activity to Utils for toasts and
	 * progress dialogs.
	 */
	private Activity activity = this;
	// 用户显示标识 1:单选,0:多选
	public static final int FLAG_SINGLE = 1;
	public static final int FLAG_MULTI = 0;
	/**
	 * Starts at 0, FLAG_MULTI, so the select-all row is shown and row clicks toggle each contact;
	 * FLAG_SINGLE keeps one ticked row tracked by witch.
	 */
	int flag = 0;

	// 集合
	private static List<HashMap<String, Object>> patriarchList = new ArrayList<HashMap<String, Object>>();
	// 用户选项适配器
	private PatriarchAdapter adapter;
	// 分页数据
	private PageData pageData = new PageData();
	// 当前页码
	private int pageNum = Global.pageNum;
	// 家校联系接口服务
	PatriarchContactService pcService = new PatriarchContactService();

	// 选项
	public static final int OPTION_PHONE = 0;
	public static final int OPTION_ID = 1;
	/**
	 * Defaults to 0, OPTION_PHONE, so getName yields the contact's phone.
	 */
	int option;

	// 类型选项
	private Spinner typeSpinner;
	// 用户状态选项
	private Spinner userStateSpinner;

	/**
	 * Index 0 is a header entry; the state spinner maps position to userState = position - 1, so
	 * the header gives -1, the same as the initial userState, and the last entry gives 3.
	 */
	private String[] userStateStrings = { "用户类型", "未知", "付费", "一般体验", "特殊体验" };

	/**
	 * Stays true after the box is ticked, so each later page fetch posts message 11 and repeats
	 * select-all until no further page is needed.
	 */
	private boolean chooseAllUser = false;
	// 选中的用户集合
	private List<Patriarch> selectedPatriarchList = new ArrayList<Patriarch>();
	// 临时选中的用户集合
	private List<Patriarch> selectedPatriarchListTmp = new ArrayList<Patriarch>();

	// 用户姓名
	private EditText et_userList;
	// 执行按钮
	private Button summit;
	// 全选
	private CheckBox chooseAllCb;
	// 全选
	private LinearLayout chooseAllLay;
	// 班级显示项
	private RelativeLayout groupSpLayout;
	// 班级名称
	private TextView groupText;

	/**
	 * requestWindowFeature must come before setContentView, and initView must run before initData
	 * because initData writes to et_userList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加入管理类
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.patriarch_contact_lay);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		initView();
		initData();
	}

	@Override
	protected void onResume()
	{
		// An empty Variable.groupName means no group has been picked in ClassGroupTreeActivity
		// yet, so the label keeps its layout text.
		if (!Variable.groupName.equals(""))
		{
			groupText.setText(Variable.groupName);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Resets the shared group choice so the next opening of this screen starts without a group
		// filter.
		Variable.groupId = 0;
		Variable.groupName = "";
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 100 matches the group-picker launch; the result code is ignored and the group is
		// read from Variable.groupId, after which paging restarts from the first page.
		if (requestCode == 100)
		{
			groupId = Variable.groupId;
			patriarchList.clear();
			pageNum = Global.pageNum;
			getPatriarchList();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Reuses the selection carried in Variable.patriarchList as the same list object, so later
		// picks change that shared list directly.
		if (Variable.patriarchList.size() != 0)
		{
			selectedPatriarchList = Variable.patriarchList;
			et_userList.setText(Utils
					.listToPatriarchNameString(selectedPatriarchList));
		}

		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		getType();
	}

	private void initView()
	{
		typeSpinner = (Spinner) this.findViewById(R.id.user_type_sp);
		userStateSpinner = (Spinner) this.findViewById(R.id.user_state_sp);
		groupSpLayout = (RelativeLayout) this.findViewById(R.id.group_sp_lay);
		summit = (Button) this.findViewById(R.id.user_select_summit);
		chooseAllLay = (LinearLayout) this
				.findViewById(R.id.user_select_all_new);
		chooseAllCb = (CheckBox) this.findViewById(R.id.user_checkbox_new);
		groupText = (TextView) this.findViewById(R.id.group_name);

		if (flag == 1)
		{
			chooseAllLay.setVisibility(View.GONE);
		}
		else
		{
			chooseAllLay.setVisibility(View.VISIBLE);
		}
		groupSpLayout.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Intent intent = new Intent(PatriarchContactActivity.this,
						ClassGroupTreeActivity.class);
				// The picker receives the current typeId so it can show groups for that contact
				// type.
				intent.putExtra("typeId", typeId);
				startActivityForResult(intent, 100);
			}
		});

		chooseAllCb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				chooseAllUser(isChecked);
			}
		});

		et_userList = (EditText) this.findViewById(R.id.user_select_name_edit);
		// 执行按钮
		summit.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Variable.patriarchList = selectedPatriarchList;
				finish();
			}

		});

		adapter = new PatriarchAdapter();
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	/**
	 * 选择所有
	 * 
	 * @param chooseAll
	 */
	private void chooseAllUser(boolean chooseAll)
	{

		// Example with 45 records and pages of 20: ticking with 20 rows loaded fetches page 2,
		// whose messages 1 and 11 re-enter here with 40 rows, fetch page 3, and only with 45 rows
		// are all rows marked.
		if (chooseAll)
		{
			chooseAllUser = true;
			int recordCount = pageData.getRecordCount();
			Utils.showLog("sms", "recordCount:" + recordCount
					+ "-------patriarchList.size()---" + patriarchList.size());
			// Marking waits until the row count reaches the server total or a page comes back
			// empty, so select-all covers every record, not just the loaded pages.
			if (patriarchList.size() < recordCount
					&& pageData.getList().size() > 0)
			{
				// 尚未加载全部数据时先加载下一页
				pageNum++;
				getPatriarchList();
				return;
			}
			else
			{
				// The contain check keeps each contact id in selectedPatriarchList at most once.
				for (int i = 0; i < patriarchList.size(); i++)
				{
					Patriarch patriarch = (Patriarch) patriarchList.get(i).get(
							"patriarch");
					patriarchList.get(i).put("isSelected", true);
					if (!contain(patriarch))
					{
						selectedPatriarchList.add(patriarch);
					}
				}
				et_userList.setText(Utils
						.listToPatriarchNameString(selectedPatriarchList));
			}
		}
		else
		{
			// Unticking clears the whole selection, including contacts picked one by one before
			// select-all.
			chooseAllUser = false;
			et_userList.setText("");
			selectedPatriarchList.clear();
			for (int i = 0; i < patriarchList.size(); i++)
			{
				patriarchList.get(i).put("isSelected", false);
			}

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where rows and views may
	 * be changed.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					initTypeSpinner();
					break;

				case 1:
					// 新的一页在主线程加入列表, 列表随即刷新
					List<HashMap<String, Object>> newRows = (List<HashMap<String, Object>>) msg.obj;
					for (HashMap<String, Object> row : newRows)
					{
						// Contacts already in the selection show as ticked, even when loaded again
						// after a filter change.
						row.put("isSelected", contain((Patriarch) row.get("patriarch")));
					}
					patriarchList.addAll(newRows);
					adapter.notifyDataSetChanged();
					break;
				case 11:
					chooseAllUser(chooseAllUser);
					break;
				case 10000:
					Utils.showToast(activity, "没有联系人,请选择其他");
					break;
				default:
					break;
			}
		}
	};
	private List<Type> typeList = new ArrayList<Type>();
	private String[] typeString = null;
	/**
	 * Stays 0 until a group is picked and returned via onActivityResult.
	 */
	private long groupId = 0;
	private int typeId = 1;
	private int userState = -1;
	private int showNextGroupPhoneList = 1;
	/**
	 * name and phone are passed as filters but stay empty in this code.
	 */
	private String name = "";
	private String phone = "";

	private void initTypeSpinner()
	{
		ArrayAdapter<String> userTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, typeString);
		userTypeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		typeSpinner.setAdapter(userTypeAdapter);
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// typeList and typeString share indexes because typeString is built from typeList
				// in one loop.
				typeId = typeList.get(position).getTypeId();
				// Setting a new adapter on the state spinner normally fires onItemSelected for
				// position 0, which starts the first list load.
				initUserStateSpinner();
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	private void initUserStateSpinner()
	{
		ArrayAdapter<String> userStateAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, userStateStrings);
		userStateAdapter.setDropDownViewResource(R.layout.dropdownlist);
		userStateSpinner.setAdapter(userStateAdapter);
		userStateSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// The list is cleared first because getPatriarchList only appends rows; paging restarts
				// from the first page.
				patriarchList.clear();
				pageNum = Global.pageNum;
				userState = position - 1;
				getPatriarchList();
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	/**
	 * Runs the type request off the main thread; on a null response typeList stays empty and the
	 * spinner gets no entries.
	 */
	private void getType()
	{
		new Thread()
		{

			public void run()
			{
				PageData pdType = pcService.getTypeList(1);
				if (pdType != null)
				{
					typeList = pdType.getList();
				}

				int size = typeList.size();
				typeString = new String[size];
				for (int i = 0; i < size; i++)
				{
					typeString[i] = typeList.get(i).getTypeName();
				}
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Each call fetches one page, pageNum, with the current group, type and state filters, and
	 * only appends rows, so callers clear patriarchList first when filters change.
	 */
	private void getPatriarchList()
	{
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		synchronized (patriarchList)
		{
			new Thread()
			{

				public void run()
				{
					if (pageData == null)
					{
						pageData = new PageData();
					}
					// The previous page's rows are cleared before the request; on a null result
					// pageData keeps this empty list, so the size > 0 checks in select-all and
					// scrolling stop further paging.
					pageData.getList().clear();
					PageData result = pcService.getPatriarchList(groupId, typeId,
							userState, name, phone, showNextGroupPhoneList,
							Global.pageSize, pageNum);
					if (result != null)
					{
						pageData = result;
						int size = pageData.getList().size();
						List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						if (size == 0)
						{
							// An empty page only shows a toast; an empty row list is still posted.
							handler.sendEmptyMessage(10000);
						}
						for (int i = 0; i < size; i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							Patriarch patriarch = (Patriarch) pageData
									.getList().get(i);
							Utils.showLog("sss", "");
							// Contacts with an empty name are skipped, though they still count in
							// the server's record count.
							if (patriarch.getName().equals(""))
							{

							}
							else
							{
								map.put("patriarch", patriarch);

								// Rows are marked on the UI thread when the page is added, so
								// selections survive paging and filter changes.
								rows.add(map);
							}

						}
						Utils.dismissProgressDialog();
						handler.obtainMessage(1, rows).sendToTarget();
						// Message 11 is queued after message 1 from the same thread, so the new
						// page is appended before select-all checks the row count again.
						if (chooseAllUser)
						{
							handler.sendEmptyMessage(11);
						}
					}
					else
					{
						Utils.dismissProgressDialog();
					}
				}
			}.start();
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Position indexes patriarchList directly, matching the adapter, which shows one row per
		// map.
		Patriarch user = (Patriarch) patriarchList.get(position)
				.get("patriarch");
		getName(user);
		ImageView iv = (ImageView) v.findViewById(R.id.user_select_option);
		iv.setTag(position);
		if (flag == FLAG_SINGLE)
		{
			patriarchList.get(position).put("isSelected", true);
			// witch holds the previously ticked position; its flag is cleared so only one row
			// stays ticked.
			if (witch != position)
			{
				patriarchList.get(witch).put("isSelected", false);
			}
			witch = position;

			et_userList.setText(user.getName());
			selectedPatriarchList.clear();
			selectedPatriarchList.add(user);
			adapter.notifyDataSetChanged();

		}
		else if (flag == FLAG_MULTI)
		{
			if (!contain(user))
			{
				selectedPatriarchList.add(user);
				selectedPatriarchListTmp.add(user);

				// Names are comma-separated, with no leading comma for the first name.
				if (et_userList.getText().toString().trim().equals(""))
				{
					et_userList.append(user.getName());
				}
				else
				{
					et_userList.append("," + user.getName());
				}
				patriarchList.get(position).put("isSelected", true);
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			}
			else
			{
				remove(user);
				selectedPatriarchListTmp.remove(user);

				// The text is rebuilt from the remaining selection, so other names stay intact.
				et_userList.setText(Utils
						.listToPatriarchNameString(selectedPatriarchList));
				patriarchList.get(position).put("isSelected", false);
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除移除的人员
	 * 
	 * @param patriarch
	 */
	private void remove(Patriarch patriarch)
	{
		// Matches on id, not on object identity, since rows are rebuilt on every fetch.
		for (int i = 0; i < selectedPatriarchList.size(); i++)
		{
			if (selectedPatriarchList.get(i).getId() == patriarch.getId())
			{
				selectedPatriarchList.remove(i);
			}
		}
	}

	/**
	 * Position of the ticked row in single mode; starts at the first row.
	 */
	private int witch = 0;

	/**
	 * 判断用户是否存在
	 * 
	 * @param p
	 * @return
	 */
	private boolean contain(Patriarch p)
	{
		// Linear search of the selection by id; contain is used for both row ticks and duplicate
		// checks.
		boolean tag = false;
		for (int i = 0; i < selectedPatriarchList.size(); i++)
		{
			if (selectedPatriarchList.get(i).getId() == p.getId())
			{
				tag = true;
				break;
			}
		}
		return tag;
	}

	private String getName(Patriarch user)
	{
		// Returns the phone for OPTION_PHONE, the id as text for OPTION_ID, and null for any other
		// option.
		return option == OPTION_PHONE ? user.getPhone()
				: option == OPTION_ID ? user.getId() + "" : null;
	}

	class ScrollListener implements OnScrollListener
	{

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		}

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Loads the next page only when the list is idle, rows remain on the server,
					// the last fetch was non-empty, and the final row is visible; e.g. 20 of 45
					// loaded with row 19 visible fetches page pageNum + 1.
					if (patriarchList.size() < pageData.getRecordCount()
							&& pageData.getList().size() > 0)
					{
						if (view.getLastVisiblePosition() == view.getCount() - 1)
						{
							Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
							pageNum++;
							getPatriarchList();
						}
					}
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			}

		}

	}

	class PatriarchAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return patriarchList.size();
		}

		public Object getItem(int arg0)
		{
			// Returns the position itself rather than the contact; getView reads contacts straight
			// from patriarchList.
			return arg0;
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			int position = arg0;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view is inflated on each call, and its tick image comes from the row's
			// isSelected flag.
			View itemView = inflater.inflate(R.layout.patriarch_user_item, null);
			TextView name = (TextView) itemView
					.findViewById(R.id.user_select_item_name);
			TextView view = (TextView) itemView
					.findViewById(R.id.user_user_dep_job);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.user_select_option);
			Patriarch user = (Patriarch) patriarchList.get(position).get(
					"patriarch");
			// Unboxing relies on handler case 1 having put isSelected into every map before the
			// rows were added.
			boolean isSelected = (Boolean) patriarchList.get(position).get(
					"isSelected");
			name.setText(user.getName());
			if (isSelected)
			{
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			}
			else
			{
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
			return itemView;
		}
	}

	/**
	 * Static, so other screens can clear both the shared selection and the static row list before
	 * this screen is opened.
	 */
	public static void initUser()
	{
		Variable.patriarchList.clear();
		patriarchList.clear();
	}

}
