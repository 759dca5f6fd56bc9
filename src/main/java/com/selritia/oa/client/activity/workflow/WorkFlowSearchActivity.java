/*
 * Lists workflows for the search screen from pages fetched through WorkFlowService. Each FlowItem
 * becomes a map of strings in flowList, which the inner Adapter draws as a title and a state
 * label. getThread always creates UpdateThread with three empty filters, so the all-items branch
 * of initAllTransactData is the one taken. flowList is rebuilt on the UI thread from all pages
 * accumulated in the inherited pageData. Tapping a row opens WorkFlowTransactTab with type 1 and
 * the row's flowId, title and form type.
 */
package com.selritia.oa.client.activity.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 *	功能：工作流管理--->流程搜索
 */
public class WorkFlowSearchActivity extends BaseActivity {	
	private Spinner flow_state_spinner;			//流程状态
	private Spinner flow_type_spinner;			//流程类型
	private EditText flow_title;				//流程标题
	private Button flow_selector;				//流程搜索按钮
	
	private Boolean flag = true;

	/*列表*/
	private ListView listView;
	
	/*更多的视图数据源*/
	private List<HashMap> flowList = new ArrayList<HashMap>();
	private String flowType;	//流程类型
	private String flowState;	//流程状态	
	
	private WorkFlowService wService;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.workflow_search);
		
		activity = this;
        
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		wService = new WorkFlowService(activity);
		
		initView();
		initData();
	}
	
    protected void initView() {
		super.initView();
		//初始化listView	
		listView = this.getListView();
		
		//初始化adapter
		adapter = new Adapter();
		
		setListAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity,WorkFlowTransactTab.class);
				// Position indexes flowList directly, which matches because the adapter's count
				// and items both come from flowList.
				HashMap<String,String> temp = (HashMap<String, String>) flowList.get(position);
				intent.putExtra("flowId", temp.get("flowId"));
				intent.putExtra("title", temp.get("title"));
				// Unlike the pending list, this screen passes a fixed nodeId string instead of a
				// value from the row.
				intent.putExtra("nodeId", "9999");
				intent.putExtra("type", 1);
				intent.putExtra("formType", temp.get("formType"));
				startActivity(intent);  
			}
		});
		
	}
    
    /**
     * 重写getView方法
     *
     */
    class Adapter extends BaseAdapter{
    	
		public int getCount() {
			// Taking the count from flowList means each notifyDataSetChanged after a rebuild
			// reflects the new size.
			return flowList.size();
		}

		public Object getItem(int position) {
			return flowList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(activity).inflate(
					   R.layout.workflow_search_more_item, null);
			
			TextView title = (TextView) view.findViewById(R.id.workflow_search_more_item_title);
			TextView state = (TextView) view.findViewById(R.id.workflow_search_more_item_state);
			title.setText(flowList.get(position).get("title").toString());
			// State is stored as its decimal string, and FlowUtil.bitComputing turns it into the
			// label shown.
			state.setText(FlowUtil.bitComputing(flowList.get(position).get("state").toString()));
			return view;
		}
    }
    
    private void initSearchView() {
	}
    
    
    private void initSearchData(){}
    
	/*更多中普通型流程显示*/
	private void initAllTransactData(String flowType,String flowState, String flowTitle) {
		//无查询条件时加载全部
		final boolean loadAll = "".equals(flowTitle) && "".equals(flowState) && "".equals(flowType);
		// The fetch runs on the calling worker thread before anything is posted. page stays null
		// when any filter is set.
		final PageData page = loadAll ? wService.getWorkflowSearchList(Global.pageSize, pageNum) : null;
		// flowList is rebuilt from scratch on the UI thread. If any filter is non-empty, nothing is
		// loaded and the list stays empty.
		runOnUiThread(new Runnable() {
		public void run() {
		flowList.clear();
		
		if( loadAll){
			// The new page is appended to the pages already loaded, and the rows below are rebuilt
			// from all of them.
			pageData.addPageData(page);
		
			if (pageData != null ) {
				Log.i("result", "size:"+pageData.getList().size());
				for (int i = 0; i < pageData.getList().size(); ++i) {
					FlowItem flowItem = (FlowItem) pageData.getList().get(i);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("flowId", flowItem.getFlowId() + "");
					map.put("flowNumStr", flowItem.getFlowNumStr());
					map.put("workflow", flowItem.getWorkflowName());
					map.put("title", flowItem.getTitle());			
					map.put("applyUser", flowItem.getApplyUser());
					map.put("applyTime", flowItem.getApplyTime());
					int state = flowItem.getState();
					map.put("state", state + "");
					
					// Bit 8 of state makes the form read-only. For example, state 9 is stored as
					// "9" with formType "disable", and state 1 gets "available".
					if((state&8) != 0){
						map.put("formType", "disable");
					}else{
						map.put("formType", "available");
					}
					
					flowList.add(map);
				}
			} else {
				Log.v("错误提示","getWorkflowSearchList为空");
			}
		}
		adapter.notifyDataSetChanged();
		}
		});
	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both the cached pages and the rows built from them are released when the screen is
		// destroyed.
		if(pageData != null){
			pageData.getList().clear();
			flowList.clear();
		}
		super.onDestroy();
	}

	/**
     * 返回加载数据的线程
     */
    @Override
    protected Thread getThread() {
    	// Three empty strings make loadAll true, so every refresh lists all workflows page by
    	// page.
    	return new UpdateThread("","","");
    }
    
    /**
     * 定义更新更多列表的线程
     */
    class UpdateThread extends Thread{
    	private String flowType;
    	private String flowState;
    	private String flowTitle;
    	
    	UpdateThread(String flowType,String flowState,String flowTitle){
    		this.flowState = flowState;
			this.flowTitle = flowTitle;
			this.flowType = flowType;
    	}
    	public void run(){
    		
    		// The rebuild is posted to the UI thread inside this call. The message and the dialog
    		// dismissal follow it from the worker thread.
    		initAllTransactData(flowType, flowState, flowTitle);
    		handler.sendEmptyMessage(0);    		
			Utils.dismissProgressDialog();
   	 
    	}
    }
    
}
