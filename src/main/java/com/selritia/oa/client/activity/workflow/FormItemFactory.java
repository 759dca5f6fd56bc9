/*
 * Builds a workflow form screen. The constructor inflates a base layout with submit and delete
 * buttons, then checks that each item's number equals its position. Only a form that passes gets a
 * new string array in the App object, sized to the item count, and one element view per item added
 * in list order. On submit, the non-empty array slots are read back by item index and turned into
 * key/value maps. A background thread sends them through WorkFlowService and reports the outcome
 * to the caller's Handler as message 100, 120 or 121.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.Form;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.datamodel.workflow.element.FormItemBase;
import com.selritia.oa.client.datamodel.workflow.element.FormItemDateTime;
import com.selritia.oa.client.datamodel.workflow.element.FormItemSelectButton;
import com.selritia.oa.client.datamodel.workflow.element.FormItemSelectList;
import com.selritia.oa.client.datamodel.workflow.element.FormItemSysSelectList;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxDigital;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxDomainname;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxEmail;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxFloatingpoint;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxInterger;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxSimple;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxURL;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextBoxWord;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTextField;
import com.selritia.oa.client.datamodel.workflow.element.FormItemTime;
import com.selritia.oa.client.datamodel.workflow.element.FormItemUpLoad;
import com.selritia.oa.client.db.workflow.WorkFlowControler;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FormItem元素工厂
 */
public class FormItemFactory {

    /**
     * The form passed in; its items are also kept in list.
     */
    private Form form;
    private Context context;
    /**
     * Reused for every item in initData; it holds the element created for the current displayType.
     */
    private FormItemBase formItemBase;
    /**
     * Set to an error message when checkFormOutofbounds rejects the form.
     */
    private String title;
    private View view;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    /**
     * Key/value maps rebuilt on each submit click, one per non-empty slot of dataCollect; each
     * updataThread keeps the list as it stands when the thread object is created.
     */
    private ArrayList<Map<String, Object>> outputList = new ArrayList();
    private List<FormItem> list;
    private PageData pageData = new PageData();
    /**
     * Submit gate: 0 lets the click send, and 1 means some slot held "null_error".
     */
    private int flag = 0;
    private Handler handler;
    private long id;
    private WorkFlowService wService;
    private WorkFlowControler workFlowControler;
    /**
     * Same array as app.dataCollect, with one slot per form item indexed by the item's position;
     * it stays null when the form check fails.
     */
    private String[] dataCollect;

    /** 有参数构造方法 */
    FormItemFactory(Context context, Form form, Handler handler, long id, WorkFlowService wService) {
        this.context = context;
        this.form = form;
        this.list = form.getItems();
        this.wService = wService;
        this.id = id;
        this.handler = handler;
        // initLayout runs before the check, so the buttons and the scroll view exist even for a
        // rejected form.
        initLayout();
        // Only a form whose items are numbered 0, 1, 2 … in order gets a data array and element
        // views; a rejected form leaves dataCollect null and linearLayout empty.
        if (checkFormOutofbounds(form)) {
            App app = (App) context.getApplicationContext();
            // A fresh array per factory replaces the one the App held before, so slot i belongs to
            // item i of this form.
            app.dataCollect = new String[list.size()];
            dataCollect = app.dataCollect;
            workFlowControler = new WorkFlowControler(context);
            initData(); // 初始化数据
        }
    }

    /** 仅初始化数据库控制器的构造方法 */
    FormItemFactory(Context context) {
        // Only context and the database controller are set; list, view and the layout fields keep
        // their defaults.
        this.context = context;
        workFlowControler = new WorkFlowControler(context);
    }

    /* ************************** 方法区 *********************** */

    /** 检查Form出界 */
    public Boolean checkFormOutofbounds(Form form) {
        // Reads the items from the form argument, so the check does not depend on the list field.
        List<FormItem> list = form.getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Example: numbers 0, 1, 2 pass, while numbers 0, 2, 3 fail at index 1, which
                // clears the list, sets title and returns false.
                if (list.get(i).getNumber() == i) {
                    continue;
                } else {
                    Log.v("错误提示--FormItemFactory", "表单数据出错");
                    list.clear();
                    title = "数据格式错误,请重传...";
                    return false;
                }
            }
        } else {
            Log.v("错误提示--FormItemFactory", "表单数据为空");
            title = "表单数据为空,请重传...";
            return false;
        }
        return true;
    }

    /** FormItem元素工厂入口 */
    public View drawView() {
        // The error background is applied only when the items list is null; both branches return
        // the same root view.
        if (list == null) {
            addDefaultView();
        } else {
            return this.view;
        }
        return view;
    }

    /** 初始化FormItem元素数据 */
    private void initData() {
        // Each item maps to an element class through its displayType; paired codes such as 40/41
        // share a class, and all six system-select pairs from 610/611 to 660/661 use
        // FormItemSysSelectList.
        for (int i = 0; i < list.size(); i++) {
            FormItem item = list.get(i);
            int displayType = item.getDisplayType();
            System.out.println("displayType--" + displayType);
            if (displayType == 10) { // 文本框(单行字符)
                formItemBase = new FormItemTextBoxSimple(context, item);
            }
            if (displayType == 11) { // 文本框(单行文字)
                formItemBase = new FormItemTextBoxWord(context, item);
            }
            if (displayType == 12) { // 文本框(单行整数)
                formItemBase = new FormItemTextBoxInterger(context, item);
            }
            if (displayType == 13) { // 文本框(单行浮点)
                formItemBase = new FormItemTextBoxFloatingpoint(context, item);
            }
            if (displayType == 14) { // 文本框(单行数字)
                formItemBase = new FormItemTextBoxDigital(context, item);
            }
            if (displayType == 15) { // 文本框(单行URL地址)
                formItemBase = new FormItemTextBoxURL(context, item);
            }
            if (displayType == 16) { // 文本框(单行电子邮件)
                formItemBase = new FormItemTextBoxEmail(context, item);
            }
            if (displayType == 17) { // 文本框(单行子域名)
                formItemBase = new FormItemTextBoxDomainname(context, item);
            }
            if (displayType == 20) { // 文本区
                formItemBase = new FormItemTextField(context, item);
            }

            // Codes 30 to 32 map to FormItemDateTime and 33 to 35 to FormItemTime, so displayType
            // 34, for example, draws a FormItemTime.
            if (displayType == 30 || displayType == 31 || displayType == 32) { // 时间日期(时间)
                formItemBase = new FormItemDateTime(context, item);
            }
            if (displayType == 33 || displayType == 34 || displayType == 35) { // 时间日期(日期)
                formItemBase = new FormItemTime(context, item);
            }

            if (displayType == 41 || displayType == 40) { // 选择框(按钮)多选
                                                          // 单选
                formItemBase = new FormItemSelectButton(context, item);
            }

            if (displayType == 45 || displayType == 44) { // 选择框(列表)多选
                                                          // 单选
                formItemBase = new FormItemSelectList(context, item);
            }

            if (displayType == 610 || displayType == 611) { // 系统选择框(人员)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }

            if (displayType == 620 || displayType == 621) { // 系统选择框(部门)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }
            if (displayType == 630 || displayType == 631) { // 系统选择框(公共领域)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }
            if (displayType == 640 || displayType == 641) { // 系统选择框(共同工作)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }

            if (displayType == 650 || displayType == 651) { // 系统选择框(项目)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }
            if (displayType == 660 || displayType == 661) { // 系统选择框(工作流)多选
                                                            // 单选
                formItemBase = new FormItemSysSelectList(context, item);
            }

            if (displayType == 70 || displayType == 71) { // 附件
                formItemBase = new FormItemUpLoad(context, item);
            }

            // Each element builds its own view from the item passed to its constructor, and it is
            // drawn right after being created.
            View view = formItemBase.drawView();

            linearLayout.addView(view); // FormItem元素排放顺序：依赖于FormItem的number大小
        }
    }

    /** 初始化基布局布局 */
    private void initLayout() {
        // Inflated without a parent; formitem_base must contain scrollview, linearLayout,
        // btn_submit and btn_delete.
        view = LayoutInflater.from(context).inflate(R.layout.formitem_base, null);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        Button delete = (Button) view.findViewById(R.id.btn_delete);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // list is null only when the form returned no items list.
                if (list != null) {
                    // A new list per click stops a repeated click from sending entries collected by an
                    // earlier click.
                    outputList = new ArrayList<Map<String, Object>>();
                    flag = 0;
                    // Null and empty slots are skipped; for example, slots {"a", null, "b"} give
                    // two maps keyed by the names of items 0 and 2.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        System.out.println("全部数据dataCollect[" + i + "]---" + dataCollect[i]);
                        if (dataCollect[i] != null && dataCollect[i].length() != 0) {
                            // The first slot holding "null_error" stops the loop and blocks the
                            // whole submission, even if later slots are filled.
                            if (dataCollect[i].equals("null_error")) {
                                flag = 1; // 表单禁止提交
                                break;
                            } else {
                                flag = 0; // 表单允许提交
                                map.put("key", list.get(i).getNameStr());
                                map.put("value", dataCollect[i]);
                                System.out.println("------提交数据key:" + list.get(i).getNameStr() + "----value:" + dataCollect[i]);
                                outputList.add(map);
                            }
                        }
                    }
                    if (flag == 0) { // 表单允许提交
                        // The save runs outside the click handler, and its outcome comes back only
                        // as a Handler message.
                        submitThread();
                    } else {
                        handler.sendEmptyMessage(121); // 必填表单不完整--退回，不许提交
                    }
                } else {
                    // The cast needs the factory's context to be an Activity, and the delete
                    // button below relies on the same.
                    Utils.showToast((Activity) context, "表单内容为空,请重新下载...");
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /** 提交子线程 */
    private void submitThread() {
        // Each call starts a new thread with its own reference to the current outputList.
        new updataThread().start();
    }

    /** 空View显示 */
    private View addDefaultView() {
        // Only the background changes; drawView does not use the returned linearLayout.
        scrollView.setBackgroundResource(R.drawable.workflow_write_error);
        return this.linearLayout;
    }

    class updataThread extends Thread {
        /**
         * Set when the thread object is created on the click's thread, so a later click that
         * replaces outputList does not change what this thread sends.
         */
        private final ArrayList<Map<String, Object>> data = outputList;

        public void run() {
            int temp = 0;
            temp = wService.saveWorkflowDataCustom(1, id, data);
            // A result of 1 counts as success and sends 100; any other value logs the failure and
            // sends 120.
            if (temp == 1) {
                handler.sendEmptyMessage(100); // 提交成功
            } else {
                Log.v("错误提示", "提交失败");
                handler.sendEmptyMessage(120); // 提交失败
            }
        }
    }

    /**
     * Serialises a list of maps to a JSON array with Gson, using the TypeToken to pass the generic
     * list type.
     */
    private String listToString(List<HashMap> outputList) {
        String json = "";
        Gson gson = new Gson();
        Type type = new TypeToken<List<HashMap>>() {
        }.getType();
        json = gson.toJson(outputList, type);
        return json;
    }
}
