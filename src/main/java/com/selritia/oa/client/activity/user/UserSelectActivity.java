/*
 * Searches users by unit, department and name text, and lets the caller pick one or several. The
 * filters live in unitId, departmentId and content. reload resets paging and calls load, which
 * fetches one page on a worker thread and appends it to users and pageData on the UI thread.
 * Scrolling to the bottom calls nextPage, and select-all drives repeated loads through chooseAll
 * until every page is in. selected is shown in nameEdit and as check marks, and on submit it
 * replaces Variable.userList.
 */
package com.selritia.oa.client.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择用户: 按单位、部门、姓名搜索(含子部门), 分页; 单选或多选(可全选).
 * 确定后结果放在 Variable.userList. 附加参数: flag(1 单选, 0 多选), isNeedPhone, index(记入 Variable.index).
 */
public class UserSelectActivity extends ListActivity {

	public static final int FLAG_SINGLE = 1;
	public static final int FLAG_MULTI = 0;

	private int flag;
	private boolean isNeedPhone;

	private UserService service;
	/**
	 * Accumulates paging results across loads; nextPage compares its record count with the users
	 * loaded so far.
	 */
	private PageData pageData = new PageData();
	/** 已加载的用户 */
	private List<User> users = new ArrayList<User>();
	/** 已选的用户 */
	private List<User> selected = new ArrayList<User>();
	/**
	 * Set while the select-all box is checked, so each finished load calls chooseAll again.
	 */
	private boolean chooseAll = false;
	/**
	 * True from the start of load until its results are applied, so overlapping page requests are
	 * refused.
	 */
	private boolean loading = false;

	private int unitId = UserInfo.companyId;
	/**
	 * -1 means no department filter, shown as 所有部门.
	 */
	private int departmentId = -1;
	private String content = "";
	/**
	 * reload resets this to 1.
	 */
	private int pageNum = Global.pageNum;

	private TextView unitText;
	private TextView departmentText;
	private EditText searchEdit;
	private EditText nameEdit;
	private UserAdapter adapter = new UserAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.user_select);
		new TopBar(this).bindData();
		service = new UserService(this);

		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", FLAG_MULTI);
		isNeedPhone = intent.getBooleanExtra("isNeedPhone", false);
		if (intent.hasExtra("index")) {
			Variable.index = intent.getIntExtra("index", 0);
		}
		// 多选时接着上次的选择
		if (flag == FLAG_MULTI) {
			selected.addAll(Variable.userList);
		}
		initView();
		load();
	}

	private void initView() {
		unitText = (TextView) findViewById(R.id.user_select_unit);
		departmentText = (TextView) findViewById(R.id.user_select_department);
		searchEdit = (EditText) findViewById(R.id.user_select_search_bar_edit2);
		nameEdit = (EditText) findViewById(R.id.user_select_name_edit);
		unitText.setText(UserInfo.companyName);
		nameEdit.setText(Utils.listToNameString(selected));

		unitText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(UserSelectActivity.this, UnitActivity.class), 100);
			}
		});
		departmentText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The department picker receives the current unit only through Variable.unitId,
				// not as an extra.
				Variable.unitId = unitId;
				startActivityForResult(new Intent(UserSelectActivity.this, DepartmentActivity.class), 101);
			}
		});
		findViewById(R.id.user_select_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = searchEdit.getText().toString().trim();
				reload();
			}
		});

		CheckBox chooseAllCb = (CheckBox) findViewById(R.id.user_checkbox_new);
		findViewById(R.id.user_select_all_new).setVisibility(flag == FLAG_SINGLE ? View.GONE : View.VISIBLE);
		chooseAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chooseAll = isChecked;
				// Unchecking clears every selection, including users carried over from
				// Variable.userList. Checking during a load only sets the flag, and the pending
				// load's completion then calls chooseAll.
				if (!isChecked) {
					selected.clear();
					showSelected();
				} else if (!loading) {
					chooseAll();
				}
			}
		});

		findViewById(R.id.user_select_summit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Variable.userList.clear();
				Variable.userList.addAll(selected);
				finish();
			}
		});

		setListAdapter(adapter);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs once scrolling stops with the last row visible; nextPage ignores it while
				// loading or when everything is loaded.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					nextPage();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			// A new unit resets the department filter to all departments.
			unitId = data.getIntExtra("unitId", unitId);
			unitText.setText(data.getStringExtra("unitName"));
			departmentId = -1;
			departmentText.setText("所有部门");
		} else if (requestCode == 101) {
			departmentId = data.getIntExtra("departmentId", -1);
			departmentText.setText(data.getStringExtra("departmentName"));
		}
		// Any accepted result restarts the search from page 1.
		reload();
	}

	private void reload() {
		users.clear();
		// Emptying pageData and zeroing its record count keeps nextPage from paging against the
		// previous search's total.
		pageData.getList().clear();
		pageData.setRecordCount(0);
		pageNum = 1;
		adapter.notifyDataSetChanged();
		load();
	}

	/** 未加载完时取下一页 */
	private boolean nextPage() {
		// With 40 users loaded and a record count of 45 the next page is requested; with 45 of 45
		// it returns false.
		if (loading || users.size() >= pageData.getRecordCount()) {
			return false;
		}
		pageNum++;
		load();
		return true;
	}

	/** 先取完其余各页, 再全部选中 */
	private void chooseAll() {
		// When another page was requested, selecting waits: that load's completion sees chooseAll
		// and calls back here. With one of three pages loaded, two more loads run before all
		// loaded users are marked.
		if (nextPage()) {
			return;
		}
		for (User user : users) {
			if (indexOf(user) < 0) {
				selected.add(user);
			}
		}
		showSelected();
	}

	private void load() {
		loading = true;
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		// Filters and page number are copied into finals, so edits made while the request runs do
		// not change it.
		final int unit = unitId, department = departmentId, page = pageNum;
		final String text = content;
		new Thread() {
			public void run() {
				final PageData pd = service.getUserSearchList(unit, department, text, Global.pageSize, page,
						isNeedPhone, isNeedPhone, false, true);
				runOnUiThread(new Runnable() {
					public void run() {
						loading = false;
						Utils.dismissProgressDialog();
						pageData.addPageData(pd);
						// users grows only for a non-null page.
						if (pd != null) {
							users.addAll(pd.getList());
						}
						// The empty toast checks all loaded users, not just this page.
						if (users.isEmpty()) {
							Utils.showToast(UserSelectActivity.this, "没有数据...");
						}
						adapter.notifyDataSetChanged();
						if (chooseAll) {
							chooseAll();
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		User user = users.get(position);
		int i = indexOf(user);
		// Single mode always replaces the selection with the tapped user; multi mode toggles it.
		if (flag == FLAG_SINGLE) {
			selected.clear();
			selected.add(user);
		} else if (i < 0) {
			selected.add(user);
		} else {
			selected.remove(i);
		}
		showSelected();
	}

	private int indexOf(User user) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).getUserId() == user.getUserId()) {
				return i;
			}
		}
		return -1;
	}

	private void showSelected() {
		nameEdit.setText(Utils.listToNameString(selected));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 清空已选的用户
	 */
	public static void initUser() {
		// Clears the shared result list, so the next multi-select screen starts with nothing
		// preselected.
		Variable.userList.clear();
	}

	class UserAdapter extends BaseAdapter {
		public int getCount() {
			return users.size();
		}

		public Object getItem(int position) {
			return users.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.patriarch_user_item, null);
			// The second line shows department and job, plus the phone number when isNeedPhone is
			// set, separated by spaces.
			User user = users.get(position);
			((TextView) view.findViewById(R.id.user_select_item_name)).setText(user.getUserName());
			((TextView) view.findViewById(R.id.user_user_dep_job)).setText(user.getDepartmentName() + " "
					+ user.getJobName() + (isNeedPhone ? " " + user.getTelephone() : ""));
			((ImageView) view.findViewById(R.id.user_select_option)).setBackgroundResource(
					indexOf(user) < 0 ? R.drawable.unit_dep_check_off : R.drawable.unit_dep_check_on);
			return view;
		}
	}
}
