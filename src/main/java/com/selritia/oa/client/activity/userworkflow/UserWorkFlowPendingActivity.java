/*
 * Lists the user's pending workflow tasks page by page and opens one for handling. UpdateThread
 * calls initPendingData, which fetches the page at pageNum and, on the UI thread, appends it to
 * pageData and rebuilds list with one string map per task, turning the transact type into a label.
 * Adapter draws each map into a recycled row. A tap starts UserWorkFlowTransactTab with that row's
 * values and type 2, waiting for a result. An OK result removes the given row from both list and
 * pageData, which stay index-aligned because list is rebuilt from pageData in order.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.HashMap;

/**
 * 待办工作
 */
public class UserWorkFlowPendingActivity extends BaseActivity {
    private App app;
    private UserWorkFlowService uService;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ActivityOperate.getAppManager().addActivity( this );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.userworkflow_pending );
        activity = this;
        uService = new UserWorkFlowService( activity );
        app = ( App )getApplicationContext();
        
        TopBar topbar = new TopBar( this );
        topbar.bindData();
        
        // Starts from the first page with nothing loaded, so the first fetch fills list from
        // scratch.
        pageNum = 1;
        pageData.getList().clear();// 先清空原来的
        
        initData();
        initView();
    }
    
    @Override
    protected void initView() {
        super.initView();
        // The adapter reads list on each call, so it shows whatever list holds at the next redraw.
        adapter = new Adapter();
        setListAdapter( adapter );
    }
    
    @Override
    protected Thread getThread() {
        // Returns a new thread on each call, since a Thread can be started only once.
        return new UpdateThread();
    }
    
    private void initPendingData() {
        // Blocking fetch of Global.pageSize tasks for the current pageNum; it runs on the calling
        // thread, which here is UpdateThread.
        final PageData page = uService.getWorkflowPendingList( Global.pageSize , pageNum , 0 , 33919 );
        // On the UI thread each call appends one page to pageData, and the loop below rebuilds list
        // from every page loaded so far.
        runOnUiThread( new Runnable() {
            public void run() {
                pageData.addPageData( page );
                if( null != pageData ) {
                    list.clear();
                    for( int i = 0 ; i < pageData.getList().size() ; i++ ) {
                        UserFlowItem item = ( UserFlowItem )pageData.getList().get( i );
                        HashMap<String , String> map = new HashMap<String , String>();
                        map.put( "flowNumStr" , item.getFlowNumStr() );
                        // Numbers are stored as strings, so every value in the map is a String,
                        // and getView and onListItemClick rely on that.
                        map.put( "stepNum" , item.getStepNum() + "" );
                        map.put( "nodeId" , item.getNodeId() + "" );
                        map.put( "fileNumStr" , item.getFileNumStr() );
                        map.put( "workflowName" , item.getWorkflowName() );
                        map.put( "fileName" , item.getFileName() );
                        map.put( "transactNodeName" , item.getTransactNodeName() );
                        map.put( "applyUserName" , item.getApplyUserName() );
                        map.put( "applyTime" , item.getApplyTime() );
                        // Type 1 becomes the normal-handling label, 2 the returned label and 3 the
                        // accepted-work label; any other value leaves the label empty.
                        int type = item.getTransactType();
                        String transactType = "";
                        if( type == 1 ) {
                            transactType = "正常办理";
                        } if( type == 2 ) {
                            transactType = "退回";
                        }
                        if( type == 3 ) {
                            transactType = "接受工作";
                        }
                        map.put( "transactType" , transactType );
                        list.add( map );
                    }
                }
                // Message 0 is handled at once, so the adapter is told in the same pass that changed list.
                handler.handleMessage( handler.obtainMessage( 0 ) );
            }
        } );
    }
    
    @Override
    protected void onListItemClick( ListView l , View v , int position , long id ) {
        Intent intent = new Intent( activity , UserWorkFlowTransactTab.class );
        // Row values go out as String extras, including nodeId and stepNum, because list holds
        // only strings.
        intent.putExtra( "flowNumStr" , list.get( position ).get( "flowNumStr" ) );
        String fileName = list.get( position ).get( "fileName" ).toString().trim();
        String workflowName = list.get( position ).get( "workflowName" ).toString();
        // Uses the same title rule as getView: workflowName alone when fileName is blank or equal
        // to it, otherwise both joined by "---"; for example, "Leave" and "Trip" give
        // "Leave---Trip".
        if( "".equals( fileName ) || fileName.equals( workflowName ) ) {
            intent.putExtra( "workflowName" , workflowName );
        } else {
            intent.putExtra( "workflowName" , workflowName + "---" + fileName );
        }
        intent.putExtra( "nodeId" , list.get( position ).get( "nodeId" ) );
        intent.putExtra( "stepNum" , list.get( position ).get( "stepNum" ) );
        intent.putExtra( "transactNodeName" , list.get( position ).get( "transactNodeName" ) );
        // type==2:表示待办类
        intent.putExtra( "type" , 2 );
        // Started for a result so that onActivityResult can drop the opened row.
        startActivityForResult( intent , 11 );
    }
    
    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        // requestCode is not checked; any OK result carrying a "position" removes that row, from the
        // loaded pages too so the next page's rebuild leaves it out, and -1 means none.
        if( resultCode == RESULT_OK ) {
            int position = data.getIntExtra( "position" , -1 );
            Utils.showLog( "aa" , "position:" + position );
            if( position != -1 ) {
                // The position indexes list and pageData alike, because list is rebuilt from
                // pageData in the same order.
                list.remove( position );
                pageData.getList().remove( position );
                // Redraws at once, since this change happens outside the load path that sends
                // message 0.
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Backs the list view with list and uses the position as the item id.
     */
    class Adapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public Object getItem( int position ) {
            return list.get( position );
        }
        
        @Override
        public long getItemId( int position ) {
            return position;
        }
        
        @Override
        public View getView( int position , View convertView , ViewGroup parent ) {
            viewHolder holder;
            // Inflates a row and caches its five TextViews in a viewHolder tag only when no
            // recycled view is given; recycled rows reuse the cached views.
            if( convertView == null ) {
                holder = new viewHolder();
                convertView = LayoutInflater.from( activity ).inflate(
                        R.layout.userworkflow_pending_item , null );
                holder.fileNumStr = ( TextView )convertView
                        .findViewById( R.id.workflow_pending_item_flowName );
                holder.title = ( TextView )convertView
                        .findViewById( R.id.workflow_pending_item_title );
                holder.applyUser = ( TextView )convertView
                        .findViewById( R.id.workflow_pending_item_applyUser );
                holder.state = ( TextView )convertView
                        .findViewById( R.id.workflow_pending_item_state );
                holder.applyTime = ( TextView )convertView
                        .findViewById( R.id.workflow_pending_item_applyTime );
                convertView.setTag( holder );
            } else {
                holder = ( viewHolder )convertView.getTag();
            }
            holder.fileNumStr.setText( list.get( position ).get( "fileNumStr" ).toString() );
            String fileName = list.get( position ).get( "fileName" ).toString().trim();
            String workflowName = list.get( position ).get( "workflowName" ).toString();
            if( "".equals( fileName ) || fileName.equals( workflowName ) ) {
                holder.title.setText( workflowName );
            } else {
                holder.title.setText( workflowName + "---" + fileName );
            }
            holder.applyUser.setText( list.get( position ).get( "applyUserName" ).toString() );
            // Shows the label chosen in initPendingData, which is empty for an unknown transact
            // type.
            holder.state.setText( list.get( position ).get( "transactType" ).toString() );
            holder.applyTime.setText( list.get( position ).get( "applyTime" ).toString() );
            return convertView;
        }
        
    }
    
    class UpdateThread extends Thread {
        @Override
        public void run() {
            // Network load runs off the UI thread; the rows are swapped in and shown by the UI-thread
            // pass posted ahead of message 0, so message 0 only redraws again.
            initPendingData();
            handler.sendEmptyMessage( 0 );
            // Closes the loading dialog once the fetch has returned and the UI pass has been
            // queued.
            Utils.dismissProgressDialog();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Passes this screen to FlowUtil.addActivity with app.transactList each time it resumes.
        FlowUtil.addActivity( app.transactList , activity );
    }
    
    /**
     * Holds a row's TextViews so getView can fill them without searching the row again.
     */
    class viewHolder {
        public TextView fileNumStr;
        public TextView title;
        public TextView applyUser;
        public TextView state;
        public TextView applyTime;
    }
    
}
