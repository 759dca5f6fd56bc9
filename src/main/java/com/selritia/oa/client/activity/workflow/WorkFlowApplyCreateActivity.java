/*
 * Starts a new workflow application. It shows the flow name from the intent, loads job entries
 * from getUserInfoList(0) into a spinner in the background, offers three fixed priorities, and on
 * create asks WorkFlowService to create the workflow. The new workflow opens in
 * WorkFlowApplyWriteActivity only if its info reports form type 2. Otherwise a toast says the form
 * can't be created. Job loading posts message 1001, so the job spinner is built on the UI thread.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class WorkFlowApplyCreateActivity extends Activity {

    private Activity activity;
    private App app;

    // 流程项命令的ID
    private String flowId;

    private EditText flowName;

    private EditText flowTitle;

    private Spinner priority;

    private Spinner jobName;

    private Button create;

    private Button reset2;

    private Button reset3;

    private Button cancel;

    private String flowPriority;

    private String userJobName;

    private String[] userJobSpinners;

    /**
     * The spinner position doubles as the priority id sent to createWorkflow: 正常 is 0, 紧急 is 1 and
     * 特急 is 2.
     */
    private String[] userPrioritySpinners = new String[] { "正常", "紧急", "特急" };

    /**
     * Job id of the selected job entry. It stays at the int default 0 if the user list came back
     * null, because then no User backs the placeholder item.
     */
    private int userJobId;

    private WorkFlowService wService;

    private String tag = "错误提示--WorkFlowApplyCreateActivity";
    private FlowItem flowItem;

    private int priorityId;
    private PageData pageData = new PageData();

    /**
     * Created on the UI thread with the activity. getDataThread posts 1001 only after it has
     * assigned userInfoPd, so initJobSpinner reads the finished result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    initJobSpinner();
                    break;
                case 1002:
                    Utils.showToast(activity, "职位不能为空...");
                    break;

                default:
                    break;
            }
        }

    };

    private UserInfoService userInfoService = new UserInfoService(this);
    /**
     * Starts empty and is overwritten by the background fetch. Null means the fetch gave nothing,
     * and the job spinner then falls back to a single empty item.
     */
    private PageData userInfoPd = new PageData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow_apply_create);
        this.activity = this;
        TopBar topbar = new TopBar(this);
        topbar.bindData();
        this.wService = new WorkFlowService(activity);
        app = (App) getApplicationContext();
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        flowName = (EditText) findViewById(R.id.workflow_name);
        flowTitle = (EditText) findViewById(R.id.workflow_title);
        priority = (Spinner) findViewById(R.id.workflow_priority_spinner);
        jobName = (Spinner) findViewById(R.id.workflow_job_spinner);
        create = (Button) findViewById(R.id.btn_create);
        cancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("flowName");
        flowId = intent.getExtras().getString("flowId");
        flowName.setText(name);
        // The flow name is shown read-only. The title starts as the same text but stays editable.
        flowName.setFocusable(false);
        flowTitle.setText(name);
        // 初始化职位列表
        initUserInfoList();
        // 优先级选项
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
                userPrioritySpinners);
        priorityAdapter.setDropDownViewResource(R.layout.dropdownlist);
        priority.setAdapter(priorityAdapter);

        priority.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                flowPriority = (String) priority.getItemAtPosition(position);
                // The position within the three fixed options, 0 to 2, is stored directly as the
                // priority id.
                priorityId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 创建工作表单
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed length is checked, so a title of spaces is rejected. The
                // untrimmed text is what gets sent.
                if (flowTitle.getText().toString().trim().length() > 0) {
                    // Runs directly in the click handler on the UI thread, using
                    // UserInfo.departmentId and whatever userJobId the job spinner last set. If it
                    // returns null, nothing is shown.
                    WorkflowItem item = wService.createWorkflow(Long.parseLong(flowId), UserInfo.departmentId,
                            userJobId, priorityId, flowTitle.getText().toString());
                    if (item != null) {
                        // This local shadows the flowId field. It holds the new workflow's id, not
                        // the id read from the intent.
                        long flowId = item.getWorkflowId();
                        if (canCreate(flowId)) { // 可以创建
                            Intent intent = new Intent(activity, WorkFlowApplyWriteActivity.class);
                            intent.putExtra("nodeId", item.getNodeId());
                            intent.putExtra("workflowId", item.getWorkflowId());
                            startActivity(intent);
                        } else { // 不可以创建
                            Utils.showToast(activity, "不好意思，该表单暂时无法创建");
                        }
                    }
                } else {
                    Utils.showToast(activity, "标题不能为空");
                }
            }
        });
        // 取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the new workflow's info with the fixed arguments 1 and 8. It returns true only for a
     * non-null result whose form type is 2, so a null result also blocks opening the form.
     */
    private boolean canCreate(long flowId) {
        boolean result = false;
        flowItem = wService.getWorkflowInfo(1, flowId , 8);
        if (flowItem != null && flowItem.getFormType() == 2) {
            result = true;
        }
        return result;
    }

    /**
     * 获取职位列表
     */
    private void initUserInfoList() {
        Utils.showProgressDialog(activity, "请稍候","数据加载中...");
        new getDataThread().start();
    }

    private void initJobSpinner() {
        if (this.userInfoPd != null) {
            // One entry per user in list order, so the selection listener can use the spinner
            // position as an index into userInfoPd's list.
            userJobSpinners = new String[userInfoPd.getList().size()];
            for (int i = 0; i < this.userInfoPd.getList().size(); i++) {
                User user = (User) this.userInfoPd.getList().get(i);
                userJobSpinners[i] = user.getJobName();
            }
        } else {
            userJobSpinners = new String[] { "" };
        }
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, userJobSpinners);
        positionAdapter.setDropDownViewResource(R.layout.dropdownlist);
        jobName.setAdapter(positionAdapter);
        jobName.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                userJobName = (String) jobName.getItemAtPosition(position);
                // 职位列表为空时只有占位项
                if (userInfoPd != null) {
                    userJobId = ((User) userInfoPd.getList().get(position)).getJobId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    class getDataThread extends Thread {
        @Override
        public void run() {
            // Runs off the UI thread. The field it assigns is read by initJobSpinner after message
            // 1001 is handled.
            userInfoPd = userInfoService.getUserInfoList(0);
            mHandler.sendEmptyMessage(1001);
            Utils.dismissProgressDialog();
        }

    }

    /**
     * No zero padding is applied: hour 9 and minute 5 come out as "9:5". The month is shifted up
     * from Calendar's 0-based value.
     */
    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH 从0开始
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return year + "-" + month + "-" + day + " " + hour + ":" + minute;
    }

    private List<HashMap> stringToList(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<HashMap>>() {
        }.getType();
        // With raw HashMap as the element type, Gson fills values using its default mapping, so
        // JSON numbers arrive as Double.
        List<HashMap> list = gson.fromJson(json, type);
        return list;
    }

    @Override
    protected void onResume() {
        // Registers this screen in app.aList on every resume so that the completion screen's
        // success handler can finish it along with the others.
        FlowUtil.addActivity(app.aList, activity);
        super.onResume();
    }
}
