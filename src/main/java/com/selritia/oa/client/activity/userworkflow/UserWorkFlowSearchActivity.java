/*
 * Lists the user's workflow records, filtered by a status spinner and, for the second and third
 * statuses, by a month spinner, and loads them a page at a time from UserWorkFlowService. A filter
 * change sets pageNum to 1 and sends message 101 to mHandler, which clears pageData and calls
 * initData. initData shows a progress dialog and starts UpdateThread, which runs initList and then
 * sends message 0 to refresh the list and close the dialog. initList hands each fetched page to
 * the UI thread, where pageData collects the pages and flowList is rebuilt as maps read by Adapter
 * and the row click handler. onCreate runs initTime before initView because the status listener
 * reads defaultTime and dateList.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.TimeOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserWorkFlowSearchActivity extends ListActivity {

	private Spinner date_spinner;
	private Spinner type_spinner;
	private ArrayAdapter typeAdapter;

	private UserWorkFlowService uService;
	private Activity activity = this;
	private Boolean flag = true;
	/**
	 * One map per loaded record, with keys fileNumStr, fileName, flowName, flowNumStr and
	 * applayTime. Rows keep the order of pageData, so a list position is also an index here.
	 */
	private List<HashMap> flowList = new ArrayList<HashMap>();
	/**
	 * The page to fetch next. Filter changes reset it to 1, and the bottom bar's text increments
	 * it.
	 */
	private int pageNum = 1;
	private String[] typeList = { "正在流转", "已归档", "已作废" };
	private ArrayList<String> dateList = new ArrayList<String>();
	/**
	 * Collects every page fetched for the current filter. getRecordCount gives the total that the
	 * scroll listener compares with flowList.size().
	 */
	private PageData pageData = new PageData();

	/**
	 * Message 0 ends a load. Message 100 refreshes the month spinner and reloads from page 1.
	 * Message 101 restarts the current filter from page 1.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listAdapter.notifyDataSetChanged();
				Utils.dismissProgressDialog();
				break;
			case 100:
				dateAdapter.notifyDataSetChanged();
				date_spinner.setSelection(0);
				pageNum = 1;
				mHandler.sendEmptyMessage(101);
				break;
			case 101:
				// Clearing first drops the old rows at once; the page-1 swap in initList clears
				// again, so a load still running for the old filter is not mixed in.
				pageData.getList().clear();
				initData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityOperate.getAppManager().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_search);

		uService = new UserWorkFlowService(activity);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initTime();

		initView();

		initBottomTools();
	}

	private void initView() {
		// view
		date_spinner = (Spinner) findViewById(R.id.date_spinner);
		type_spinner = (Spinner) findViewById(R.id.type_spinner);

		typeAdapter = new ArrayAdapter(activity, R.layout.spinner, typeList);
		typeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		type_spinner.setAdapter(typeAdapter);
		type_spinner.setSelection(0);

		type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				pageNum = 1;
				// Spinner positions 0..2 map to type 1..3, the codes described at the type field.
				type = arg2 + 1;
				// For type 1 no month applies: parsing an empty timeStr in initList fails, so
				// finalDate stays "".
				timeStr = "";

				if (type == 1) {
					date_spinner.setVisibility(View.INVISIBLE);

				} else {
					// timeStr is set before the spinner is rebuilt so that its first selection
					// callback finds the same value and returns without starting a second load.
					timeStr = defaultTime;
					date_spinner.setVisibility(View.VISIBLE);
					initTimeSpinner();
				}

				mHandler.sendEmptyMessage(101);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		listView = this.getListView();
		listView.setOnScrollListener(new ScrollListener());
		listAdapter = new Adapter();
		this.setListAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(activity,
						UserWorkFlowTransactTab.class);

				// Adapter shows flowList in order, so the clicked position indexes the same row.
				HashMap<String, String> map = flowList.get(arg2);
				intent.putExtra("nodeId", "9999");
				intent.putExtra("stepNum", "9999");
				intent.putExtra("workflowName", map.get("flowName"));
				intent.putExtra("flowNumStr", map.get("flowNumStr"));
				intent.putExtra("type", 1);

				startActivity(intent);
			}
		});
	}

	private ArrayAdapter dateAdapter;
	private String timeStr = "";
	private String defaultTime = "";
	private int type = 1;// 类型标识(1正在流转2已归档3已作废)

	private void initTimeSpinner() {
		dateAdapter = new ArrayAdapter(activity, R.layout.spinner, dateList);
		dateAdapter.setDropDownViewResource(R.layout.dropdownlist);
		date_spinner.setAdapter(dateAdapter);
		date_spinner.setSelection(0, true);
		date_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String d = (String) date_spinner.getItemAtPosition(arg2);

				String[] d2 = d.split("/");

				// Each entry must contain "/". The trimmed part after it, plus "-1", becomes a
				// yyyy-MM-dd start date that initList parses.
				String t = d2[1].trim() + "-1";
				// initTimeSpinner 的选中也回调到这里: 换状态时已按该月加载, 不再加载第二次
				if (t.equals(timeStr)) {
					return;
				}
				timeStr = t;

				pageNum = 1;
				Log.i("traa", "come in + pageNum:" + pageNum);

				mHandler.sendEmptyMessage(101);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Builds the month choices from a start derived from Global.systemStartTime up to the current
	 * yyyy-MM, using Global.dataCycle - 1 as the count. TimeOperate returns the choices
	 * comma-separated, and they are stored in reverse order.
	 */
	private void initTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String date = format.format(new Date());

		String[] spString = Global.systemStartTime.split("-");
		// Joins the first and third "-"-separated parts of Global.systemStartTime, so that value
		// needs at least three parts.
		String t = spString[0] + "-" + spString[2];
		System.out.println("Global.systemStartTime--" + Global.systemStartTime);

		System.out.println("Global.dataCycle--" + Global.dataCycle);
		String time = TimeOperate.getTimeString(t, date, Global.dataCycle - 1);
		String[] t2 = time.split(",");
		int size = t2.length - 1;

		dateList.clear();
		for (int i = size; i >= 0; i--) {
			dateList.add(t2[i]);
		}

		// t2[size] becomes dateList[0], the entry initTimeSpinner selects. defaultTime therefore
		// equals the timeStr that selection produces.
		String[] d2 = t2[size].split("/");
		defaultTime = d2[1].trim() + "-1";
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * Runs on the worker thread. It fetches page pageNum; on the UI thread that page is appended to
	 * pageData (page 1 starts it afresh) and flowList is rebuilt from every page loaded so far.
	 */
	private void initList() {
		Log.d("ww", "type---" + type);
		Log.d("ww", "timeStr---" + timeStr);// 所选时间段的开始时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String finalDate = "";
		
		try {
			Date d2 = myFormatter.parse(timeStr);
			// Moves the start date forward one month. Date.setMonth carries past December into the
			// next year, so finalDate is the first day of the following month.
			d2.setMonth(d2.getMonth() + 1);
			finalDate = myFormatter.format(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("finalDate--" + finalDate);
		// The page number is captured so the UI-thread code checks the page this fetch asked for,
		// even if pageNum changes meanwhile.
		final int num = pageNum;
		final PageData page = uService.getWorkflowSearchList(Global.pageSize,
				num, type, finalDate, 1039);
		// 第一页重新开始列表, 换条件时仍在加载的上一次结果不与新结果混在一起
		runOnUiThread(new Runnable() {
			public void run() {
				if (num == 1)
					pageData.getList().clear();
				pageData.addPageData(page);

				if (pageData != null) {
					Log.i("result", "size:" + pageData.getList().size());
					flowList.clear();
					// The whole flowList is rebuilt from pageData instead of only the new page
					// being appended, so it always matches pageData.
					for (int i1 = 0; i1 < pageData.getList().size(); i1++) {
						UserFlowItem item = (UserFlowItem) pageData.getList().get(i1);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fileNumStr", item.getFileNumStr());
						map.put("fileName", item.getFileName());
						map.put("flowName", item.getWorkflowName());
						map.put("flowNumStr", item.getFlowNumStr());
						map.put("applayTime", item.getApplyTime());

						flowList.add(map);
					}

				}
				listAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Does the network fetch off the main thread. Message 0 follows the posted runnable to refresh
	 * the list and close the progress dialog.
	 */
	class UpdateThread extends Thread {
		public void run() {
			initList();
			mHandler.sendEmptyMessage(0);
		}
	}

	class Adapter extends BaseAdapter {
		public int getCount() {
			return flowList.size();
		}

		public Object getItem(int arg0) {
			return flowList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// Rows reuse convertView and the viewHolder kept in its tag, so findViewById runs only
			// when a row is first inflated.
			viewHolder holder = null;

			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.userworkflow_search_more_item, null);

				holder.fileNumStr = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_fileNumStr);
				holder.title = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_title);
				holder.state = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_state);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			holder.fileNumStr.setText(flowList.get(arg0).get("fileNumStr")
					.toString());
			String fileName = flowList.get(arg0).get("fileName").toString()
					.trim();
			String flowName = flowList.get(arg0).get("flowName").toString();
			// The title is flowName alone when fileName is blank or the same. Otherwise it reads
			// "flowName---fileName".
			if ("".equals(fileName) || flowName.equals(fileName)) {
				holder.title.setText(flowName);
			} else {
				holder.title.setText(flowName + "---" + fileName);
			}
			holder.state.setText(flowList.get(arg0).get("applayTime")
					.toString());

			return convertView;
		}

	}

	class viewHolder {
		public TextView fileNumStr;
		public TextView title;
		public TextView state;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	protected class ScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * When scrolling stops on the last row, the bottom bar appears. pageNum advances and the
		 * next page is fetched only when the bar's text is clicked. If everything is loaded,
		 * option(true) hides that text.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("traa",
						"flowList:size():" + flowList.size() + "------All:"
								+ pageData.getRecordCount());
				// Acts only when the list is idle with its last row visible. For example, with 25
				// records in total, 20 loaded gives option(false) and the load text stays shown;
				// 25 loaded gives option(true) and hides it.
				if (flowList.size() <= pageData.getRecordCount()
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					Log.i("traa", "come in");
					option(flowList.size() >= pageData.getRecordCount());
				}
				break;

			default:
				break;
			}
		}
	}

	private Adapter listAdapter;
	private ListView listView;

	/*---------------------------底部控制刷新 ---------------------*/
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private Button goToFirstBt;
	private TextView bottomToolsTv;

	/**
	 * Runs once in onCreate and puts the inflated bottom_tools view into the footer container that
	 * option shows.
	 */
	private void initBottomTools() {
		linearLayout = (LinearLayout) findViewById(R.id.workflow_bottom_tools_apply_list);
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.bottom_tools, null);

		relativeLayout = (RelativeLayout) v.findViewById(R.id.bottom_tools_rel);
		goToFirstBt = (Button) v.findViewById(R.id.bottom_tools_bt);
		bottomToolsTv = (TextView) v.findViewById(R.id.bottom_tools_text);

		linearLayout.addView(v);
	}

	/**
	 * The parameter shadows the flag field. true means no more pages remain.
	 */
	private void option(boolean flag) {
		// Returns without doing anything if initBottomTools has not yet found the bar's views.
		if (bottomToolsTv == null || relativeLayout == null) {
			return;
		}
		linearLayout.setVisibility(View.VISIBLE);
		if (flag) {
			bottomToolsTv.setVisibility(View.GONE);
			bottomToolsTv.setClickable(false);
		} else {
			bottomToolsTv.setVisibility(View.VISIBLE);
			bottomToolsTv.setClickable(true);
		}
		relativeLayout.setVisibility(View.VISIBLE);

		// Each call replaces the previous listeners, so only one handler per view stays attached.
		bottomToolsTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				relativeLayout.setVisibility(View.GONE);
				// Loads the next page without clearing pageData, so the new page is appended.
				pageNum++;
				initData();
			}

		});

		goToFirstBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Setting the same adapter again rebuilds the list, which returns it to the first
				// row.
				listView.setAdapter(listAdapter);
				relativeLayout.setVisibility(View.GONE);
			}

		});
	}
}
