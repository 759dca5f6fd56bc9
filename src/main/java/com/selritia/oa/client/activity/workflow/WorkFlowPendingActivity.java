/*
 * Shows the user's pending workflows in a list that grows page by page, using list, adapter,
 * pageData, pageNum, activity, initView and initData inherited from BaseActivity. getThread
 * supplies UpdateThread, which fetches one page through WorkFlowService off the UI thread. It then
 * rebuilds every row on the UI thread from all pages loaded so far. onResume resets to page 1 and
 * clears the loaded data before reloading, so returning to the screen shows fresh results. Tapping
 * a row opens WorkFlowTransactTab with that row's ids, title, form type and type 2.
 */
package com.selritia.oa.client.activity.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.util.HashMap;

public class WorkFlowPendingActivity extends BaseActivity {		
	private WorkFlowService wService;
	
	 /**
     * 定义handler,在其子线程中调用，更新ui
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ignores the message code and only tells the adapter to redraw from list.
			adapter.notifyDataSetChanged();		
		}
	};
  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.workflow_pending);
		
		activity = this;
        
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		wService = new WorkFlowService(activity);
		
		initView();
	}
	
	protected void initView() {
		super.initView();

		// Only these four keys are shown in a row. The other keys stored in each map are read by
		// onListItemClick.
		adapter = new SimpleAdapter(this, list,R.layout.workflow_pending_item,
				                    new String[] { "title", "applyUser","state","applyTime" },
				                    new int[] { R.id.workflow_pending_item_title,R.id.workflow_pending_item_applyUser,
											    R.id.workflow_pending_item_state,R.id.workflow_pending_item_applyTime });

        //为ListView设置Adapter  
		setListAdapter(adapter);
		
	}
	
    /**
     * 返回加载数据的线程
     */
    @Override
    protected Thread getThread() {
    	return new UpdateThread();
    }
    
    /*更新的线程*/
    class UpdateThread extends Thread {
		public void run() {
	    	initPendingData(); 
	    	 // The list is already filled and redrawn on the UI thread; this only redraws again.
	    	 handler.sendEmptyMessage(1001);			
				Utils.dismissProgressDialog();	 	
		}
	}
    
    /*初始化待办数据*/
    private void initPendingData(){
    	/**
    	  *  通过wService对象获取待办列表
    	  */
    	final PageData page = wService.getWorkflowPendingList(Global.pageSize, pageNum,1023);
    	// The rows are rebuilt on the UI thread from every page loaded so far (BaseActivity's
    	// pageData and pageNum), so scrolling to the end appends the next page.
    	runOnUiThread(new Runnable() {
    	public void run() {
    	// Rows are cleared and rebuilt from the whole accumulated pageData, not only the new page.
    	// This avoids duplicates when a page is appended.
    	list.clear();
    	pageData.addPageData(page);
    	
		if (pageData != null) {
			Log.i("getWorkflowPendingList", "pageData.getList().size()--"+pageData.getList().size());
			for (int i = 0; i < pageData.getList().size(); ++i) {
				FlowItem flowItem = (FlowItem) pageData.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("flowId", flowItem.getFlowId()+"");
				map.put("flowNumStr", flowItem.getFlowNumStr());
				map.put("workflow", flowItem.getWorkflowName());
				map.put("nodeId", flowItem.getNodeId()+"");
				map.put("title", flowItem.getTitle());
				map.put("transactNode", flowItem.getTransactNodeName());
				map.put("applyUser", flowItem.getApplyUser());
				map.put("transactor", flowItem.getTransactor());
				map.put("applyTime", flowItem.getApplyTime());	
				map.put("summitTime", flowItem.getSummitTime());	
				
				int flowState  = flowItem.getState();
				// State is a bit set. Bit 1 marks an urged item, and bit 2 makes its form
				// read-only. For example, state 3 gives "催办" and "disable", state 2 gives "普通" and
				// "disable", and state 0 gives "普通" and "available".
				if((flowState&1) != 0){
					map.put("state", "催办");						
				}else{
					map.put("state", "普通");	
				}
				
				if((flowState&2) != 0){
					map.put("formType", "disable");
				}else{
					map.put("formType", "available");
				}
				
				list.add(map);
			}
		}  else {
			Log.v("错误提示","getWorkflowPendingList()为空");
		}		
		adapter.notifyDataSetChanged();
    	}
    	});
    }
    
    /**
     * 重写此方法实现List的Item事件
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity,WorkFlowTransactTab.class);
		// Map values are strings, so flowId and nodeId reach the next screen as String extras, not
		// longs.
		intent.putExtra("flowId", list.get(position).get("flowId"));
		intent.putExtra("nodeId", list.get(position).get("nodeId"));
		intent.putExtra("title", list.get(position).get("title"));
		intent.putExtra("type", 2);
		intent.putExtra("formType", list.get(position).get("formType"));
		startActivity(intent);   	
    }
    
    @Override
    protected void onResume() {  
    	//刷新数据: 从第一页重新加载
    	pageNum = 1;
    	// The clear must come before initData. Without it, page 1 would be appended to the rows
    	// already loaded and every item would appear twice.
    	pageData.getList().clear();
    	initData();
        super.onResume();
    }
}
