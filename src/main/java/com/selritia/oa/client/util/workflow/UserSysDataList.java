/*
 * An Android screen that lists entries of one kind, chosen by the displayType extra, and lets the
 * user pick one or several of them before replying by broadcast. The kinds are users, departments,
 * jobs, units, job ranks, nations, degrees and parties. onResume clears the selection and starts
 * getDataThread, which runs the loader for that type; each loader fills pendingRows off the main
 * thread and posts message 0, so mHandler merges the rows into DataList and refreshes the Adapter.
 * Taps update the rows' isSelected flags and the name/id buffers, and scrolling to the end while
 * idle loads the next page. Submit sends a "Receiver--"+number broadcast and finishes; type 436
 * instead fills a job-rank spinner whose choice loads that rank's jobs.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.selritia.oa.client.service.common.CommonService;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSysDataList extends Activity {
	/**
	 * Rows the adapter shows, each a map with "id", "name" and a Boolean "isSelected". Every
	 * change to this list happens on the main thread: in the handler, click listeners and
	 * onResume.
	 */
	private static List<HashMap<String, Object>> DataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows built by the loader threads. The handler moves them into DataList on the main thread.
	 */
	private final List<HashMap<String, Object>> pendingRows = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
	/**
	 * Rows picked in multi mode, in tap order. contain() matches them by identity, so only the
	 * same map object counts as already picked.
	 */
	private List<HashMap<String, Object>> MultipleChoiceTmp = new ArrayList<HashMap<String, Object>>();

	private int which = 0;
	private Button summit;
	private Boolean selectAll = true;
	private Boolean isSearchShow = true;
	private Button ivSearch;
	private TextView unit,department;
	private EditText detail;
	private Button detail_search;
	private LinearLayout search_bar;
	private EditText et_userList;
	private Adapter adapter;
	private ListView listView;
	/**
	 * sb1 holds the selected names and sb2 the ids. In multi mode, picking A (id 3) then B (id 7)
	 * gives sb1 "A,B," and sb2 "3,7".
	 */
	private StringBuffer sb1,sb2;
	private Button search_bt;
	private Button user_select_search;
	/**
	 * Picks the loader in getDataThread and decides whether submit fetches a full user first.
	 */
	private int displayType;
	private int inputType;
	private int flag;//1=唯一 ，0=多选
	private int number;
	private LinearLayout user_search_lay;
	private LinearLayout jobRankSpinnerLayout;//职务类别下拉列表
	private Spinner jobRankSpinner;
	
	public final static int FLAG_MULTI = 0; //多选
	public final static int FLAG_SINGLE = 1; //单选

	private Activity activity ;
	private ArrayList<HashMap> listCache = new ArrayList<HashMap>();
	private int level = 1;
	private PageData pdDepTmp = new PageData();
	List<String> treeElementsString = new ArrayList<String>();
	
	/**
	 * Set by getUserInfo on a worker thread and read by the handler's case 1001, which sends it as
	 * JSON.
	 */
	private User user; //动态表-带出功能中，发送到用户所需的保存用户信息的类 
	
    public Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{ 
			switch (msg.what)
			{ 
			// Holding the lock keeps addAll and clear together, so a row a loader adds in between
			// is not cleared without being shown.
			case 0:
				synchronized(pendingRows){
					DataList.addAll(pendingRows);
					pendingRows.clear();
				}
				if(DataList.size() ==0){
					Utils.showToast(UserSysDataList.this, "没有数据...");
				}
				adapter.notifyDataSetChanged();
				break; 
			// Posted only by the type 436 path, after getJobRankList has filled jobRankArray.
			case 11:
				jobRankSpinnerLayout.setVisibility(View.VISIBLE);
				initJobRankSpinner();
				break;
			// Posted by getUserInfo so the broadcast and finish() run on the main thread.
			case 1001: 
				sendBroadcast(JSON.toJSONString(user));//发送用户信息 
				break;  
			} 
		}	
	}; 
	
	/**
	 * Starting scope of the name search. A search click replaces both with the Variable values
	 * whenever Variable.unitId is not -1.
	 */
	private int unitId = UserInfo.companyId;
	private int departmentId = -1;

	/**
	 * Reset to Global.pageNum on each new search and on resume; raised by one for each page the
	 * scroll listener loads.
	 */
	private int pageNum = Global.pageNum;
	private int pageSize = Global.pageSize;
	/**
	 * Search text, passed only to the name loader (type 431).
	 */
	private String content = "";
	private PageData pageData = new PageData();
	private UserService uservice = new UserService(this);
	private UserService uService = new UserService(activity);
	private UserInfoService uInfoService = new UserInfoService(this);
	private CommonService commonService = new CommonService(activity);
	/**
	 * Parallel to jobRankArray: spinner position i is item i of jobRankPd's list.
	 */
	private PageData jobRankPd = null;
	private String[] jobRankArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formitem_sysdatalist);
		activity = this;

		Intent intent = getIntent();
		// A missing extra gives 0, which is FLAG_MULTI.
		this.flag = intent.getIntExtra("flag", 0);
		this.displayType = intent.getIntExtra("displayType", 0);
		this.inputType = intent.getIntExtra("inputType", 0);
		// Forms the broadcast action, so a missing extra gives "Receiver--999".
		this.number = intent.getIntExtra("number", 999);

			
		sb1 = new StringBuffer();
		sb2 = new StringBuffer();
		// initView must create the adapter and initSearchbar the unit and department views before
		// onResume, which uses all three.
		initView();
		initSearchbar();
	} 
	
	private void initView()
	{
		jobRankSpinnerLayout = (LinearLayout) findViewById(R.id.job_rank_layout);
		jobRankSpinner = (Spinner) findViewById(R.id.workflow_job_rank_spinner);
		et_userList = (EditText)findViewById(R.id.user_select_name_edit);
		
		summit = (Button)findViewById(R.id.user_select_summit);
		summit.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				Utils.showLog("doc", "displayType:"+displayType);
				// Only this type, with a single name selected, fetches the full user before
				// replying. Otherwise the reply goes at once with an empty user string.
				if(displayType == 431 && sb2.length() > 0 && sb2.indexOf(",") < 0){//姓名
					getUserInfo();
				}else{
					sendBroadcast("");												
				}
			}
		});
		
		listView = (ListView)findViewById(R.id.list);
		// The adapter keeps this same list reference, so notifyDataSetChanged shows every later
		// change to DataList.
		adapter = new Adapter(getApplicationContext(), DataList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// Single mode marks only the tapped row and resets both buffers to that row's name
				// and id.
				if(flag == FLAG_SINGLE)
				{//唯一选择
					for(int i=0;i<DataList.size();i++)
					{
						if(i == position)
							DataList.get(position).put("isSelected", true);
						else
							DataList.get(i).put("isSelected", false);
					}
					clearStringBuffer();
					sb1.append(DataList.get(position).get("name"));
					sb2.append(DataList.get(position).get("id"));				
				}
				//唯一选择
				
				//多选选择
				if(flag == FLAG_MULTI )
				{
					HashMap map = DataList.get(position);
					if(!contain(map))
					{
						MultipleChoiceTmp.add(map);
						DataList.get(position).put("isSelected", true);
					}
					else 
					{
						MultipleChoiceTmp.remove(map);
						DataList.get(position).put("isSelected", false);
					}
					clearStringBuffer();
					for(int i=0;i<MultipleChoiceTmp.size();i++)
					{
						sb1.append(MultipleChoiceTmp.get(i).get("name")+ ",");

						if(i < MultipleChoiceTmp.size() - 1){
							sb2.append(MultipleChoiceTmp.get(i).get("id") + ",");
						}else{
							sb2.append(MultipleChoiceTmp.get(i).get("id"));
						}
					}
				}
				//多选选择
				
				String text = FlowUtil.removeLastCharacter(",", sb1.toString());				
				et_userList.setText(text);
				adapter.notifyDataSetChanged(); 
			}
		}); 
	}
	
	/**
	 * Needs sb2 to hold exactly one integer id, which the submit check ensures, because
	 * Integer.parseInt reads it. The network calls run on a worker thread, which closes the dialog
	 * and then posts 1001.
	 */
	private void getUserInfo(){
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				Utils.showLog("doc", "id"+sb2.toString());
				user = uService.getUserInfo(Integer.parseInt(sb2.toString()));
				uInfoService.getUserOtherInfo(Integer.parseInt(sb2.toString()),63);				
				Utils.dismissProgressDialog();

				mHandler.sendEmptyMessage(1001);
			}
		}.start();
		
	}
	
	/**
	 * Inflates the search bar, adds it to the layout and hides it. The unit and department labels
	 * open pickers; their choices come back through Variable's static fields, read by the search
	 * click and onResume.
	 */
	private void initSearchbar()
	{
		search_bar = (LinearLayout)findViewById(R.id.search_bar);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.user_select_search_bar, null);
		// Seeds Variable.unitId with the current scope before any picker has run.
		Variable.unitId = unitId;
		unit = (TextView)view.findViewById(R.id.user_select_unit);
		unit.setText(UserInfo.companyName);
		unit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent iUnit = new Intent(activity, UnitActivity.class);
				activity.startActivity(iUnit);
			}	
		});
		department = (TextView)view.findViewById(R.id.user_select_department);
		department.setText(UserInfo.departmentName );
		department.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent iDepartment = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(iDepartment);
			}	
		});
		
		detail = (EditText)view.findViewById(R.id.user_select_search_bar_edit2);
		detail.setHint("输入姓名");
		
		detail_search = (Button)view.findViewById(R.id.user_select_search);
		detail_search.setText("搜索");
		detail_search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A new search: reset to the first page, drop the current rows, take the picked
				// unit and department when set, reload, then empty the box.
				content = detail.getText().toString().trim();
				pageNum = Global.pageNum;
				DataList.clear();
				if(Variable.unitId != -1){//有权限的机构
					unitId = Variable.unitId;
					departmentId = Variable.departmentId;
				}	
				initData();
				detail.setText("");
			}
		});
		search_bar.addView(view);
		search_bar.setVisibility(View.GONE);
	}
    
	
		private void initData(){
			Thread thread = getThread();
			thread.start();
		}

	/**
	 * Shows the progress dialog on the calling thread before the loader starts; the loader thread
	 * closes it when it ends.
	 */
	protected Thread getThread() {
			Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = new getDataThread();
		return thread;
	}
	
	class getDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			if(pageData != null) pageData.getList().clear();
			// Each displayType loads rows from one source into pendingRows, which the handler
			// appends to DataList. Rows are appended, because only pageData is cleared here,
			// which is how the scroll paging adds pages.
			if(displayType == 403){//部门
				getDepartment(UserInfo.userId);
			}
			if(displayType == 405){//岗位
				getJob(UserInfo.userId);
			}
			if(displayType == 406){//细化到岗位（包括部门）
				getDetailJob(UserInfo.userId);
			}
			if(displayType == 431){//姓名
				getSysUserName(unitId,departmentId, content);
			}
			if(displayType == 432){//机构
				getSysUnitList();
			}
			if(displayType == 434){//职务类别
				getSysJobRankList();
			}
			if(displayType == 435 ){
				getSysJobList();
			}			
			// This type loads spinner entries instead of rows. It returns early and posts 11
			// instead of 0, so no rows appear until a rank is chosen.
			if(displayType == 436 ){
				getJobRankList();
				Utils.dismissProgressDialog();
				mHandler.sendEmptyMessage(11);
				return;
			}
			
			if(displayType == 442 ){
				getSysNation();
			}
			if(displayType == 443 ){
				getSysDegree();
			}
			if(displayType == 444 ){
				getSysParty();
			}
			// Closes the dialog before posting 0, which lets the handler merge the loaded rows.
			Utils.dismissProgressDialog();
			mHandler.sendEmptyMessage(0);
		}
	}
	
		
	/**
	 * Overloads Activity.sendBroadcast(Intent). A receiver registered for the same
	 * "Receiver--"+number action gets the flag, the ids from sb2, the shown names and the user
	 * JSON ("" when none), and then the screen closes.
	 */
	private void sendBroadcast(String user)
	{
		Utils.showLog("doc", "发送类：user:"+user);
		Intent intent = new Intent();
		intent.setAction("Receiver--"+number);
		intent.putExtra("flag", flag);
		intent.putExtra("objectId", sb2.toString());
		intent.putExtra("objectName", et_userList.getText().toString());
		intent.putExtra("displayType", displayType);
		intent.putExtra("user", user);
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Compares by reference (==), so two maps with equal contents still count as different rows.
	 */
	public boolean contain(HashMap map)
	{
		boolean b = false;
		for(int i=0;i< MultipleChoiceTmp.size();i++)
		{
			if(MultipleChoiceTmp.get(i) == map)
				return true;
		}
		return b;
	}
	
	/**
	 * Each loader below follows one pattern: call a service, map each result item to a row with
	 * "id", "name" and isSelected false, and append the row to pendingRows.
	 */
	private void getDepartment(int userId){
		pageData = uInfoService.getUserInfoList(userId);
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User)pageData.getList().get(i);
				map.put("id", user.getDepartmentId());
				map.put("name", user.getDepartmentName());
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	private void getJob(int userId){
		pageData = uInfoService.getUserInfoList(userId);
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User)pageData.getList().get(i);
				map.put("id", user.getJobId());
				map.put("name", user.getJobName());
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	/**
	 * Uses jobId as the row id and joins department and job as the name, e.g. "Sales" and "Clerk"
	 * give "Sales*Clerk".
	 */
	private void getDetailJob(int userId){
		pageData = uInfoService.getUserInfoList(userId);
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User)pageData.getList().get(i);
				map.put("id", user.getJobId());
				map.put("name", user.getDepartmentName()+"*"+user.getJobName());
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	private void getSysUserName(int unitId,int departmentId,String content){
			// Paged by the current pageNum, with Global.pageSize as the page size.
			pageData = uservice.getUserSearchList(unitId, departmentId, content, Global.pageSize, pageNum, false, true, false, false);
			if(pageData != null){
				int size = pageData.getList().size();
				for(int i=0;i<size;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					User user = (User)pageData.getList().get(i);
					map.put("id", user.getUserId());
					map.put("name", user.getUserName());
					map.put("isSelected", false);
					pendingRows.add(map);
				}
		}
	}
	
	private void getSysUnitList(){
		// Lists units under the current unitId, paged by pageSize and pageNum.
		pageData = uservice.getUnitList(unitId, -1,pageSize, pageNum);
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Unit item = (Unit)pageData.getList().get(i);
				map.put("id", item.getUnitId());
				map.put("name", item.getUnitName());
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	private void getSysJobRankList(){
		// Job ranks are fetched in one request, without paging.
		pageData = uservice.getJobRankList();
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				JobRank item = (JobRank)pageData.getList().get(i);
				map.put("id", item.getId());
				map.put("name", item.getName());
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	private void getSysJobList(){
		pageData = uservice.getJobList(-1,pageSize,pageNum);
		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Job items arrive as maps keyed "jobId" and "jobName".
				Map<String, Object> item = (Map<String, Object>)pageData.getList().get(i);
				map.put("id", item.get("jobId"));
				map.put("name", item.get("jobName"));
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
	}
	
	/**
	 * Fills jobRankArray in the same order as jobRankPd's list, so a spinner position finds its
	 * JobRank at the same index.
	 */
	private void getJobRankList(){
		jobRankPd = uservice.getJobRankList();
		if(jobRankPd != null){
			jobRankArray = new String[jobRankPd.getList().size()];
			for(int i=0;i<jobRankPd.getList().size();i++){
				jobRankArray[i] = ((JobRank)jobRankPd.getList().get(i)).getName();
			}
		}
	}
	
	/**
	 * A Spinner also calls onItemSelected for its first selection once laid out, so the first
	 * rank's jobs load without a tap.
	 */
	private void initJobRankSpinner(){//初始化职务类型下拉列表
		if(jobRankArray != null){
			ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(this, R.layout.spinner, jobRankArray);
			transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
			jobRankSpinner.setAdapter(transactorAdapter);
			jobRankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final int jobRankId = ((JobRank)jobRankPd.getList().get(position)).getId();
					// Clears the shown rows on the main thread before the worker thread appends
					// the new rank's jobs.
					DataList.clear();
					adapter.notifyDataSetChanged();
					new Thread() {
						public void run() {
							getJobList(jobRankId);
						}
					}.start();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
	}
	
	/**
	 * Runs on a plain thread rather than getDataThread, so it posts message 0 itself and shows no
	 * progress dialog.
	 */
	private void getJobList(int jobRankId){
		Utils.showLog("wf", "come in get job list............................");
		pageData = uservice.getJobList(jobRankId,pageSize,pageNum);

		if(pageData != null){
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> item = (Map<String, Object>)pageData.getList().get(i);
				map.put("id", item.get("jobId"));
				map.put("name", item.get("jobName"));
				map.put("isSelected", false);
				pendingRows.add(map);
			}
		}
		mHandler.sendEmptyMessage(0);
	}
	
	@SuppressWarnings("unchecked")
	private void getSysNation(){
		// Reads the first inner list of the result and maps its "nationId" and "nationName" keys.
		List<List<Map<String, Object>>> pd = commonService.getOASystemData(1);
		if(pd.size() > 0){
			List<Map<String, Object>> itemList = pd.get(0);
			if(itemList.size()>0){
				for(int i=0;i<itemList.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);
					map.put("id", item.get("nationId"));
					map.put("name", item.get("nationName"));
					map.put("isSelected", false);
					pendingRows.add(map);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getSysDegree(){
		List<List<Map<String, Object>>> pd = commonService.getOASystemData(2);
		if(pd.size() > 0){
			// Reads the inner list at index 1 and maps its "educationId" and "educationName" keys.
			List<Map<String, Object>> itemList = pd.get(1);
			if(itemList.size()>0){
				for(int i=0;i<itemList.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);
					map.put("id", item.get("educationId"));
					map.put("name", item.get("educationName"));
					map.put("isSelected", false);
					pendingRows.add(map);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getSysParty(){
		List<List<Map<String, Object>>> pd = commonService.getOASystemData(4);
		if(pd.size() > 0){
			// Reads the inner list at index 2 and maps its "partyId" and "partyName" keys.
			List<Map<String, Object>> itemList = pd.get(2);
			if(itemList.size()>0){
				for(int i=0;i<itemList.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);
					map.put("id", item.get("partyId"));
					map.put("name", item.get("partyName"));
					map.put("isSelected", false);
					pendingRows.add(map);
				}
			}
		}
	}
	
	/**
	 * Both buffers are always appended together, so checking sb1 alone is enough to know whether
	 * there is anything to clear.
	 */
	private void clearStringBuffer()
	{
		if(sb1.length()>0)
		{
			sb1.delete(0, sb1.length());
			sb2.delete(0, sb2.length());
		}
	}
	
	protected void onDestroy() {
		super.onDestroy(); 
	}
   
	/**
	 * Also runs on return from the unit and department pickers. It drops all selections and rows,
	 * loads the list again (loading in onCreate raced this clear and could leave the list empty),
	 * then shows the names those pickers stored in Variable.
	 */
	protected void onResume() {
		super.onResume(); 
		clearStringBuffer();
		MultipleChoiceTmp.clear();
		pageNum = Global.pageNum;
		DataList.clear(); 
		adapter.notifyDataSetChanged();
		initData();
		// When a picker has stored no name, the label keeps the name set in initSearchbar.
		if(!Variable.unitName.equals("")){
			unit.setText(Variable.unitName);
		}
		if(!Variable.departmentName.equals("")){
			department.setText(Variable.departmentName);
		}
	}

	/**
	 * Loads the next page when scrolling stops with the last row visible and fewer rows shown than
	 * the last page's record count. With 45 records and a page size of 20, the pages grow the list
	 * to 20, 40 and 45 rows, and then loading stops.
	 */
	class ScrollListener implements AbsListView.OnScrollListener
	{
		public  void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState)			{
			switch(scrollState) 
			{ 
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Null when the last loader call returned no page.
					if(pageData == null) break;
					Utils.showLog("wf", "DataList.size():"+DataList.size()+"------pageData.getRecordCount():"+pageData.getRecordCount());
					if(DataList.size() < pageData.getRecordCount()){
						if(view.getLastVisiblePosition() == view.getCount() - 1) 
						{ 
							pageNum++;
							Utils.showProgressDialog(UserSysDataList.this, "请稍候", "数据加载中...");
							new getDataThread().start();
						}
					}
			         break;
		     	}
		}
	}

	/**
	 * Inflates a new row view on every call and shows the row's name with a checked or unchecked
	 * icon from isSelected. Each row needs a non-null "name" and a Boolean "isSelected".
	 */
	class Adapter extends BaseAdapter
	{
		Context context;
		List<HashMap<String, Object>>  DataList;
		Adapter(Context context, List<HashMap<String, Object>> DataList)
		{
			this.context = context;
			this.DataList = DataList;
		}
		
		public int getCount()
		{
			return DataList.size();
		}

		public Object getItem(int position)
		{
			return DataList.get(position);
		}

		public long getItemId(int position)
		{
			// The row id is its position in DataList.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.formitem_sysdatalist_item, null);
			TextView tv = (TextView)view.findViewById(R.id.textView);
			final ImageView img = (ImageView)view.findViewById(R.id.img);
			tv.setText(DataList.get(position).get("name").toString());
			boolean isSelected = (Boolean)DataList.get(position).get("isSelected");
			if(isSelected){
				img.setBackgroundResource(R.drawable.unit_dep_check_on);
			}else{
				img.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
			return view;
		}
	}
}
