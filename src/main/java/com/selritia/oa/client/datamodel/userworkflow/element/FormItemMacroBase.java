/*
 * Fills a read-only form field from the logged-in user's data in UserInfo or from the current date
 * and time, chosen by the item's display type, and writes the result into this item's slot of the
 * shared dataCollect array. All the work happens in drawView when the form is drawn; the box
 * cannot be edited. A required item (flag 1) whose value comes out empty is marked "null_error".
 * For types 401 and 412 to 414 the name and id also go to FlowUtil.dataCollectSelect and the slot
 * is left empty instead.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.FlowUtil;
import com.selritia.oa.client.util.workflow.TimeOperate;

/**
 * 宏控件：只读不编辑
 * 填写记录时保存的值：名称
 * 存储的值：Id 
 * 401:汉字姓名 402:单位 403:部门 404:职务 405：岗位 
 * 406:部门&职务 407:帐号 408：系统编号 409:电话 410:电子邮箱 411:工作时间 
 * 412:民族,413:学历 414:政治面貌 415:中文拼音 
 * 461：当前日期 462：当前时间 463：日期时间 464：星期几 
 */
public class FormItemMacroBase extends UserFormItemBase {

	private Context context; // 上下文
	private App app; // 应用Application
	private UserFormItem item; //控件
    private int itemNumber; //项Id
	private String[] dataCollect;//收集数据
	private View view; //控件的主视图
	private int displayType;//宏的主要字段
	/**
	 * Stays "" for a display type with no branch below, so such a required field ends as
	 * "null_error".
	 */
	private String objName = "";// 宏字段对应的value值
	/**
	 * Only set for 401, 412, 413 and 414; other types pass 0.
	 */
	private int objId = 0;//ID
	
	public FormItemMacroBase(Context context, UserFormItem item) {
		this.context = context;
		this.item=item;
		app=(App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {
		 view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_3, null);
		    final TextView tv = (TextView)view.findViewById(R.id.tv);
		    final EditText et = (EditText)view.findViewById(R.id.et);
		    final TextView tv_required=(TextView)view.findViewById(R.id.tv_required);  
		 	tv.setText(item.getName());
		    int flag=item.getFlag();
		    et.setFocusable(false);
		    et.setInputType(InputType.TYPE_NULL);
		    displayType=item.getDisplayType();
		 	// Flag is compared with ==, so only a flag of exactly 1 shows the required mark.
		 	if(flag==1){
		 		tv_required.setVisibility(View.VISIBLE);
			    dataCollect[itemNumber]="null_error";
		 	}else{
		 		dataCollect[itemNumber]="";
		 	}
	  //****************填写宏数据填充数据*******************************
		String[] t= TimeOperate.getCurrentTimeArray();//获取当前时间数组				
		// The tests are independent, but since displayType holds one value at most one branch sets
		// objName.
		if (displayType==401) { objName=UserInfo.userName;objId=UserInfo.userId;}			
		if (displayType==407) { objName=UserInfo.userAccount;}
		if (displayType==408) { objName=UserInfo.userNember;}
		if (displayType==409) { objName=UserInfo.userPhone;}
		if (displayType==410) { objName=UserInfo.userMail;}
		if (displayType==411) { objName=UserInfo.userEntryTime; }//工作时间
		if (displayType==412) { objName=UserInfo.userNation; objId=UserInfo.userNationId; };//民族	
		if (displayType==413) { objName=UserInfo.userDegree; objId=UserInfo.userDegreeId;};//学历
		if (displayType==414) { objName=UserInfo.userParty; objId=UserInfo.userPartyId;};//政治面貌			
		if (displayType==415) { objName=UserInfo.userName; };//中文拼音			
		//--------------------------------------------------------------------------
		if (displayType==402) { objName=UserInfo.companyName;}//单位
	    if (displayType==403) { objName=UserInfo.departmentName;; };//部门
		if (displayType==404) { objName=UserInfo.userRank;};//职务
		if (displayType==405) { objName=UserInfo.userJobName;};//岗位
		if (displayType==406) { objName=UserInfo.userJobName;};//部门&职务
		//-------------------------------------------------------------------------- 						
		if (displayType==461) { objName=t[0]+"-"+t[1]+"-"+t[2];};//当前日期
		if (displayType==462) { objName=t[3]+":"+t[4];};//当前时间
		if (displayType==463) { objName=t[0]+"-"+t[1]+"-"+t[2]+" "+t[3]+":"+t[4];};//日期时间
		if (displayType==464) { objName=TimeOperate.getWeek();};//星期几				
		et.setText(objName);
		// Replaces the initial marker: e.g. flag 1, type 409 and an empty phone leaves
		// "null_error", otherwise the slot holds the shown text.
		if(flag==1&&"".equals(objName)){
			 dataCollect[itemNumber]="null_error";				
		}else{
			dataCollect[itemNumber]=objName;
		}
	    //-------------------------------------------
	    //获取单选数据
		if (displayType==401||displayType==412||displayType==413||displayType==414) {
			if(flag==1&&"".equals(objName)){
				 dataCollect[itemNumber]="null_error";				
			}else{
				dataCollect[itemNumber]="";
			}
			FlowUtil.dataCollectSelect(app.tmp,itemNumber,objName+",",objId+",");
     	  }		
		return view;
	}

	
	@Override
	public String getValue() {
		return null;
	}

}
