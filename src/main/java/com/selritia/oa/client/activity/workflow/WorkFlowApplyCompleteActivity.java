/*
 * Finishes a workflow application. It loads the candidate next nodes for the node ID given in the
 * intent, lets the user pick a next node, a transactor and an attachment, and then submits.
 * Service calls run on plain background threads. Those threads only post message codes 1000 to
 * 1003 to the handler, which does all view work on the UI thread. Picker results come back through
 * the static Variable fields and are read in onResume. A successful submit opens WorkFlowActivity
 * and finishes every activity listed in app.aList, this one included.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.workflow.WorkflowNode;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;

/**
 * 工作流申请完成界面
 */
public class WorkFlowApplyCompleteActivity extends Activity {
    // 下一环节项
    private Spinner nextNode;
    // 选择项
    private TextView select;
    // 重置1
    private Button reset1;
    // 附件
    private TextView attachment;
    // 重置2
    private Button reset2;
    // 提交按钮
    private Button submit;
    // 取消按钮
    private Button cancel;
    // 下一环节选项
    private ArrayAdapter<String> nextNodeAdapter;
    // ID
    private long nodeId;
    // 文件路径
    private String filePath;
    private Activity activity;
    private WorkFlowService wService;
    private App app;
    /**
     * Backing list of nextNodeAdapter, which is built on this same list. Appending to it in
     * message 1000 and then calling notifyDataSetChanged is what fills the spinner. It holds node
     * names as Strings.
     */
    private ArrayList nextNodeSpinner = new ArrayList();
    /**
     * Stays 1 until the attachment field is first tapped. FileScanActivity.initFileScan therefore
     * runs only on that first tap, and later taps open the picker without it. reset2 calls it
     * again on demand.
     */
    private int flag = 1;
    /**
     * Built as a field while the activity is constructed on the UI thread, so its callbacks run
     * there. 1000 means node names loaded, 1001 submit succeeded, 1002 the service reported
     * failure, and 1003 no transactor was chosen.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    nextNodeSpinner.addAll((ArrayList) msg.obj);
                    nextNodeAdapter.notifyDataSetChanged();
                    break;
                case 1001:
                    Utils.showToast(activity, "提交成功");
                    Intent intent = new Intent(activity, WorkFlowActivity.class);
                    WorkFlowApplyCompleteActivity.this.startActivity(intent);
                    // 销毁aList集合的成员
                    if (app.aList.size() > 0) {
                        // Finishes each registered activity, including this one, which onResume
                        // adds to app.aList.
                        for (int i = 0; i < app.aList.size(); i++) {
                            ((Activity) app.aList.get(i)).finish();
                        }
                    }
                    break;
                case 1002:
                    Utils.showToast(activity, "提交失败，请重试");
                    break;
                case 1003:
                    Utils.showToast(activity, "提交失败，请选择办理人");
                    break;
                default:
                    break;
            }
        }
    };
    // 节点ID
    private long nextNodeId = -1;
    private String flowNextNode;
    /**
     * An empty string means no transactor is chosen. summit tests for it before calling the
     * service, and reset1 sets it back to empty.
     */
    private String transactorIds = "";// 执行人ID
    /**
     * Replaced on UpdateThread by the service result, which may be null. The spinner listener
     * indexes its list by spinner position. That works because initNextNode adds the names in the
     * same order as the list.
     */
    private PageData pageData = new PageData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow_apply_complete);
        activity = this;
        TopBar topbar = new TopBar(this);
        topbar.bindData();
        this.wService = new WorkFlowService(activity);
        app = (App) getApplicationContext();
        Intent intent = getIntent();
        // A missing extra gives 0, which is then used as is for both getNodeList and summit.
        nodeId = intent.getLongExtra("nodeId", 0L);
        initView();
        initData();
    }

    private void initView() {
        nextNode = (Spinner) findViewById(R.id.workflow_nextnode_spinner);
        select = (TextView) findViewById(R.id.workflow_content_select);
        reset1 = (Button) findViewById(R.id.workflow_reset1);
        attachment = (TextView) findViewById(R.id.workflow_attachment);
        reset2 = (Button) findViewById(R.id.workflow_reset2);
        submit = (Button) findViewById(R.id.btn_submit);
        cancel = (Button) findViewById(R.id.btn_cancel);
        // 下一环节选项
        nextNodeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, nextNodeSpinner);
        nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
        nextNode.setAdapter(nextNodeAdapter);
        nextNode.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                flowNextNode = (String) nextNode.getItemAtPosition(position);
                // Spinner position 2 reads element 2 of pageData's list, the node whose name was
                // added third. Until a selection event arrives, nextNodeId keeps its initial -1.
                nextNodeId = ((WorkflowNode) pageData.getList().get(position)).getNodeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The picker's chosen users come back through Variable.userList, which onResume turns into
        // the displayed name and transactorIds.
        select.setOnClickListener(new UserListener(activity, 1, false, 1));
        reset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select.setText("");
                // Clearing the IDs makes the next submit stop with message 1003 and skip the
                // service call.
                transactorIds = "";
            }
        });
        attachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    flag = 2;
                    FileScanActivity.initFileScan();
                }
                Utils.startActivity(activity, FileScanActivity.class);
            }
        });
        reset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachment.setText("");
                // Clears the shown file name and runs the scan reset directly, whatever the value
                // of flag.
                FileScanActivity.initFileScan();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                summit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a progress dialog and does the work on a new thread, so the service call does not
     * block the UI. With transactorIds empty it posts 1003 without calling the service. Otherwise
     * it passes nodeId, the fixed 0 and "", the selected nextNodeId and transactorIds. Only a
     * result of 1 counts as success, and only then does initReceiveTime run, before 1001 is
     * posted.
     */
    private void summit() {
        Utils.showProgressDialog(activity, "请稍候","正在提交中...");
        new Thread() {
            @Override
            public void run() {
                Log.d("WF", "提交申请：办理人ID：" + transactorIds);
                if ("".equals(transactorIds)) {
                    handler.sendEmptyMessage(1003);
                    Utils.dismissProgressDialog();
                } else {
                    int result = wService.summit(nodeId, 0, "", nextNodeId, transactorIds);
                    Utils.dismissProgressDialog();
                    Log.d("WF", "提交申请：结果：" + result);
                    if (result == 1) {
                        initReceiveTime();
                        handler.sendEmptyMessage(1001);
                    } else {
                        handler.sendEmptyMessage(1002);
                    }
                }
            }
        }.start();
    }

    private void initReceiveTime() {
        // Runs on the submit thread right after a successful submit, and its return value is not
        // used.
        this.wService.getWorkflowNodeInfo(nodeId, "000000");
    }

    private void initData() {
        Utils.showProgressDialog(activity, "请稍候","数据加载中...");
        new UpdateThread().start();
    }

    /**
     * Runs on UpdateThread. Names are collected off the UI thread, then 1000 appends them on the
     * UI thread and makes the adapter redraw. A null result leaves the spinner empty and posts
     * nothing.
     */
    private void initNextNode() {
        Log.d("getNodeList", "nodeId--" + nodeId);
        pageData = wService.getNodeList(nodeId, 1);
        if (pageData != null) {
            System.out.println("pageData.getList().size()---" + pageData.getList().size());
            Log.d("WF", "获取环节列表大小：" + pageData.getList().size());
            ArrayList names = new ArrayList();
            for (int i = 0; i < pageData.getList().size(); i++) {
                WorkflowNode item = (WorkflowNode) pageData.getList().get(i);
                System.out.println("item.getNodeName()--" + item.getNodeName());
                names.add(item.getNodeName());
            }
            handler.sendMessage(handler.obtainMessage(1000, names));
        } else {
            Log.v("错误提示", "wService.getNodeList为空");
        }
    }

    class UpdateThread extends Thread {
        @Override
        public void run() {
            initNextNode();
            // Dismissed whether or not the node list loaded, so a null result leaves an empty
            // spinner with no dialog.
            Utils.dismissProgressDialog();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Variable.userList and Variable.file hand results back from the picker screens. The user
        // list is cleared here; the file stays for WorkFlowService.summit, which uploads it. Only
        // the first user's name is shown, but every selected ID goes into transactorIds.
        if (Variable.userList.size() != 0) {
            User user = (User) Variable.userList.get(0);
            this.select.setText(user.getUserName());
            transactorIds = Utils.listToIdString(Variable.userList);
            Variable.userList.clear();
        }
        // Variable.file is not cleared here, so each resume shows the same file name again until
        // something else resets it.
        if (Variable.file != null) {
            try {
                filePath = Variable.file.getAbsolutePath();
                this.attachment.setText(Variable.file.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Added once so the 1001 handler can finish this screen.
        FlowUtil.addActivity(app.aList, activity);
    }
}
