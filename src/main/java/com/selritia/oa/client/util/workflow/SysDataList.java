/*
 * Shows a selectable list of records and reports the choice, through a broadcast, to the screen
 * that opened it. Each onResume clears the selections and the static DataList, then getThread
 * starts getDataThread, which picks a loader by displayType. The loader fills a per-run buffer,
 * which mHandler appends to DataList on the main thread, and the Adapter renders it. Taps update
 * each row's isSelected flag and the name and id buffers sb1 and sb2; the submit button broadcasts
 * them and finishes. Unit and department choices made in other screens arrive through static
 * fields of Variable, which are read on resume and when searching.
 */
package com.selritia.oa.client.util.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.DepartmentActivity;
import com.selritia.oa.client.activity.user.UnitActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.JobRank;
import com.selritia.oa.client.datamodel.user.Unit;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统数据选择界面
 * 
 * 按显示模式加载用户、单位、职位或岗位类别列表，支持单选和多选
 */
public class SysDataList extends Activity {

	public static final int FLAG_MULTI = 0;// 多选
	public static final int FLAG_SINGLE = 1;// 单选

	/**
	 * Static, so every instance of this screen shares it; the Adapter holds this same list object,
	 * so changes show after notifyDataSetChanged.
	 */
	private static List<HashMap<String, Object>> DataList = new ArrayList<HashMap<String, Object>>();

	/** Rows built by the loader thread; they are added to DataList on the main thread. */
	private List<HashMap<String, Object>> loadBuffer = new ArrayList<HashMap<String, Object>>();

	private int displayType;// 显示模式
	private int inputType;// 输入模式
	private int number;// 消息接收标示

	// 视图控件
	private EditText et_userList;// 用户列表显示数据框
	private Button summit;// 确定按钮
	private Adapter adapter;
	private ListView listView;

	private LinearLayout search_bar;

	// 搜索控件
	private TextView unit;// 单位控件
	private TextView department;// 部门控件
	private EditText detail;// 姓名控件
	private Button detail_search;// 姓名搜索

	private Activity activity;

	private LinearLayout user_search_lay;

	private Button ivSearch;
	private Button search_bt;
	private Button user_select_search;

	private int which = 0;// 当前选中条目 默认在0位置处
	private Boolean selectAll = true;

	private Boolean isSearchShow = true;

	// 多选集合
	private List<HashMap<String, Object>> MultipleChoiceTmp = new ArrayList<HashMap<String, Object>>();
	private int flag;// 单选多选标志

	/**
	 * sb1 holds the selected names and sb2 the matching ids; the code appends to and clears them
	 * together.
	 */
	private StringBuffer sb1 = new StringBuffer();
	private StringBuffer sb2 = new StringBuffer();

	private ArrayList<HashMap> listCache = new ArrayList<HashMap>();

	private int level = 1;

	private PageData pdDepTmp = new PageData();

	List<String> treeElementsString = new ArrayList<String>();

	/** handler用来接收消息，更新列表 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					// msg.obj is the buffer the loader thread filled, so rows reach DataList only
					// on the main thread.
					DataList.addAll((List<HashMap<String, Object>>) msg.obj);
				}
				// Checked after appending, so a page that adds nothing does not toast while
				// earlier rows are still listed.
				if (DataList.size()==0) {
					Utils.showToast(SysDataList.this, "没有数据...");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private UserService service = new UserService(this);
	
	private int unitId = UserInfo.companyId;
	private int departmentId = -1;
	private int pageNum = Global.pageNum;
	private String content = "";

	private PageData pageData = new PageData();// 用来加载更多数据
	
	private boolean isContainSubDep = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formitem_sysdatalist);
		activity = this;
		initView();
		initSearchbar();
	}

	/**
	 * 获取传值，绑定视图
	 */
	private void initView() {
		// 获取传值
		Intent intent = getIntent();
		// 初始化数据
		flag = intent.getIntExtra("flag", FLAG_MULTI);// 默认都是多选
		displayType = intent.getIntExtra("displayType", 0);
		inputType = intent.getIntExtra("inputType", 0);
		// With no extra, the broadcast action becomes Receiver--999.
		number = intent.getIntExtra("number", 999);

		// 初始化视图
		et_userList = (EditText) findViewById(R.id.user_select_name_edit);

		// 确定按钮
		summit = (Button) findViewById(R.id.user_select_summit);
		summit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast();
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list);// 具体用户列表集合
		adapter = new Adapter(getApplicationContext(), DataList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选模式
				if (flag == FLAG_SINGLE) {
					// Single mode marks the tapped row, unmarks the previous row if it differs and
					// still exists, and keeps only this row's name and id in the buffers.
					DataList.get(position).put("isSelected", true);
					// 不选中当前与上次选择相同的条目
					if (which != position && which < DataList.size()) {
						DataList.get(which).put("isSelected", false);
					}
					which = position;// 将当前选中条目
					clearStringBuffer();
					sb1.append(DataList.get(position).get("name"));
					sb2.append(DataList.get(position).get("id"));
				}
				if (flag == FLAG_MULTI) {
					// Multi mode toggles the row in MultipleChoiceTmp and rebuilds both buffers
					// from it, each entry followed by a comma. Example: picking ids 3 then 7 gives
					// sb2 3,7, and removing 3 leaves 7,.
					HashMap map = DataList.get(position);
					if (!contain(map)) {// 没有就加入
						MultipleChoiceTmp.add(map);
						DataList.get(position).put("isSelected", true);
					}
					else {// 有则删除
						MultipleChoiceTmp.remove(map);
						DataList.get(position).put("isSelected", false);
					}

					clearStringBuffer();

					for (int i = 0; i < MultipleChoiceTmp.size(); i++) {// 动态显示已经选择的集合
						sb1.append(MultipleChoiceTmp.get(i).get("name") + ",");
						sb2.append(MultipleChoiceTmp.get(i).get("id") + ",");
					}
				}
				// The box shows sb1 passed through FlowUtil.removeLastCharacter; sendBroadcast
				// sends this box text, not sb1, as objectName.
				String str = FlowUtil.removeLastCharacter(",", sb1.toString());
				et_userList.setText(str);
				adapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchbar() {
		search_bar = (LinearLayout) findViewById(R.id.search_bar);
		View view = LayoutInflater.from(activity).inflate(R.layout.user_select_search_bar, null);
		// Seeds the shared Variable.unitId with the starting unit; the search handler reads it
		// back.
		Variable.unitId = unitId;

		// 选择单位
		unit = (TextView) view.findViewById(R.id.user_select_unit);
		unit.setText(UserInfo.companyName);
		unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice made there returns through Variable, and onResume shows its name.
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
			}
		});

		// 选择部门
		department = (TextView) view.findViewById(R.id.user_select_department);
		department.setText(UserInfo.departmentName);
		department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});

		// 输入姓名
		detail = (EditText) view.findViewById(R.id.user_select_search_bar_edit2);
		detail.setHint("输入姓名");

		// 搜索按钮
		detail_search = (Button) view.findViewById(R.id.user_select_search);
		detail_search.setText("搜索");
		detail_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = detail.getText().toString().trim();
				// A new search starts from an empty list and the first page.
				DataList.clear();
				pageNum = Global.pageNum;
				// The shared unit and department are taken only when Variable.unitId is not -1;
				// otherwise the previous ids stay.
				if (Variable.unitId != -1) {
					unitId = Variable.unitId;
					departmentId = Variable.departmentId;
				}
				initData();
				detail.setText("");// 提交完后清空文本框
			}
		});

		search_bar.addView(view);
		search_bar.setVisibility(View.GONE);// 默认为隐藏状态
	}

	private void initData() {
		getThread().start();
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	protected Thread getThread() {
		// The dialog appears here, before start, and getDataThread dismisses it once its loaders
		// return.
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread t = new getDataThread();
		return t;
	}

	/**
	 * 向主界面传值
	 */
	private void sendBroadcast() {
		// 回传不同页码数字，用于区别该界面是将选择结果返回到哪个控件
		String receiver = "Receiver--" + number;

		// Callers tell results apart by the number in the action; objectId is sb2, so ids picked
		// in multi mode keep their trailing comma.
		Intent intent = new Intent();
		intent.setAction(receiver);
		intent.putExtra("objectId", sb2.toString());
		intent.putExtra("objectName", et_userList.getText().toString());
		intent.putExtra("displayType", displayType);
		intent.putExtra("inputType", inputType);
		sendBroadcast(intent);
	}

	/**
	 * 判断选择的元素是否已经放在了集合里,true已经存在，false不存在
	 * 
	 * @param map
	 * @return
	 */
	public boolean contain(HashMap map) {

		for (int i = 0; i < MultipleChoiceTmp.size(); i++) {

			// Identity comparison: a row matches only when it is the same map object, not one with
			// equal contents.
			if (MultipleChoiceTmp.get(i) == map) {

				return true;
			}
		}

		return false;
	}

	/**
	 * 获取用户列表
	 * 
	 * @param unitId
	 * @param departmentId
	 * @param keyword
	 */
	private void getUserName(int unitId, int departmentId, String keyword) {
		// This is the only loader that passes pageNum to the service, so the user list is the one
		// that pages.
		pageData = service.getUserSearchList(unitId, departmentId, keyword, Global.pageSize, pageNum, false, true, false, isContainSubDep);
		if (pageData != null) {
			// pageData is kept so the scroll listener can compare DataList's size with its record
			// count.
			int len = pageData.getList().size();

			for (int i = 0; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getUserId());
				map.put("name", user.getUserName());
				map.put("isSelected", false);
				loadBuffer.add(map);
			}
		}
	}

	/**
	 * 获取单位列表，存在上级单位时递归加载上级单位
	 * 
	 * @param unitId
	 * @param seq
	 * @param selectId
	 */
	public void getUnitList(int unitId, int seq, int selectId) {
		// Requests page 1 with up to 160 units. When the page names a superior unit, that unit's
		// list loads first. Example: the call for -1 returns a page with super id 5; the nested
		// call appends its rows and sets pageData, then this call sets pageData to its own page
		// and appends its rows after them.
		PageData unitPage = service.getUnitList(unitId, seq, 160, 1);
		if (unitPage != null && unitPage.getSuperId() != -1) {
			getUnitList(unitPage.getSuperId(), 0, -1);
		}
		pageData = unitPage;
		if (pageData != null) {
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Unit unit = (Unit) pageData.getList().get(i);
				map.put("id", unit.getUnitId());
				map.put("name", unit.getUnitName());
				map.put("isSelected", false);
				loadBuffer.add(map);
			}
		}
	}

	/**
	 * 获取职位列表
	 * 
	 * @param jobRankId
	 * @param pageSize
	 * @param pageNum
	 */
	public void getJobList(int jobRankId, int pageSize, int pageNum) {
		pageData = service.getJobList(jobRankId, pageSize, pageNum);
		if (pageData != null) {
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Job rows are plain maps, read through the jobId and jobName keys.
				Map user = (Map) pageData.getList().get(i);
				map.put("id", user.get("jobId"));
				map.put("name", user.get("jobName"));
				map.put("isSelected", false);
				loadBuffer.add(map);
			}
		}
	}

	/**
	 * 获取岗位类别列表
	 */
	public void getJobRankList() {
		pageData = service.getJobRankList();
		if (pageData != null) {
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JobRank user = (JobRank) pageData.getList().get(i);
				map.put("id", user.getId());
				map.put("name", user.getName());
				map.put("isSelected", false);
				loadBuffer.add(map);
			}
		}
	}

	/**
	 * 清空保存id和name的StringBuffer
	 */
	private void clearStringBuffer() {
		// Both buffers are cleared only when sb1 has content, which relies on them being filled
		// together.
		if (sb1.length() > 0) {
			sb1.delete(0, sb1.length());
			sb2.delete(0, sb2.length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume drops the selections and the shared list, including when returning from the
		// unit or department pickers, and loads the list again (loading in onCreate raced this
		// clear and could leave the list empty).
		clearStringBuffer();
		MultipleChoiceTmp.clear();
		DataList.clear();
		pageNum = Global.pageNum;

		adapter.notifyDataSetChanged();
		initData();

		// 通过传回的值更新UI
		if (!Variable.unitName.equals("")) {
			// Names chosen in the unit and department screens replace the labels set in
			// initSearchbar.
			unit.setText(Variable.unitName);
		}
		if (!Variable.departmentName.equals("")) {
			department.setText(Variable.departmentName);
		}
	}

	class Adapter extends BaseAdapter {
		Context context;
		/**
		 * Shadows the outer DataList but receives that same static list in initView.
		 */
		List<HashMap<String, Object>> DataList;

		Adapter(Context context, List<HashMap<String, Object>> DataList) {
			this.context = context;
			this.DataList = DataList;
		}

		@Override
		public int getCount() {
			return DataList.size();
		}

		@Override
		public Object getItem(int position) {
			return DataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.formitem_sysdatalist_item, null);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			ImageView img = (ImageView) view.findViewById(R.id.img);

			textView.setText(DataList.get(position).get("name").toString());
			// Each row map must hold a Boolean isSelected and a non-null name; every loader puts
			// both keys.
			boolean isSelected = (Boolean) DataList.get(position).get("isSelected");
			if (isSelected) {
				img.setBackgroundResource(R.drawable.unit_dep_check_on);
			}
			else {
				img.setBackgroundResource(R.drawable.unit_dep_check_off);
			}

			return view;
		}

	}

	/**
	 * 添加ListView滚动监听
	 */
	class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当ListView或GridView停止滚动时做出响应
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loads the next page only once scrolling stops with the last row visible.
				// Example: with 45 records and 20 loaded, page 2 is requested. A failed load leaves
				// pageData null, and then nothing more is requested.
				if (pageData != null && DataList.size() < pageData.getRecordCount()) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						Utils.showProgressDialog(SysDataList.this, "请稍候", "数据加载中...");
						++pageNum;
						// mHandler appends the returned rows after those already shown.
						new SysDataList.getDataThread().start();
					}
				}
			default:
				break;
			}
		}
	}

	/**
	 * 获取集合数据
	 */
	class getDataThread extends Thread {
		public void run() {
			super.run();
			// Starts from an empty page (the last load may have left pageData null); each loader
			// then replaces pageData.
			pageData = new PageData();
			List<HashMap<String, Object>> buffer = new ArrayList<HashMap<String, Object>>();
			// The loader methods append to the loadBuffer field; the local reference is the one
			// posted to mHandler.
			loadBuffer = buffer;
			// 加载用户列表
			if (displayType == 610 || displayType == 611) {
				getUserName(unitId, departmentId, content);
			}
			// Display types 620 and 660 load nothing, so an empty buffer is posted and the no-data
			// toast appears if DataList is empty.
			if (displayType == 620) {
			}
			// 加载单位列表
			if (displayType == 630 || displayType == 631) {
				getUnitList(-1, -1, -1);
			}
			// 加载职位列表
			if (displayType == 640 || displayType == 641) {
				getJobList(-1, 0, 1);
			}
			// 加载岗位类别列表
			if (displayType == 650 || displayType == 651) {
				getJobRankList();
			}
			if (displayType == 660) {
			}
			Utils.dismissProgressDialog();
			// what 0 is the only case mHandler handles.
			mHandler.obtainMessage(0, buffer).sendToTarget();
		}
	}
}
