/*
 * Loads one workflow's form items on a background thread and turns each into a FormItem with
 * required and check flags. It hands them to FormItemFactory to build the form view, and shows
 * that view on the UI thread. onCreate reads the "workflowId" and "nodeId" extras, shows a
 * progress dialog, starts DataThread and sets a placeholder layout. DataThread fills the shared
 * layout, v and list fields, then sends message 0, whose handler attaches the form. The same
 * handler is passed to the factory. It answers codes 100, 120 and 121 by opening the completion
 * screen with nodeId, going back to WorkFlowActivity, or showing a toast.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.Form;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：工作流管理--->申请流程--->填写表单---->下载表单
 * Activity:动态加载表单
 * 
 */
public class WorkFlowApplyWriteActivity extends Activity{
	
	private Activity activity;
	private View v;
	
	private Button save;	//保存按钮
	private Button delete;	//删除按钮
	private Button submit;	//提交按钮
	
	private LinearLayout layout;
	
	private WorkFlowService wService;
	private FormItemFactory factory;
	private TextView flow_content;
	
	private Long id;
	
	private App app;
	
	/*动态表单参数*/
 	private List<FormItem> list = new ArrayList<FormItem>(); 
 	
 	/*数据源*/
	private PageData pageData = new PageData();
	
	/*流程编号*/
	private long nodeId;
	
	/**
	 * 定义handler,在其子线程中调用，更新ui
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is sent only after DataThread has assigned layout and v, so both are
				// non-null here. The views are built off the UI thread but only attached here, on
				// the main looper.
				layout.addView(v);
				setContentView(layout);
				TopBar topbar = new TopBar(activity);
				topbar.bindData();
				// The progress dialog shown in initView is closed only on this path, once the form
				// is on screen.
				Utils.dismissProgressDialog();
				break;
			case 100:
				Intent intent = new Intent(activity,WorkFlowApplyCompleteActivity.class);
	    		intent.putExtra("nodeId", nodeId);
	    		startActivity(intent);
				break;
			case 120:
				Utils.showToast(activity, "表单内容为空，请重新下载...");
				Intent intent2 = new Intent(activity,WorkFlowActivity.class);
				startActivity(intent2);
				break;
			case 121:
				Utils.showToast(activity, "必填项不能为空...");
				break;
			default:
				break;
			}
		}
	};
    
    /*判断是否需要必填验证*/
    private int isCheck = 0;
    /*判断是否需要初始化验证*/
    private int isRequest = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before any setContentView call, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        activity = this;
        wService = new WorkFlowService(activity);
        app = (App) getApplicationContext();
        
        Intent intent = getIntent();
        
        // Falls back to -1 when the extra is missing, and that value still goes to both the
        // service call and the factory.
        id = intent.getLongExtra("workflowId", -1); //工作流id
      
        nodeId = intent.getLongExtra("nodeId", 0); //流程编号
        initView();
        // Handler messages run only after onCreate returns, so this placeholder is always replaced
        // by layout once message 0 arrives.
        setContentView(R.layout.workflow_apply_write);
    }
    
    private void initView() {
    	Utils.showProgressDialog(activity, "请稍候", "数据加载中...");	
    	new DataThread().start();
	}  
    
    //在线程中获取数据
    class DataThread extends Thread {
    	public void run() {
    		layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.workflow_apply_write, null);
    		
    		// A null result skips the loop, so the factory receives an empty list and the form is
    		// drawn with no items.
    		pageData = wService.getFormItemList(2, id, 1);
    		//流程内容
	    	if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); ++i) {
					FormItem formItem = (FormItem) pageData.getList().get(i);
					// isRequest and isCheck are fields shared across iterations, so they are reset
					// for every item before the switch. isRequired 1 gives isRequest 1 and isCheck
					// 0. isRequired 3 gives both 1. Any other value, for example 2, leaves both at
					// 0.
					isRequest = 0;
					isCheck = 0;
					switch (formItem.getIsRequired()) {
					case 1:
						isRequest = 1;
						break;
					case 3:
						isRequest = 1;
						isCheck=1;
					default:
						break;
					}
					
					// The loop index becomes the copy's first argument, so items are renumbered 0
					// to n-1 in server order. The server's own flags are replaced by the two
					// computed above.
					list.add(new FormItem(i,formItem.getDisplayType(),formItem.getName(),formItem.getNameStr(),
							formItem.getDefaultValue(),formItem.getAddDate(),formItem.getInputType(),
							formItem.getFieldLength(),isRequest,isCheck,formItem.getMaxLines(),formItem.getMaxValue(),
							formItem.getMinValue()));
				}
			} else {
				Log.v("错误提示","getFormItemList()为空");
			}
	    	 //new 一个流程模型Form 
	    	Form form = new Form(12,list);
	    	//new 一个Factory 传入表单模型Form
	    	factory = new FormItemFactory(activity,form,handler,id,wService);
			// drawView runs on the worker thread, and its result is only stored here until the
			// handler attaches it.
			v = factory.drawView();
			//在UI handler里向UI线程发送绘制表单的消息
			handler.sendEmptyMessage(0);
    	}
	}
    
    @Override
    protected void onResume() {
        // Registers the activity in app.aList once, not again on every resume.
        FlowUtil.addActivity(app.aList, activity);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// Clears the items collected by DataThread so they are not kept after the activity is
    	// destroyed.
    	if(list!=null){
    		list.clear();
    	}
    	super.onDestroy();
    }
    
}
