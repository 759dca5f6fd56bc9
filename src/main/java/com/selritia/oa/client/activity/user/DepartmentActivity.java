/*
 * Lets the user pick a department from a lazily loaded tree and returns the choice to the caller.
 * onCreate starts UpdateThread, which fetches the top departments of Variable.unitId, checks each
 * for children and encodes it as a record string. The handler then parses those strings into the
 * TreeView on the main thread. Tapping an expandable node starts getChildThread, which fetches
 * that node's children the same way through getDataDynamic. The submit and cancel buttons write
 * the choice to Variable and to the result intent before finishing.
 */
package com.selritia.oa.client.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.contact.ContactActivity;
import com.selritia.oa.client.activity.contact.TreeElement;
import com.selritia.oa.client.activity.contact.TreeElementParser;
import com.selritia.oa.client.activity.contact.TreeView;
import com.selritia.oa.client.activity.contact.TreeViewAdapter;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.Department;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * @ModuleName 部门树列表
 */
public class DepartmentActivity extends Activity {

	private Activity activity = this;
	private UserService service = new UserService(activity);

	private PageData pageData;
	private int level; // 部门树深度层次
	private PageData pdDepTmp;

	private TreeView treeView;
	List<String> treeElementsString;
	public static List<TreeElement> childElements;

	private int nextLevel;
	private int parentId;

	/**
	 * These hold the last tapped node. -1 with an empty name means nothing has been tapped, and
	 * submit returns them as they stand.
	 */
	private int departmentId = -1;
	private String departmentName = "";

	private View view = null;

	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * Created without a looper argument on the thread that builds the activity, so handleMessage,
	 * and with it init, runs on the main thread, where the TreeView may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.department_tree);

		// These must exist before initData starts UpdateThread, which appends to
		// treeElementsString and reuses pdDepTmp.
		level = 1;
		pdDepTmp = new PageData();
		treeElementsString = new ArrayList<String>();

		initAppContext();
		treeView = (TreeView) findViewById(R.id.department_tree);

		initData();
		initView();
		getChildElements();
	}

	/**
	 * 初始化全局变量
	 */
	private void initAppContext() {

		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);

		// The TopBar is bound one of two ways, depending on whether the district name equals a
		// fixed value.
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();

		initTheme();
	}

	private void initTheme() {
		if (themeResources == null)
			themeResources = getResources();

		findViewById(R.id.department_tree_layout)
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	private void initView() {
		findViewById(R.id.department_tree_summit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Variable.departmentId = departmentId;
						Variable.departmentName = departmentName;
						Intent intent = new Intent(DepartmentActivity.this,
								ContactActivity.class);
						intent.putExtra("departmentId", departmentId);
						intent.putExtra("departmentName", departmentName);
						// setResult only hands the intent back to the activity that started this
						// one; the ContactActivity named in it is not launched.
						DepartmentActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
				});
		findViewById(R.id.department_tree_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel resets the selection to -1 with a fixed label, both in Variable
						// and in the result, whatever node was tapped.
						Variable.departmentId = -1;
						Variable.departmentName = "所有部门";
						Intent intent = new Intent(DepartmentActivity.this,
								ContactActivity.class);
						intent.putExtra("departmentId", -1);
						intent.putExtra("departmentName", "所有部门");
						DepartmentActivity.this.setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * 
	 * @param level
	 *            机构树层次
	 * @param nextDepTmpId
	 *            根部门下属部门
	 */
	private void getDataDynamic(int level, int nextDepTmpId) {

		// Each call rebuilds the string list from scratch, so only this level's records are parsed
		// below.
		treeElementsString.clear();
		PageData pdDep;
		// This local shadows the field of the same name, so the user's selection is not touched
		// here; it becomes the parent id written into each child record.
		int departmentId = nextDepTmpId;
		// With id 0, the list for 0 is fetched and its first department's id is read; if that id
		// is 1009, that department's children replace the list. The records still carry 0 as their
		// parent id.
		if (departmentId == 0) {
			pdDep = service.getDepartmentList(nextDepTmpId);
			if (pdDep == null)
				return;
			nextDepTmpId = ((Department) pdDep.getList().get(0)).getDepartmentId();
			if (nextDepTmpId == 1009) {
				pdDep.getList().clear();
				pdDep = service.getDepartmentList(nextDepTmpId);
			}
			departmentId = 0;
		} else
			pdDep = service.getDepartmentList(nextDepTmpId);
		if (pdDep == null)
			return;
		for (int i = 0; i < pdDep.getList().size(); i++) {
			Department department = (Department) pdDep.getList().get(i);// 部门
			pdDepTmp.getList().clear();

			// pdDepTmp is refilled with this department's own children just before departmentStr,
			// which reads only its size to set hasChild.
			pdDepTmp.addPageData(service
					.getDepartmentList(department.getDepartmentId()));
			departmentStr(level, departmentId, department);// 部门添加
		}
		childElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(13);
	}

	private void departmentStr(int level, int departmentId, Department department) {
		boolean hasChild = false;
		if (pdDepTmp.getList().size() > 0)
			hasChild = true;
		StringBuilder sb = new StringBuilder();
		// Example: department 25 named Sales at level 2 under parent 7, with children, gives
		// 25▕→2▕→0,Sales,0▕→false▕→true▕→false▕→7. At level 1 the last field is -1.
		sb.append(department.getDepartmentId()).append("▕→") // 主键id
				.append(level).append("▕→") // 层级
				.append("0,").append(department.getDepartmentName()).append(",0")// data（必含2个字段并且用“,”分割）
				.append("▕→").append("false").append("▕→") // isExpanded false关闭
				.append(hasChild).append("▕→") // 是否有子节点
				.append("false").append("▕→") // hasShown
				.append((level == 1) ? -1 : departmentId);// 父节点id
		treeElementsString.add(sb.toString());
	}

	/**
	 * 初始化部门树
	 */
	private void init() {
		List<TreeElement> treeElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.initData(this, treeElements);
	}

	/**
	 * 获取子集
	 */
	private void getChildElements() {
		// 设置父节点点击事件
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int i, TreeViewAdapter adapter, View v,
					boolean isExpanded) {
				TreeElement te = (TreeElement) adapter.getItem(i);
				// nextLevel and parentId are set before getChildThread starts because the thread
				// reads them when it runs. A second tap before it finishes overwrites them.
				nextLevel = te.getLevel() + 1;
				parentId = Integer.parseInt(te.getId());

				departmentId = parentId;
				departmentName = te.getData().getName();

				Log.i("uus", "parentId---------------:" + parentId);
				adapter.setSelectedItem(te.getId().toString());
				adapter.notifyDataSetInvalidated();// 可以更新一些图片的资源.

				if (isExpanded) {
					Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
					new getChildThread().start();
				}
			}
		};

		// 设置最底层节点点击事件
		TreeView.LastLevelItemClickListener lastItemClickListener = new TreeView.LastLevelItemClickListener() {
			@Override
			public void onLastLevelItemClick(int i, TreeViewAdapter adapter, View v) {
				TreeElement te = (TreeElement) adapter.getItem(i);

				departmentId = Integer.parseInt(te.getId().toString());
				departmentName = te.getData().getName();

				Log.i("uus", "departmentId---------------:" + departmentId);
				adapter.setSelectedItem(te.getId().toString());
				adapter.notifyDataSetInvalidated();
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
		treeView.setLastLevelItemClickCallBack(lastItemClickListener);
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Gives this worker thread a looper, so code here that needs one does not throw.
			// The looper is quit just before loop(), so loop() returns and the thread ends.
			Looper.prepare();
			System.out.println("--------------departmentPage  unitId:"
					+ Variable.unitId);
			pageData = service.getDepartmentList(Variable.unitId);
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					Department department = (Department) pageData.getList().get(i);// 部门

					pdDepTmp.getList().clear();
					pdDepTmp.addPageData(service.getDepartmentList(department
							.getDepartmentId()));
					departmentStr(level, department.getDepartmentId(), department);// 部门添加
				}
				handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
				Looper.myLooper().quit();
				Looper.loop();
			} else {
				Utils.dismissProgressDialog();
			}
		}

	}

	class getChildThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			// Runs off the main thread because getDataDynamic calls getDepartmentList once for the
			// node and once for each department it returns.
			getDataDynamic(nextLevel, parentId);
			Utils.dismissProgressDialog();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
