package com.selritia.oa.client.activity.userworkflow;

import com.selritia.oa.client.activity.workflow.WorkFlowTransactFormDetailActivity;

/**
 * 全屏查看工作流程的表单内容(extra "content"), 与办公流程共用同一界面
 */
public class UserWorkFlowTransactFormDetailActivity extends WorkFlowTransactFormDetailActivity {
}
