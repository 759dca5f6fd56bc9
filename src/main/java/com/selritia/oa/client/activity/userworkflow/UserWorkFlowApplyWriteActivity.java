/*
 * Shows the fill-in form for one step of a user workflow and submits it. onCreate reads the flow
 * number, node id and step from the intent and starts DataThread. DataThread fetches the flow's
 * form items, keeps those the current node lists, copies them into a UserForm and has
 * FormItemFactory_Apply draw the view; message 0 on the main-thread handler then shows it. A
 * submit goes through summitData, which runs send on a SendDataAsyncTask; send stores the returned
 * nodes and posts message 1005 so nextStep, on the main thread, can pass them as JSON to
 * UserWorkFlowApplyCompleteActivity. The handler, the built factory and the nodes field are the
 * state these steps share, so the form must be built before a submit reads factory.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserForm;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单填写 申请表单
 */
public class UserWorkFlowApplyWriteActivity extends Activity {
    /**
     * Same object as this, kept so the handler and worker-thread code can use it as the context.
     */
    private Activity activity;
    private App app;
    
    /**
     * Node id from the intent, defaulting to 0; it is passed to both getNodeInfo and summit.
     */
    private int nodeId;
    /**
     * Step number from the intent, defaulting to 0; it is only passed on to summit.
     */
    private int step = 0;
    
    private LinearLayout layout;
    /**
     * Form view built by the factory on DataThread; it is added to layout only once message 0
     * reaches the main thread.
     */
    private View v;
    private FormItemFactory_Apply factory;
    
    /**
     * Copies of the node's form items, numbered from 0 in the order they were kept; emptied in
     * onDestroy.
     */
    private List<UserFormItem> list = new ArrayList<UserFormItem>();// 取得列表表单
    private PageData pageData = new PageData();
    
    private Button delete, save, submit;
    private TextView flow_content;
    
    private UserWorkFlowService uService;
    /**
     * Created while the activity is constructed on the main thread, so every message is handled
     * there; the same handler is given to FormItemFactory_Apply.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Replaces the placeholder layout set in onCreate with the built form, then sets
                // up the top bar and closes the loading dialog.
                layout.addView(v);
                setContentView(layout);
                final TopBar topbar = new TopBar(activity);
                topbar.bindData();
                Utils.dismissProgressDialog();
                break;
            case 996:// 下一步
                summitData();
                break;
            case 997: // 返回任务列表
                // Clears the activities registered in app.applyList, which each instance joins in
                // onResume, before going back to the task list.
                FlowUtil.deleteActivity(app.applyList);
                
                Intent intent_back2task = new Intent(activity, UserWorkFlowActivity.class);
                startActivity(intent_back2task);
                break;
            case 998:// 当前没有数据
                Utils.showToast(activity, "表单内容为空，请重新下载...");
                Intent intent_nullMessage = new Intent(activity, UserWorkFlowActivity.class);
                startActivity(intent_nullMessage);
                break;
            case 999: // 必填项不能为空
                Utils.showToast(activity, "必填项不能为空...");
                break;
            case 1005:// 提交成功后，进入下一步
                nextStep();
                break;
            }
        }
    };
    
    private String flowNumStr = ""; // 流程编号
    /**
     * Form items from pageData whose nameStr appears in the node's element list, kept in
     * pageData's order.
     */
    private PageData pdTmp = new PageData();
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ActivityOperate.getAppManager().addActivity( this );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        activity = this;
        uService = new UserWorkFlowService( activity );
        app = ( App )getApplicationContext();
        
        Intent intent = getIntent();
        nodeId = intent.getIntExtra( "nodeId", 0 );
        step = intent.getIntExtra( "step", 0 );
        // getExtras() is read directly, so the launching intent must carry extras that include
        // workflowNum.
        flowNumStr = intent.getExtras().getString( "workflowNum" );
        
        initView();
        
        // Runs right after the worker starts, so this layout is shown as a placeholder until
        // message 0 sets the built form as the content view.
        setContentView( R.layout.userworkflow_apply_write );
    }
    
    private void initView() {
        Utils.showProgressDialog( activity, "请稍候", "数据加载中..." );
        new DataThread().start();
    }
    
    /**
     * Linear search by nameStr that stops at the first match; an empty list gives false.
     */
    private boolean contain( List<UserFormItem> list, String nameStr ) {
        for( int i = 0 ; i < list.size() ; i++ ) {
            if( nameStr.equals( list.get( i ).getNameStr() ) ) {
                return true;
            }
        }
        return false;
    }
    
    private List<Node> nodes = null;
    /**
     * Volatile because DataThread writes it while onDestroy reads it on the main thread.
     */
    private volatile Looper dataLooper = null;
    class DataThread extends Thread {
        @Override
        public void run() {
            // Gives this worker thread a Looper so code here that needs one can run; Looper.loop
            // below blocks until that looper quits, which onDestroy requests.
            Looper.prepare();
            dataLooper = Looper.myLooper();
            layout = ( LinearLayout )LayoutInflater.from( activity ).inflate(
                    R.layout.workflow_apply_write, null );
            
            // ***************************************
            // 1.取得表单项表
            // 表单的 PageData：通过流程编号取得表单可用类型
            pageData = uService.getFormItemList( flowNumStr, 0, 1, 15 );
            /**
             * 节点信息取得 
             */
            // 1取得流转数据-->2通过流转数据取得流程-->3通过流程取得节点
            UserFlowItem userFlowItem = uService.getWorkflowInfo( flowNumStr, 1, 0 );
            // Looks up the node by the flow id found above; its element list decides which form
            // items are kept.
            UserWorkflowNode item = uService.getNodeInfo( userFlowItem.getFlowId(), nodeId, 7 );
            List<UserFormItem> tmpList = item.getElementList();
            // A null pageData leaves pdTmp empty, so the form is drawn with no items.
            if( null != pageData ) {
                for( int i = 0 ; i < pageData.getList().size() ; i++ ) {
                    UserFormItem formItem = ( UserFormItem )pageData.getList().get( i );
                    if( contain( tmpList, formItem.getNameStr() ) ) {
                        pdTmp.getList().add( formItem );
                    }
                }
            } else {
                Log.v( "错误提示", "getFormItemList()为空" );
            }
            // 构造List：开始
            for( int i = 0 ; i < pdTmp.getList().size() ; i++ ) {
                UserFormItem formItem = ( UserFormItem )pdTmp.getList().get( i );
                System.out.println( "11111--------" + formItem.getDisplayType() + "    "
                        + formItem.getMiniOption() );
                // Each kept item is copied with its position i as the first constructor argument,
                // so the copies are numbered 0, 1, 2 and so on in display order.
                UserFormItem newItem = new UserFormItem( i, formItem.getDisplayType(),
                        formItem.getName(), formItem.getNameStr(), formItem.getFatherName(),
                        formItem.getFatherNameStr(), formItem.getCheckType(),
                        formItem.getDefaultValue(), formItem.getAddDate(), formItem.getInputType(),
                        formItem.getFieldLength(), formItem.getMaxLines(), formItem.getMaxValue(),
                        formItem.getMinValue(), formItem.getFlag(), formItem.getAllowType(),
                        formItem.getRejectType() );
                // 从数据库中拿过来OPTION值;
                newItem.setMiniOption( formItem.getMiniOption() );
                list.add( newItem );
            }
            // 调用工厂
            UserForm mForm = new UserForm( list );
            // send reads the form's values from this factory, so it has to exist before any
            // submit.
            factory = new FormItemFactory_Apply( activity, mForm, handler );
            v = factory.drawView();
            // 线程处理
            handler.sendEmptyMessage( 0 );
            Looper.loop();
        }
    }
    
    /**
     * Runs send on a background thread; its result reaches the UI through message 1005, not
     * through onPostExecute.
     */
    class SendDataAsyncTask extends AsyncTask<String , Integer , Integer> {
        @Override
        protected Integer doInBackground( String... params ) {
            send();
            return 1;
        }
    }
    
    private SendDataAsyncTask sendDataAsyncTask = null;
    /**
     * Shows the sending dialog, then starts a new task only when none exists or the last one has
     * FINISHED, so at most one submit runs at a time.
     */
    private void summitData() {
        Utils.showProgressDialog( this, "请稍候", "正在发送中..." );
        
        if( sendDataAsyncTask != null ) {
            AsyncTask.Status status = sendDataAsyncTask.getStatus();
            if( status != AsyncTask.Status.FINISHED ) {
                return;
            }
        }
        sendDataAsyncTask = new SendDataAsyncTask();
        sendDataAsyncTask.execute( "" );
    }
    
    private void send() {
        // The nodes summit returns are kept in the field for nextStep, which reads them after
        // message 1005.
        nodes = uService.summit( flowNumStr, step, nodeId, factory.getValue() );
        Utils.dismissProgressDialog();
        // nextStep starts an activity, so it is reached through the main-thread handler rather
        // than called from this background thread.
        handler.sendEmptyMessage( 1005 );
    }
    
    /**
     * 由List<Map<String, Object>>转换为String类型
     */
    private String listToString( List<Map<String , Object>> outputList ) {
        System.out.println( "outputList--" + outputList.toString() );
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Map<String , Object>>>() {
        }.getType();
        return gson.toJson( outputList , listType );
    }
    
    /****************************************************************************************/
    /**
     * 下一步操作 
     */
    private void nextStep() {
        // When nodes is null, nothing happens.
        if( nodes != null ) {
            int nodeCount = nodes.size();
            Log.d( "write" , "nodeCount:-----------" + nodeCount );
            List<Map<String , Object>> item = new ArrayList<Map<String , Object>>();
            for( int i = 0 ; i < nodeCount ; i++ ) {
                Map<String , Object> map = new HashMap<String , Object>();
                
                Node node = nodes.get( i );
                String transactorName = "", transctrorId = "";
                int flag = node.getFlag();
                List<Map<String , Object>> transactorList = node.getTransactorList();
                // Each transactor adds its displayName and a transactorId_departmentId_jobId
                // triple, each followed by a comma; for example, transactors A (5, 2, 9) and B (7,
                // 3, 1) give "A,B," and "5_2_9,7_3_1,".
                for( int j = 0 ; j < transactorList.size() ; j++ ) {
                    transactorName = transactorName + transactorList.get( j ).get( "displayName" )
                            + ",";
                    transctrorId = transctrorId + transactorList.get( j ).get( "transactorId" ) + "_"
                            + transactorList.get( j ).get( "departmentId" ) + "_"
                            + transactorList.get( j ).get( "jobId" ) + ",";
                }
                // Cuts the trailing comma from both strings; an empty transactor list leaves them
                // empty, so this step is skipped.
                if( !"".equals( transactorName ) ) {
                    transactorName = transactorName.substring( 0 ,
                            transactorName.lastIndexOf( "," ) );
                    transctrorId = transctrorId.substring( 0 , transctrorId.lastIndexOf( "," ) );
                }
                Log.v( "AAA" , "========node.getNodeId()======" + node.getNodeId() );
                map.put( "transactorCount" , node.getTransactorCount() ); 
                // nodeId is stored as a string, while transactorCount and flag keep their own
                // types.
                map.put( "nodeId" ,node.getNodeId() + "" ); 
                map.put( "nodeName" ,node.getNodeName() );
                map.put( "transactor" ,transactorName );
                map.put( "transactorId" ,transctrorId );
                map.put( "flag" ,flag );
                map.put( "isChangeTransactor",node.getIsChangeTransactor() );
                item.add( map );  
            }
           
            // Zero returned nodes means the flow is complete, so only a toast is shown and this
            // screen stays.
            if( nodeCount == 0 ) {
                Utils.showToast( activity , "完成办理" );
            } else {
                Intent intent = new Intent( activity , UserWorkFlowApplyCompleteActivity.class );
                intent.putExtra( "title" , "NO 3:表单提交" );
                intent.putExtra( "flowNumStr" , flowNumStr );
                intent.putExtra( "stepNum" , 1 );
                // stepNum is fixed at 1 and nodeId at 0 here, and the node maps travel as a single
                // JSON string built by listToString.
                intent.putExtra( "nodeId" , 0 );
                intent.putExtra( "nodes" ,listToString( item ) );
                startActivity( intent );
            }
        }
    }
    
    @Override
    protected void onResume() {
        // Adds this activity to app.applyList, the list that message 997 passes to
        // FlowUtil.deleteActivity.
        FlowUtil.addActivity( app.applyList , activity );
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(list != null) {
            list.clear();
        }
        if( dataLooper != null ) {
            dataLooper.quit();
        }
        super.onDestroy();
    }
    
}
