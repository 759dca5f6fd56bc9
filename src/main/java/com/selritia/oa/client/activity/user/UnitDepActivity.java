/*
 * Picks departments of a unit, shown as an indented tree, in single or multi mode. addDepartments
 * fetches the tree on a worker thread by recursing through UserService.getDepartmentList. rows
 * holds the flattened tree and selected the current picks; DepAdapter reads both to draw
 * indentation and check marks. Choosing another unit through UnitActivity reloads the tree but
 * keeps the selection. On submit the selection either replaces the shared target list or, when a
 * workFlow extra is present, is broadcast by sendResult.
 */
package com.selritia.oa.client.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.Department;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择单位的部门(按层级缩进列出), 单选或多选. 结果为 {"depId", "depName"} 项:
 * dep=1 放入 Variable.departmentList, dep=2 放入 Variable.copyDepartmentList;
 * 带 workFlow 时改为发广播 "Receiver--"+number (objectId、objectName 以逗号相连).
 */
public class UnitDepActivity extends ListActivity {

	public static final int FLAG_SINGLE = 1;
	public static final int FLAG_MULTI = 0;

	/**
	 * FLAG_SINGLE or FLAG_MULTI, multi when the extra is missing; it is also sent back in the
	 * broadcast.
	 */
	private int flag;
	/**
	 * Refers to one of the shared Variable lists itself, so submit changes what other screens
	 * read.
	 */
	private List<HashMap<String, String>> target;
	private UserService service;
	/** 各行: depId, depName, level */
	private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	/**
	 * Entries hold only depId and depName; indexOf decides membership by depId.
	 */
	private List<HashMap<String, String>> selected = new ArrayList<HashMap<String, String>>();
	private TextView unitText;
	private TextView selectedText;
	private DepAdapter adapter = new DepAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.unit_dep);
		new TopBar(this).bindData();
		service = new UserService(this);

		final Intent intent = getIntent();
		flag = intent.getIntExtra("flag", FLAG_MULTI);
		target = intent.getIntExtra("dep", 1) == 2 ? Variable.copyDepartmentList : Variable.departmentList;
		// Only the non-workflow path starts from the stored selection; with workFlow the selection
		// starts empty.
		if (intent.getStringExtra("workFlow") == null) {
			selected.addAll(target);
		}

		unitText = (TextView) findViewById(R.id.unit_dep_unit);
		selectedText = (TextView) findViewById(R.id.unit_dep_selected);
		unitText.setText(UserInfo.companyName);
		unitText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(UnitDepActivity.this, UnitActivity.class), 100);
			}
		});
		findViewById(R.id.unit_dep_summit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (intent.getStringExtra("workFlow") != null) {
					sendResult(intent);
				} else {
					target.clear();
					target.addAll(selected);
				}
				finish();
			}
		});
		setListAdapter(adapter);
		showSelected();
		// The first tree shown is the user's own company.
		load(UserInfo.companyId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			unitText.setText(data.getStringExtra("unitName"));
			// Falls back to the user's company when the result has no unitId; the current
			// selection survives the unit change.
			load(data.getIntExtra("unitId", UserInfo.companyId));
		}
	}

	/** 取单位下的部门树 */
	private void load(final int unitId) {
		// Rows are emptied and the list redrawn before the fetch, so old rows do not stay visible
		// while loading.
		rows.clear();
		adapter.notifyDataSetChanged();
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				// The tree is built in a local list and moved into rows on the UI thread, since
				// rows backs the adapter.
				final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				addDepartments(list, unitId, 0);
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.dismissProgressDialog();
						rows.addAll(list);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Depth-first pre-order: each department is followed by all its descendants, one level deeper,
	 * for example A(0), A1(1), A1a(2), B(0). Each node costs one service call, and a null result
	 * ends that branch.
	 */
	private void addDepartments(List<HashMap<String, String>> list, int parentId, int level) {
		PageData pd = service.getDepartmentList(parentId);
		if (pd == null) {
			return;
		}
		for (Object o : pd.getList()) {
			Department department = (Department) o;
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("depId", String.valueOf(department.getDepartmentId()));
			row.put("depName", department.getDepartmentName());
			row.put("level", String.valueOf(level));
			list.add(row);
			addDepartments(list, department.getDepartmentId(), level + 1);
		}
	}

	/** 向表单项的接收者回传所选部门 */
	private void sendResult(Intent from) {
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (HashMap<String, String> dep : selected) {
			// Joins in selection order with no trailing separator, for example ids "3,7" and names
			// "A,B".
			ids.append(ids.length() > 0 ? "," : "").append(dep.get("depId"));
			names.append(names.length() > 0 ? "," : "").append(dep.get("depName"));
		}
		// The action is "Receiver--" plus the number extra, or 999 when it is missing; display and
		// input types are passed back unchanged.
		Intent intent = new Intent("Receiver--" + from.getIntExtra("number", 999));
		intent.putExtra("objectId", ids.toString());
		intent.putExtra("objectName", names.toString());
		intent.putExtra("displayType", from.getIntExtra("displayType", 0));
		intent.putExtra("inputType", from.getIntExtra("inputType", 0));
		intent.putExtra("flag", flag);
		sendBroadcast(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> row = rows.get(position);
		int i = indexOf(row);
		// In single mode the selection is replaced by the tapped row every time, so tapping the
		// selected row keeps it selected. In multi mode a tap toggles the row.
		if (flag == FLAG_SINGLE) {
			selected.clear();
		}
		if (i < 0 || flag == FLAG_SINGLE) {
			// A new map is stored, so selected entries carry no level key and stay intact when
			// rows is cleared.
			HashMap<String, String> dep = new HashMap<String, String>();
			dep.put("depId", row.get("depId"));
			dep.put("depName", row.get("depName"));
			selected.add(dep);
		} else {
			selected.remove(i);
		}
		showSelected();
	}

	private int indexOf(HashMap<String, String> row) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).get("depId").equals(row.get("depId"))) {
				return i;
			}
		}
		return -1;
	}

	private void showSelected() {
		selectedText.setText(Utils.listToDepartment(selected));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 清空已选的部门
	 */
	public static void initDepartment() {
		// Clears both shared lists, the targets for dep=1 and dep=2.
		Variable.departmentList.clear();
		Variable.copyDepartmentList.clear();
	}

	class DepAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.formitem_sysdatalist_item, null);
			HashMap<String, String> row = rows.get(position);
			// Converts 16 dp to pixels. A row's left padding is (level + 1) of these, so at
			// density 2 a level-1 row gets 64 px.
			int indent = (int) (16 * getResources().getDisplayMetrics().density);
			view.setPadding(indent * (1 + Integer.parseInt(row.get("level"))), 0, 0, 0);
			((TextView) view.findViewById(R.id.textView)).setText(row.get("depName"));
			// The check state is recomputed from selected on every draw, which is why showSelected
			// calls notifyDataSetChanged.
			view.findViewById(R.id.img).setBackgroundResource(
					indexOf(row) < 0 ? R.drawable.unit_dep_check_off : R.drawable.unit_dep_check_on);
			return view;
		}
	}
}
