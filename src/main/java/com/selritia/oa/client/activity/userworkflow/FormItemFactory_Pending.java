/*
 * Builds the pending-work form screen from a UserForm and turns the values entered on it into a
 * JSON-ready list. The constructor inflates the base layout and checks that each item's number
 * equals its position. Only if that check passes does it create a per-item string array on the App
 * object and add one item view per entry, choosing the view class by displayType. The receivers in
 * this package write selections into that array and into app.tmp. A submit click walks the items,
 * builds one map per usable value and then signals the handler to submit (996) or reports an error
 * (999). getKeyValue serializes the last collected list with Gson, and the delete button only
 * sends 997.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import com.selritia.oa.client.datamodel.userworkflow.UserForm;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemDateTime;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemDefault;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemListBox;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemMacroBase;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemMacroExpand;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSelectButton;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSelectList;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSysSelectList;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemText;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemTime_1;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemTime_2;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemUpLoad;
import com.selritia.oa.client.datamodel.userworkflow.element.UserFormItemBase;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流处理页面加载各种表单母版的功能类 并将表单数据存储成Json字串
 */
public class FormItemFactory_Pending {

    private Context context;
    private Handler handler;

    private UserWorkFlowService uService;

    private List<UserFormItem> list;
    private UserForm form;
    private PageData pageData = new PageData();
    private UserFormItemBase formItemBase;
    private View view;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private Button submit;
    private Button delete;
    private App app;
    /**
     * Set by checkFormOutofbounds to the error text shown for a rejected form.
     */
    private String title;
    /**
     * Same array object as app.dataCollect, one slot per item indexed by position; stays null when
     * the form fails checkFormOutofbounds, which disables submit and makes drawView show the error
     * background.
     */
    private String[] dataCollect;
    private final String tag = "userWorkFlow";

    /** 标记: 客户端表单是否已接收 */
    private int isAlreadyAcceptWork = 0;
    /** 提交时表单数据是否出错: 1为出错 */
    private int flag = 0;
    
    /**
     * One map per collected item, in a new list on every submit click; getKeyValue and getValue
     * read whatever the last click left here.
     */
    private ArrayList<Map<String,Object>> outputList = new ArrayList<Map<String,Object>>();

    /**
     * Sets only the context; the layout, buttons and item list stay null, so drawView and
     * btnSetText need the three-argument constructor.
     */
    FormItemFactory_Pending(Context context) {
        this.context = context;
    }

    FormItemFactory_Pending(Context context, UserForm form, Handler handler) {
        this.context = context;
        this.form = form;
        this.list = form.getItems();
        this.handler = handler;
        
        // The layout must be inflated first, because initData adds item views into linearLayout.
        this.initLayout();
        if (this.checkFormOutofbounds(form)) {
            app = (App) context.getApplicationContext();
            // Replaces any earlier app.dataCollect with a fresh array of nulls sized to the item
            // count, e.g. five items give slots 0 to 4.
            this.app.dataCollect = new String[this.list.size()];
            this.dataCollect = this.app.dataCollect;
            this.initData();
        }
        
    }

    /**
     * <b>checkFormOutofbounds : 检查表单数据是否合格</b><p>
     * .
     */
    public Boolean checkFormOutofbounds(UserForm form) {
        // Rule: item i must report number i. For example, numbers 0, 1, 3 fail at i = 2. On
        // failure the form's item list is emptied and false is returned.
        List<UserFormItem> list = form.getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber() != i) {
                    Log.v("错误提示--FormItemFactory", "表单数据出错");
                    list.clear();
                    title = "数据格式错误,请重传...";
                    return false;
                }
            }
        } else {
            // A null item list also rejects the form, so no data array is created.
            Log.v("错误提示--FormItemFactory", "表单数据为空");
            title = "表单数据为空,请重传...";
            return false;
        }
        return true;
    }

    /**
     * <b>drawView : 加载数据,没有则显示默认提示</b><p>
     * .
     * @return 返回view
     */
    public View drawView() {
        // A null list or a rejected form (no dataCollect) gets the error background, and the
        // return value of addDefaultView is not used.
        if (this.list == null || this.dataCollect == null) {
            this.addDefaultView();
        }
        return view;
    }


    /**
     * <b>initData : 初始化布局元素数据</b><p>
     * .
     */
    private void initData() {
        // Views are added in list order, so the child at index i belongs to item i and to slot i
        // of dataCollect.
        for (int i = 0; i < list.size(); i++) {
            UserFormItem item = list.get(i);
            int displayType = item.getDisplayType();
            System.out.println("displayType--" + displayType);
            if (displayType == 1 || displayType == 2 || displayType == 3 || displayType == 101) {
                formItemBase = new FormItemText(context, item);
            } else if (displayType == 202 || displayType == 201 || displayType == 203) {
                formItemBase = new FormItemDateTime(context, item);
            } else if (displayType == 205) {
                formItemBase = new FormItemTime_1(context, item);
            } else if (displayType == 204 || displayType == 206) {
                formItemBase = new FormItemTime_2(context, item);
            } else if (displayType == 303) {
                formItemBase = new FormItemSelectButton(context, item);
            } else if (displayType == 302) {
                formItemBase = new FormItemListBox(context, item);
            } else if (displayType == 301) {
                formItemBase = new FormItemSelectList(context, item);
            } else if (displayType == 401 || displayType == 407 || displayType == 408 || displayType == 409
                    || displayType == 410 || displayType == 411 || displayType == 412 || displayType == 413
                    || displayType == 414 || displayType == 415 || displayType == 461 || displayType == 462
                    || displayType == 463 || displayType == 464) {
                formItemBase = new FormItemMacroBase(context, item);
            } else if (displayType == 402 || displayType == 403
                    || displayType == 404 || displayType == 405
                    || displayType == 406 || displayType == 431) {
                formItemBase = new FormItemMacroExpand(context, item);
            } else if (displayType == 432 || displayType == 433
                    || displayType == 434 || displayType == 435
                    || displayType == 436) {
                formItemBase = new FormItemSysSelectList(context, item);
            } else if (displayType == 442 || displayType == 437
                    || displayType == 438 || displayType == 443
                    || displayType == 444 || displayType == 439
                    || displayType == 440) {
                formItemBase = new FormItemSysSelectList(context, item);
            } else if (displayType == 441 || displayType == 445) {
                formItemBase = new FormItemSysSelectList(context, item);
            } else if (displayType == 601 || displayType == 602) {
                formItemBase = new FormItemUpLoad(context, item);
            } else {
                // Any displayType not listed above falls back to FormItemDefault rather than being
                // skipped.
                formItemBase = new FormItemDefault(context, item);
            }
            View view = formItemBase.drawView();
            linearLayout.addView(view);
        }
    }

    /**
     * <b>btnSetText : 设置按钮上的提示文字</b><p>
     * .
     */
    public void btnSetText(String str1, String str2) {
        //表单为只读隐藏delect按钮
        if("".equals(str2)){
        	// An empty second label marks a read-only form: delete is hidden and submit is widened
        	// to Utils.pix2dip(context, 145) and centred.
        	delete.setVisibility(View.GONE);
        	submit.setWidth(Utils.pix2dip(context, 145));
        	submit.setGravity(Gravity.CENTER);
        }
        submit.setText(str1);
        delete.setText(str2);
    }
    
    
    /**
     * <b>getIsAlreadyAcceptWork : 获取该表单是否已接收</b><p>
     * .
     * @return 状态，已接收 or 未接收
     */
    public int getIsAlreadyAcceptWork() {
        return isAlreadyAcceptWork;
    }

    /**
     * <b>setIsAlreadyAcceptWork : 设置该表单的接收状态</b><p>
     * .
     */
    public void setIsAlreadyAcceptWork(int isAlreadyAcceptWork) {
        this.isAlreadyAcceptWork = isAlreadyAcceptWork;
    }

    /**
     * <b>initLayout : 为表单界面添入基本控件</b><p>
     * .
     */
    private void initLayout() {

        // The base layout must contain the scrollview, linearLayout, btn_submit and btn_delete
        // ids, because the lookups below assume them.
        view = LayoutInflater.from(context).inflate(R.layout.formitem_base, null);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        submit = (Button) view.findViewById(R.id.btn_submit);
        delete = (Button) view.findViewById(R.id.btn_delete);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both list and dataCollect are set only when the form passed the number check in
            	// the constructor.
            	if(list != null && dataCollect != null){
            		// A new list per click, so a worker still reading the earlier one is not disturbed.
            		outputList = new ArrayList<Map<String,Object>>();
            		flag = 0;
            	    for(int i = 0; i< list.size(); i++){
            	    	Map<String,Object> map = new HashMap<String,Object>();
            	    	int displayType = list.get(i).getDisplayType();
            	    	// Types outside this list are plain inputs and are sent only when their
            	    	// slot is non-empty. Listed types (selectors, macros, system lists,
            	    	// uploads) are sent whenever the slot is non-null, even if it is "", and
            	    	// also pick up obj_one/obj_two from app.tmp.
            	    	if(displayType != 301 && displayType != 302 && displayType != 303 && displayType != 401
            	    			&& displayType != 412 && displayType != 413 && displayType != 414 && displayType != 402
            	    			&& displayType != 403 && displayType != 404 && displayType != 405 && displayType != 406
            	    			&& displayType != 431 && displayType != 432 && displayType != 433 && displayType != 434
            	    			&& displayType != 435 && displayType != 436 && displayType != 442 && displayType != 443
            	    			&& displayType != 444 && displayType != 445 && displayType != 601 && displayType != 602) {
            	    		if (dataCollect[i] != null && dataCollect[i].length() != 0) {
            	    			// The marker "null_error" in a slot sets flag to 1 and stops the
            	    			// walk. Maps already added stay in outputList, but the handler
            	    			// gets 999 instead of a submit.
            	    			if(dataCollect[i].equals("null_error")){//表示该数据出现异常
            	    				flag =1;
            	    				System.out.println("数据出错开始--2222--null_error  :  "+displayType);
            	    				break;
            	    			}else{
            	    				flag =0;
            	    			}
            	    			map.put("displayType",list.get(i).getDisplayType());                            
            	    			map.put("key",list.get(i).getNameStr());
            	    			map.put("value", dataCollect[i]);
            	    			outputList.add(map);
            	    			//获取表单所包含的自定义控件 所填写的数据
            	    			Utils.showLog(tag, "读取明细为[0,2,3]的数据"+"  displayType:"+displayType+"  key:"+list.get(i).getNameStr()+"  value:"+dataCollect[i]);
            	    		}
            	    	}else {
            	    		//读取控件容器控件的值
            	    		String currentData = dataCollect[i];
            	    		if (currentData != null ) {
            	    			if(currentData.equals("null_error")){
            	    				flag =1;
            	    				System.out.println("数据出错开始---1111-null_error  :  "+displayType);
            	    				break;
            	    			}else{
            	    				flag =0;
            	    			}
            	    			map.put("displayType",list.get(i).getDisplayType());                            
            	    			map.put("key",list.get(i).getNameStr());
            	    			map.put("value", currentData);
            	    			// 已填写的签章不再读取容器中的值
            	    			if(displayType != 445 || "".equals(currentData)){
            	    				for(int j = 0;j < app.tmp.size();j++){//遍历容器   读取控件容器控件的值
            	    					// Each app.tmp entry is split on ";" and needs at least
            	    					// three parts: item number, name and id. For example,
            	    					// "4;a;12" matches the item whose number is 4. If several
            	    					// entries match, the last one wins.
            	    					String[] total = app.tmp.get(j).split(";");
            	    					String number = total[0];
            	    					String obj_one = total[1];
            	    					String obj_two = total[2];
            	    					
            	    					if(number.equals(new StringBuilder().append(list.get(i).getNumber()).toString())){
            	    						//获取表单所包含的自定义控件 所填写的数据
            	    						System.out.println("读取明细为[1,4]的数据"+"    displayType:"+displayType+"  number:"+number+"  key:"+obj_one+"  value:"+obj_two);
            	    						map.put("obj_one", obj_one);
            	    						map.put("obj_two", obj_two);
            	    					}
            	    				}
            	    			}
            	    			outputList.add(map);
            	    		}
            	    	}
            	    }
            	    // Submission order: show the progress dialog and start the signalling thread,
            	    // then blank every slot, empty app.tmp and clear the item list. outputList is
            	    // kept for getKeyValue/getValue. A later click walks no items.
            	    if(flag ==0){
            	    	submitThread();
            	    	for(int j = 0;j < app.dataCollect.length;j++){
            				 // app.dataCollect and dataCollect are the same array here, so the
            				 // second write repeats the first.
            				 app.dataCollect[j] ="";
            				 dataCollect[j] = "";
            			}
            			app.tmp.clear();
            			list.clear();
            	    }else {
            	    	handler.sendEmptyMessage(999);
					}
            	    
            	    
            	}else{
            		// The cast requires the context to be an Activity.
            		Utils.showToast((Activity)context, "表单内容为空,请重新下载...");
            	}
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete only notifies the owner with code 997; nothing is cleared here.
				handler.sendEmptyMessage(997);
				
			}
		});
    }
    private void submitThread(){
		Utils.showProgressDialog(context,"请稍候","数据提交中...");
		// The thread does no work itself beyond posting 996 to the handler, so the handler's code
		// runs on the handler's own thread.
		updataThread ut = new updataThread();
		ut.start();
	}
	class updataThread extends Thread{
		@Override
		public void run(){
			handler.sendEmptyMessage(996);
		}
	}

    /**
     * <b>addDefaultView : 加载没有数据时的默认界面</b><p>
     * .
     */
    private View addDefaultView() {
        // Shows the error background behind the otherwise empty item container.
        scrollView.setBackgroundResource(R.drawable.workflow_write_error);
        return linearLayout;
    }

    /**
     * <b>listToString : 将List转换为String输出</b><p>
     * .
     */
	private String listToString(List<Map<String, Object>> outputList) {
		 Gson gson = new Gson();
		 // The TypeToken gives Gson the full List<Map<String,Object>> type, so each map becomes a
		 // JSON object in an array, with displayType written as a number.
		 Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
		 String json = gson.toJson(outputList, listType);
		 return json ;
    }
    
	/**
	 * <b>getKeyValue : 将表单中的key-value值转换为Json字符串格式</b><p>
	 * .
	 */
    public String getKeyValue() {
		return listToString(outputList);
    }

	/**
	 * Returns the list built by the last submit click; the next click builds a new list and
	 * leaves this one unchanged.
	 */
	public List<Map<String, Object>> getValue() {
		return outputList;
	}
	
	
}
