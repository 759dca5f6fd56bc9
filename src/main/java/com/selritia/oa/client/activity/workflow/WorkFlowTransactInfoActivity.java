/*
 * Shows one workflow item's form and, for items opened from the pending list, lets the user act on
 * it. The form HTML, its field values, attachments, next nodes and candidate transactors all come
 * from WorkFlowService and UserService on worker threads. Results reach the views as numbered
 * messages to the handler, which runs on the UI thread. The work runs in a set order: onCreate
 * builds the views and then starts UpdateThread to load the form; opening the sliding drawer loads
 * opinions, next nodes and transactors; a submit button starts updataThread, whose message 20
 * closes the screen. Shared fields (nodeId, the transactor lists mirrored into Global, threadFlag,
 * isHide) carry choices between these threads and the submit step.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowNode;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields here are written by worker threads and read by UI callbacks, so the order in which
 * messages reach the handler decides what the views show.
 */
public class WorkFlowTransactInfoActivity extends Activity {
    /**
     * Read from the "flowId" extra, defaulting to 0, and passed to every service call about this
     * item.
     */
    private long flowId;
    private String title;
    /**
     * Read from the "type" extra; compared with TypeFromPending to decide whether the drawer and
     * the pending-only loading steps are used, and also passed to getWorkflowDetail and
     * getWorkflowInfo.
     */
    private int type;

    /**
     * Besides marking the pending case, this value is passed as the first argument of
     * workflowDelete.
     */
    private final int TypeFromPending = 2;
    private final int TypeFromSearch = 1;

    private Activity activity;
    private App app;
    private WorkFlowService wService;
    private UserService userService;
    private WorkflowNode wNode;
    private String flowAction;
    /**
     * Shared by getCurrentNodeId and initTransactorData, so it holds whichever node was fetched
     * last.
     */
    private WorkflowNode workflowNode;
    /**
     * Starts as the HTML template and becomes the merged page after initFormContentData; the
     * form-detail button passes its value at click time.
     */
    private String content;

    private int TransactorID;
    private String TransactorName;
    private LinearLayout lay;
    private ArrayAdapter nextnodeAdapter;

    ArrayList<Map> list = new ArrayList<Map>();
    private ArrayList<Map<String, String>> attachmentList = new ArrayList<Map<String, String>>();

    private TextView flowTitle;
    private LinearLayout flowContent;
    private SlidingDrawer slidingDrawer;
    private Spinner flowAction_spinner;
    private Button transact_btn;

    private ArrayList<Map<String, String>> nextNodeData = new ArrayList<Map<String, String>>();

    private LinearLayout transact_content;
    private View v_first;
    private LinearLayout linearLayout_nextnode;
    private TextView nextNode_textView;
    private Button nextNode_btn;
    private Button btn_ok_first;
    private TextView requestFlag_1;
    private LinearLayout linearLayout_transactor;
    private TextView transactor_textView;
    private RelativeLayout relativeLayout;
    private Spinner transactor_spinner;
    /**
     * Set from the transactor spinner or from the first transactor loaded; an empty name together
     * with an empty transactor_textView blocks the first submit button.
     */
    private String defaultTransactorName = "";
    /**
     * At submit a non-zero value here is sent instead of transactorId.
     */
    private int defaultTransactorId = 0;
    /**
     * Set in onResume from the first user in Variable.userList; sent only when defaultTransactorId
     * is 0.
     */
    private int transactorId; //自选办理人ID
    private TextView requestFlag_2;
    private TextView attachment;
    private Button btn_ok_second;
    private TextView lookattachment;

    private View v_second;
    private EditText flowExplain;


    private ArrayAdapter transactAdapter;

    /**
     * The selected position becomes threadFlag: 0 submits through summit and shows v_first, 1 to 4
     * show v_second and call workflowReturn, workflowReturnToApplyUser, workflowCancel and
     * workflowDelete respectively.
     */
    private String[] flowActionData = {"正常办理", "退回上一级", "退回申请人", "作废", "删除"};
    private ArrayAdapter flowActionAdapter;

    private Spinner transactOpinion_spinner;
    /**
     * The opinion adapter wraps this list directly, so it is filled on a worker thread and shown
     * after message 10.
     */
    private ArrayList transactOpinionData = new ArrayList();
    private ArrayAdapter transactOpinionAdapter;
    private EditText transactOpinion_edit;

    private WebView webView;
    private String webViewData;
    /**
     * Starts at 1; the first attachment click resets FileScanActivity's state and sets 2, so later
     * clicks keep the file already picked.
     */
    private int flag = 1;
    private String attachmentPath;

    /**
     * Stays 0 until the action spinner reports a selection, so the default action is a normal
     * submit.
     */
    private int threadFlag; //基于Spinner更改

    //流程中心节点
    private String nodeName;
    /**
     * Read from the "nodeId" extra; getCurrentNodeId uses it to decide which controls to hide or
     * lock.
     */
    private long CurrentNodeId;
    private String nextNode;


    /**
     * Created on the main thread, so handleMessage runs there; worker threads send only message
     * codes and this switch does the view work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after initTransactOpinionData refills the list behind the opinion spinner.
                case 10:
                    transactOpinionAdapter.notifyDataSetChanged();
                    break;
                // Sent after the next-node button reloads nextNodeData: opens the chooser dialog
                // and shows the last node loaded, which item still holds.
                case 1001:
                    initNextNodeView();
                    if (item != null) {
                        nextNode_textView.setText(item.getNodeName());
                    }
                    break;
                // Sent after a choice in the chooser dialog; shows the chosen nodeName.
                case 1002:
                    if (item != null) {
                        nextNode_textView.setText(nodeName);
                    }
                    break;
                // Sent at the end of every submit path, whatever the service returned.
                case 20:
                    Utils.dismissProgressDialog();
                    WorkFlowTransactInfoActivity.this.finish();
                    break;
                // Sent when the current node's nature is 4; with isHide true the transactor check
                // is skipped at submit, summit gets node 0 and an empty transactor, and
                // initFirstData loads neither nodes nor transactors.
                case 3000:
                    linearLayout_transactor.setVisibility(View.GONE);
                    linearLayout_nextnode.setVisibility(View.GONE);
                    isHide = true;
                    break;
                // Sent when the current node's sign is 200 or 201: the next node cannot be picked
                // again and its required-field marker is hidden.
                case 3001:  //设置控件不可点击
                    nextNode_btn.setClickable(false);
                    requestFlag_1.setVisibility(View.INVISIBLE);
                    break;
                // For transaction methods 43, 20 and 0 the spinner row is swapped for the text
                // view that onResume fills with a user picked in UserSelectActivity.
                case 3004:
                    if (transactorMethod == 43 || transactorMethod == 20 || transactorMethod == 0) {
                        relativeLayout.setVisibility(View.GONE);
                        transactor_textView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    webView.reload();
                    break;
                // Sent by initWebViewData when the item has at least one attachment.
                case 5100:
                    lookattachment.setVisibility(View.VISIBLE);
                    break;
                // Sent after initFirstData loads the next nodes; shows the last node of the list
                // as the default.
                case 1000:
                    if (item != null) {
                        nextNode_textView.setText(item.getNodeName());
                    }
                    break;
                // The adapter reads Global.transactNames, which SaveDataToApp has just refilled,
                // so it must be told to redraw; then the first entry is selected.
                case 2000:
                    transactAdapter.notifyDataSetChanged();
                    transactor_spinner.setSelection(0);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow_transact_info);
        activity = this;
        wService = new WorkFlowService(activity);
        userService = new UserService(activity);
        // Captured once at creation in the "year-month-day hour:minute" form of getCurrentTime.
        receiverTime = getCurrentTime();

        app = (App) getApplication();
        Intent intent = getIntent();
        flowId = intent.getLongExtra("flowId", 0);
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");

        CurrentNodeId = intent.getLongExtra("nodeId", 0);
        formType = intent.getExtras().getString("formType");

        // initView must run first: the load thread reaches webView and lookattachment, which
        // initView creates.
        initView();
        initData();
    }

    private void initView() {
        flowTitle = (TextView)findViewById(R.id.workflow_title);
        flowContent = (LinearLayout)findViewById(R.id.flow_content);

        slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
        flowAction_spinner = (Spinner)findViewById(R.id.flow_action);

        // Only items opened from the pending list make the drawer visible here.
        if(type == TypeFromPending) {
            slidingDrawer.setVisibility(View.VISIBLE);
        }

        flowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        flowTitle.setText(title);
        transact_content = (LinearLayout)findViewById(R.id.transact_content);

        //初始化webview
        initWebView();
        //初始化第一个显示内容
        initFirstView();
        //初始化第二个显示内容
        initSecondView();
        lookattachment = (TextView)findViewById(R.id.workflow_transact_process_item_lookattachment);
        // The item's attachment list is sent to WorkFlowTransactAttachmentActivity as one JSON
        // string under "attachment"; flowItem is set by the load thread.
        lookattachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WorkFlowTransactAttachmentActivity.class);
                String attachment = listToString(flowItem.getAttachments());
                intent.putExtra("attachment", attachment);
                startActivity(intent);
            }
        });
        ImageView imageView  = (ImageView) findViewById(R.id.img_form_detail);

        // Alpha runs from 0 to 255, so 125 draws the button background about half transparent.
        imageView.getBackground().setAlpha(125);
        imgeViwe = (ImageView)findViewById(R.id.img_form_detail);

        // Hands the merged HTML to the detail screen; before loading finishes this is the empty
        // string or the raw template.
        imgeViwe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,WorkFlowTransactFormDetailActivity.class);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });
        //抽屉打开时进行的操作
        slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                //初始化Spinner
                initSlidingDrawerView();
                //初始化Spinner数据
                initSlidingDrawerData();
            }
        });
    }

    private void initSlidingDrawerView() {
        //Spinner适配器
        flowActionAdapter = new ArrayAdapter(activity,R.layout.spinner, flowActionData);
        flowActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
        flowAction_spinner.setAdapter(flowActionAdapter);
        // A selection records the action text and its position, then swaps the panel below to
        // match.
        flowAction_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                flowAction = (String)flowAction_spinner.getItemAtPosition(arg2);
                threadFlag = arg2;
                setView(arg2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    /**
     * Shows v_first for a normal submit (num 0) and v_second, which holds only the explanation
     * field and its button, for every other action.
     */
    private void setView(int num) {
        transact_content.removeAllViews();
        if(num == 0)
            transact_content.addView(v_first);
        else
            transact_content.addView(v_second);
    }

    private void initFirstView() {
        // v_first is inflated once here and re-added by setView, so its widgets and their values
        // survive switching actions.
        transact_content.removeAllViews();
        //第一个处理内容
        v_first=(LayoutInflater.from(activity)).inflate(R.layout.workflow_transact_info_first, null);
        //意见Spinner
        transactOpinion_spinner = (Spinner)v_first.findViewById(R.id.flow_transact_opinion_spinner);
        transactOpinionAdapter = new ArrayAdapter(activity,R.layout.spinner, transactOpinionData);
        transactOpinionAdapter.setDropDownViewResource(R.layout.dropdownlist);
        transactOpinion_spinner.setAdapter(transactOpinionAdapter);
        transactOpinion_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // Holds the chosen phrase; updataThread appends the typed text to it.
                transactOpinion = (String)transactOpinion_spinner.getItemAtPosition(arg2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        transactOpinion_edit = (EditText)v_first.findViewById(R.id.flow_transact_opinion_edit);

        linearLayout_nextnode = (LinearLayout)v_first.findViewById(R.id.linearLayout_nextnode);
        nextNode_textView = (TextView)v_first.findViewById(R.id.flow_nextnode_textView);
        nextNode_textView.setGravity(Gravity.CENTER);
        nextNode_btn = (Button)v_first.findViewById(R.id.flow_nextnode_btn);
        nextNode_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The drawer load calls getNodeList with the initial value 1; a click on this
                // button uses 0 before fetching the list again.
                singleNode = 0;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        initNextNodeData();
                        handler.sendEmptyMessage(1001);
                    }
                }).start();

            }
        });

        requestFlag_1 = (TextView)v_first.findViewById(R.id.requestFlag_1);

        linearLayout_transactor = (LinearLayout)v_first.findViewById(R.id.linearLayout_transactor);
        transactor_textView = (TextView)v_first.findViewById(R.id.flow_transactor_textView);
        relativeLayout = (RelativeLayout)v_first.findViewById(R.id.flow_transactor_flag);
        transactor_spinner = (Spinner)v_first.findViewById(R.id.flow_transactor_spinner);

        // Backed by the static Global.transactNames list, so refills done by SaveDataToApp appear
        // after notifyDataSetChanged.
        transactAdapter = new ArrayAdapter(activity,R.layout.spinner, Global.transactNames);
        transactAdapter.setDropDownViewResource(R.layout.dropdownlist);
        transactor_spinner.setAdapter(transactAdapter);
        transactor_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                defaultTransactorName = (String)transactor_spinner.getItemAtPosition(arg2);
                // Global.transactIds is index-aligned with Global.transactNames; the element is
                // turned into text first so it parses whatever its runtime type.
                defaultTransactorId = Integer.parseInt("" + Global.transactIds.get(arg2));
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        transact_btn = (Button)v_first.findViewById(R.id.flow_transactor_btn);
        // The picked user comes back through Variable.userList, which onResume reads.
        transact_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("flag", 1);
                intent.putExtra("isNeedPhone", false);
                intent.putExtra("option", 1);
                intent.setClass(activity, UserSelectActivity.class);
                activity.startActivity(intent);
            }
        });

        requestFlag_2 = (TextView)v_first.findViewById(R.id.requestFlag_2);

        attachment = (TextView)v_first.findViewById(R.id.flow_attachment);
        attachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the file picker only on the first click, so a file chosen earlier is kept
                // on later clicks.
                if(flag == 1) {
                    flag = 2;
                    FileScanActivity.initFileScan();
                }
                Utils.startActivity(activity, FileScanActivity.class);
            }
        });
        btn_ok_first = (Button)v_first.findViewById(R.id.flow_content_ok_first);
        btn_ok_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the transactor row is visible a transactor is needed, either from the
                // spinner or picked by hand; when it is hidden the submit goes ahead directly.
                if (!isHide) {
                    if (("".equals(defaultTransactorName)) && "".equals(transactor_textView.getText().toString())) {
                        Utils.showToast(activity, "办理人不能为空");
                    } else {
                        submitThread(threadFlag);
                    }
                } else {
                    submitThread(threadFlag);
                }
            }
        });
    }

    /**
     * Builds parallel name and id arrays from nextNodeData; item 0 is pre-checked, but only a
     * click sets nodeName and nodeId.
     */
    private void initNextNodeView() {
        int size = nextNodeData.size();
        final String[] names = new String[size];
        final String[] ids = new String[size];
        for (int i = 0; i < nextNodeData.size(); i++) {
            names[i] = nextNodeData.get(i).get("nodeName");
            ids[i] = nextNodeData.get(i).get("nodeId");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                nodeName = names[which];
                // Node ids were stored as text in nextNodeData and are parsed back to long here.
                nodeId = Long.parseLong(ids[which]);
                dialog.dismiss();
                handler.sendEmptyMessage(1002);
                // 换了下一环节, 重新取其办理人
                new Thread() {
                    public void run() {
                        initTransactorData();
                        handler.sendEmptyMessage(2000);
                    }
                }.start();
            }
        });
        builder.create().show();
    }

    private void initSlidingDrawerData() {
        //新建线程来完成操作
        new Thread(new ContentThread()).start();
    }

    /**
     * Passed to new Thread as a Runnable, so its own thread object is never started.
     */
    class ContentThread extends Thread {
        @Override
        public void run() {
            //初始化第一内容布局
            initFirstData();
        }
    }

    /**
     * Runs once from initData: the receive-time request (pending items only), then the form
     * content, then the current-node check, and finally closes the loading dialog.
     */
    class UpdateThread extends Thread {

        @Override
        public void run() {
            //请求签收时间
            if(type == TypeFromPending) {
                initReceiveTime();
            }
            //初始化表单详情
            initFormContentData();
            //获取workflowNode
           getCurrentNodeId();
            Utils.dismissProgressDialog();
        }
    }

    //提交与取消 线程
    class updataThread extends Thread {

        int threadFlag;
        public updataThread(int threadFlag) {
            this.threadFlag = threadFlag;
        }
        @Override
        public void run() {
            if(threadFlag == 0) {
                // 意见: 选中的常用语, 再加上填写的内容
                String transactOpinion = WorkFlowTransactInfoActivity.this.transactOpinion;
                if (transactOpinion_edit.getText().toString().trim().length() > 0) {
                    transactOpinion = transactOpinion + " " + transactOpinion_edit.getText().toString().trim();
                }
                System.out.println("环节id--" + flowId);
                System.out.println("下一节点Id---" + nodeId);
                System.out.println("自选办理人id---" + transactorId);
                System.out.println("默认办理人id---" + defaultTransactorId);
                // The id chosen on the spinner or loaded by default wins over a user picked by
                // hand whenever it is non-zero.
                if (!isHide) {
                    if (defaultTransactorId != 0) {
                        wService.summit(flowId, threadFlag, transactOpinion,
                                nodeId, defaultTransactorId + "");
                    } else {
                        wService.summit(flowId, threadFlag, transactOpinion,
                                nodeId, transactorId + "");
                    }
                } else {
                    // A hidden transactor section submits with node 0 and an empty transactor id.
                    wService.summit(flowId, threadFlag, transactOpinion, 0, "");
                }

            }else if(threadFlag == 1) {
                // The return, cancel and delete actions send only the text from the explanation
                // field of v_second.
                wService.workflowReturn(flowId, flowExplain.getText().toString());
            }else if(threadFlag == 2) {
                wService.workflowReturnToApplyUser(flowId, flowExplain.getText().toString());
            }else if(threadFlag == 3) {
                wService.workflowCancel(flowId, flowExplain.getText().toString());
            }else if(threadFlag == 4) {
                wService.workflowDelete(TypeFromPending, flowId);
            }
            // Sent after any branch, including an unknown flag, so the progress dialog closes and
            // the screen finishes.
            handler.sendEmptyMessage(20);
        }
    }

    private void submitThread(int threadFlag) {
        // The dialog stays up until message 20 closes it.
        Utils.showProgressDialog(activity, "请稍候", "数据提交中...");
        //提交线程
        new updataThread(threadFlag).start();
    }

    private void initData() {
        Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
        //加载表单及其他
        new UpdateThread().start();
    }



    private void initReceiveTime() {
        // Runs on UpdateThread only for items opened from the pending list.
        wService.getWorkflowNodeInfo(flowId, "000000");
    }

    private void getTransactMethod() {
        // Stores the node's transaction method in tMethod only when the service returns a node.
        wNode = wService.getNodeInfo(nodeId, transactorFlag);
        if (wNode != null) {
            tMethod = wNode.getTransactionMethod();
        }
    }




    //初始化表单详情数据
    private String formType = "";
    /**
     * Loads the HTML template (null becomes ""), fetches key/value pairs and replaces each "{key}"
     * with its value; e.g. key "days", value "3" turns "{days} 天" into "3 天". The page is loaded
     * only when the detail call returns data.
     */
    private void initFormContentData() {
        content = initWebViewData();
        if (content == null) {
            content = "";
        }
        //显示动态数据
        pageData = wService.getWorkflowDetail(type, flowId);
        if (pageData != null) {
            System.out.println("----------------------" + pageData.getList().size());
            for (int i = 0; i < pageData.getList().size(); i++) {
                Map<String, Object> item = (Map<String, Object>) pageData.getList().get(i);
                String key = item.get("key").toString();
                String value = item.get("value").toString();
                System.out.println("key--" + key + "  value--" + value);
                content = content.replace("{" + key + "}", value);
            }
            // 在界面线程中加载: WebView 只能在界面线程调用
            runOnUiThread(new Runnable() {
                // WebView may be called only on the UI thread, hence the hop from this worker
                // thread.
                public void run() {
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", "");
                }
            });
            Log.d("WF", "内容替换后：" + content);
        }
    }


    private void initWebView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.webview, null);
        webView = (WebView)v.findViewById(R.id.wevView_content);
        webView.setBackgroundColor(0); // 首先将其背景改为透明
        webView.setInitialScale(100);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);// 支持缩放（前提是使用内置缩放机制）
        webSettings.setDefaultZoom(ZoomDensity.FAR);// 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true);// 设置缩放控制
        webSettings.setTextSize(TextSize.NORMAL);
        //有缓存时优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Returning false lets the WebView load followed links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        flowContent.addView(v);
    }

    private FlowItem flowItem;
    private String receiverTime;
    private String transactOpinion;
    private ImageView imgeViwe;

    /**
     * Also sets flowItem, which the attachment link reads, and posts 5100 when there is an
     * attachment; returns null when the service returns no item.
     */
    private String initWebViewData() {
        flowItem = wService.getWorkflowInfo(type, flowId, 15);
        String content;
        if (flowItem != null) {
            content = flowItem.getContent();
            if (flowItem.getAttachments().size() > 0) {
                handler.sendEmptyMessage(5100);
            }
        } else {
            Log.v("错误提示", "getWorkflowInfo()为空");
            content = null;
        }
        return content;
    }

    private void initTransactOpinionData() {
        // Cleared first because every drawer opening calls this again; without it the phrases
        // would be added twice.
        transactOpinionData.clear();
        transactOpinionData.add("同意");
        transactOpinionData.add("不同意");
        transactOpinionData.add("已阅");
        transactOpinionData.add("本部门处理");
        transactOpinionData.add("非本部门处理");
        transactOpinionData.add("故障已排除");
        transactOpinionData.add("故障未恢复");
    }


    /**
     * Pending items only: node nature 4 hides the next-node and transactor rows, otherwise sign
     * 200 or 201 locks the next-node button.
     */
    private void getCurrentNodeId() {
        //获取当前节点的性质用作并进行相应的显示操作
        //只有从待办跳转而来的才会有退回上一环节和退回申请人
        if (type == TypeFromPending) {
            workflowNode = wService.getNodeInfo(CurrentNodeId, nodeFlag);
            if (workflowNode != null) {
                if (workflowNode.getNodeNature() == 4) {
                    handler.sendEmptyMessage(3000);
                } else {
                    int nodeSign = workflowNode.getNodeSign();
                    if (nodeSign == 201 || nodeSign == 200) {
                        handler.sendEmptyMessage(3001);
                    }
                }
            }
        }
    }

    //初始化下一环节数据
    private void initNextNodeData() {
        // Cleared so repeated loads replace the list rather than append to it.
        nextNodeData.clear();
        Log.d("getNodeList", "nodeId--" + flowId );
        pageData = wService.getNodeList(flowId,singleNode);

        if (pageData != null) {
            Log.d("WF", "获取环节列表大小：" + pageData.getList().size());
            for (int i = 0; i < pageData.getList().size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                // item and nodeId end as the last entry; with nodes A, B and C the default next
                // node is C, which messages 1000 and 1001 then show.
                item = (WorkflowNode)pageData.getList().get(i);
                map.put("nodeName", item.getNodeName());
                map.put("nodeId", item.getNodeId() +"");
                nextNodeData.add(map);
                nodeId = item.getNodeId();
            }
        }
    }

    /**
     * Rebuilds the transactor lists for the current nodeId; how entries are found depends on the
     * node's transaction method.
     */
    private void initTransactorData() {
        System.out.println("下一节点标示nodeId--" + nodeId);
        transactNames.clear();
        transactIds.clear();
        //获取办理人员控件参数
        workflowNode = wService.getNodeInfo(nodeId, transactorFlag);
        if (workflowNode != null) {
            List<Map<String, Object>> nodeList = workflowNode.getTransactorList();
            transactorMethod = workflowNode.getTransactionMethod();
            //设置控件参数
            handler.sendEmptyMessage(3004);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.size(); i++) {
                    // A fresh list per entry, so getNameFromId searches for one entry at a time.
                    ArrayList<Map<String, Object>> depIds = new ArrayList<Map<String, Object>>();
                    // Method 10 gives names and ids directly; 410 treats each id as a job id
                    // searched with flag 4; 11 splits the id and searches with flag 6; any other
                    // method adds nothing.
                    if (transactorMethod == 10) {
                        String objectName = (String) nodeList.get(i).get("name");
                        int objectId = Integer.parseInt("" + nodeList.get(i).get("id"));

                        transactNames.add(objectName);
                        transactIds.add(objectId);

                        SaveDataToApp();

                        System.out.println("名称--" + objectName + "   ID--" + objectId);
                    } else if (transactorMethod == 410) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("jobId", nodeList.get(i).get("id"));
                        depIds.add(map);
                        getNameFromId(depIds, 4);
                    } else if (transactorMethod == 11) {
                        // id 形如 "部门ID_岗位ID"
                        String idString = nodeList.get(i).get("id").toString();
                        // An id without "_" is skipped; "12_7" becomes depId 12 and jobId 7.
                        if (idString.contains("_")) {
                            String[] ids = idString.split("_");
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("jobId", ids[1]);
                            map.put("depId", ids[0]);
                            depIds.add(map);
                            getNameFromId(depIds, 6);
                        }
                    }
                }
                // The first transactor becomes the default; when none are found the defaults keep
                // their earlier values.
                if (transactIds.size() > 0) {
                    defaultTransactorName = (String) transactNames.get(0);
                    defaultTransactorId = (Integer) transactIds.get(0);
                }
            }
        }
    }


    /**
     * Set only by message 3000 on the UI thread; read by the submit button, updataThread and
     * initFirstData.
     */
    private boolean isHide = false;
    private int nodeFlag = 8;
    private int transactorFlag = 180;

    /**
     * Shared by initFormContentData and initNextNodeData; each call replaces it.
     */
    private PageData pageData = new PageData();
    /**
     * The next node: set to the last entry by initNextNodeData or by the chooser dialog, and read
     * by initTransactorData and at submit.
     */
    private long nodeId = 0;
    private int singleNode = 1;
    /**
     * Stays null until a node list is loaded; the handler shows node names only when it is set.
     */
    private WorkflowNode item = null;

    //办理人
    private ArrayList transactNames = new ArrayList();
    private ArrayList transactIds = new ArrayList();
    private int tMethod;
    private int transactorMethod;

    /**
     * Calls searchUserList once per criteria map, gathers every page into pd, then appends each
     * user's name and id and mirrors the lists into Global.
     */
    private void getNameFromId(List<Map<String, Object>> depIds, int flag) {
        PageData pd = new PageData();
        for (int i = 0; i < depIds.size(); i++) {
            Map<String, Object> map = depIds.get(i);
            pd.addPageData(userService.searchUserList(20, 1, 3, flag, map));
        }
        int size = pd.getList().size();
        for (int j = 0; j < size; j++) {
            String objectName = (String) ((Map) pd.getList().get(j)).get("userName");
            // The id is turned into text before parsing, so it parses whatever its runtime type.
            int objectId = Integer.parseInt("" + ((Map) pd.getList().get(j)).get("userId"));

            transactNames.add(objectName);
            transactIds.add(objectId);
            System.out.println("名称--" + objectName + "||||||   ID--" + objectId);
        }

        SaveDataToApp();
    }

    /**
     * Replaces the Global lists with every entry collected so far, so Global.transactNames and
     * Global.transactIds stay in step.
     */
    private void SaveDataToApp() {
        Global.transactNames.clear();
        Global.transactIds.clear();
        // Loops over transactNames alone, relying on transactIds having the same size because the
        // two lists are always appended in pairs.
        for (int i = 0; i < transactNames.size(); i++) {
            Global.transactNames.add(transactNames.get(i));
            Global.transactIds.add(transactIds.get(i));
        }
        System.out.println("获得数据后Global.transactNames.size()---" + Global.transactNames.size());

    }



    /**
     * The TypeToken supplies the generic list-of-maps type so Gson writes the list as a JSON array
     * of objects.
     */
    private String listToString(List<Map<String, Object>> outputList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        return gson.toJson(outputList, listType);
    }

    /**
     * Builds a vertical layout with one inflated row per map, showing "key:" and its value.
     */
    private View drawFormContent(List<Map> list) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.workflow_transact_info_formitem, null);
            Map map = (Map) list.get(i);
            ((TextView) view.findViewById(R.id.key)).setText(map.get("key")
                    .toString() + ":");
            ((TextView) view.findViewById(R.id.value)).setText(map.get("value")
                    .toString());
            linearLayout.addView(view);
        }
        return linearLayout;
    }

    //当前时间，格式为 年-月-日 时:分
    public String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour + ":" + minute;
    }

    private void initSecondView() {
        // v_second is inflated once and kept; setView later adds it to transact_content.
        if (transact_content.getChildCount() > 0) {
            transact_content.removeAllViews();
        }
        //第二种操作布局的加载
        v_second=(LayoutInflater.from(activity)).inflate(R.layout.workflow_transact_info_second, null);
        flowExplain = (EditText)v_second.findViewById(R.id.flow_explain);
        btn_ok_second = (Button)v_second.findViewById(R.id.flow_content_ok_second);
        btn_ok_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This panel is shown only for actions 1 to 4, so threadFlag is one of those here.
                submitThread(threadFlag);
            }
        });
    }

    /**
     * Runs again after UserSelectActivity or FileScanActivity closes: a picked user replaces the
     * spinner with the text view, otherwise loaded transactors bring the spinner back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Variable.userList.size() != 0) {
            User user = (User) Variable.userList.get(0);
            transactorName = user.getUserName();
            transactorId = user.getUserId();
            transactor_textView.setText(transactorName);
            relativeLayout.setVisibility(View.GONE);
            transactor_textView.setVisibility(View.VISIBLE);
        } else if (Global.transactNames.size() > 0) {
            transactor_textView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(2000);
        }
        // A file chosen in FileScanActivity is recorded by path and its name shown on the
        // attachment label.
        if (Variable.file != null) {
            attachmentPath = Variable.file.getAbsolutePath();
            attachment.setText(Variable.file.getName());
        }
        if (transactOpinionData.size() > 0) {
            // Resets the opinion spinner to its first phrase on every resume once the phrases are
            // loaded.
            transactOpinion_spinner.setSelection(0);
        }
    }
    private String transactorName;

    @Override
    protected void onDestroy() {
        // Clears the shared static user and file selections so the next screen starts without this
        // one's choices.
        UserSelectActivity.initUser();
        FileScanActivity.initFileScan();
        Variable.userList.clear();
        super.onDestroy();
    }

    //初始化第一内容布局
    public void initFirstData() {
        initTransactOpinionData();
        handler.sendEmptyMessage(10);
        if (!isHide) {  //若是底边不隐藏
            if (type ==TypeFromPending) {
                //初始化下一环节数据
                initNextNodeData();
                handler.sendEmptyMessage(1000);
                System.out.println("TypeFromPending--" + type);
                //初始化下一环节办理人
                initTransactorData();
                handler.sendEmptyMessage(2000);
            }
        }
    }
}
