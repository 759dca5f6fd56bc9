/*
 * Shows a read-only macro field for organisation data or a stamp and keeps this item's slot in the
 * shared dataCollect array up to date. drawView first registers a Receiver for the action
 * "Receiver--" plus the item number, giving it the box, the array and the item number. If flag bit
 * 4 is set, tapping opens UserSysDataList for types 402 to 406 and 431; otherwise the value comes
 * from UserInfo and is passed to FlowUtil.dataCollectSelect. A non-empty default value overrides
 * whatever the slot holds at the end.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.userworkflow.Receiver;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;
import com.selritia.oa.client.util.workflow.UserSysDataList;

/**
 * 宏扩展控件：
 * 必填：1 接受数据：4
 * 402:单位 403:部门 404:职务 405:岗位 406:部门<职务> 431：当前流程上一步骤操作人 
 * 445:盖章
 */
public class FormItemMacroExpand extends UserFormItemBase {

	private Context context; // 上下文
	private App app; // 应用Application
	private UserFormItem item; //控件
    private int itemNumber; //项Id
    private int displayType;//宏的类型
	private String[] dataCollect;//收集数据
	private View view; //控件的主视图
	private String objName = "";// 宏字段对应的value值
	private int objId = 0;//ID
	private int isRequired = 1;//是否必填项

	public FormItemMacroExpand(Context context, UserFormItem item) {
		this.context = context;
		this.item=item;
		app=(App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_3, null);
	     final EditText et = (EditText) view.findViewById(R.id.et);
		 final TextView tv_required=(TextView)view.findViewById(R.id.tv_required);   
		 TextView tv=(TextView)view.findViewById(R.id.tv);
		 tv.setText(item.getName());
		int flag = item.getFlag();
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);
		// Shown first; in the branch without bit 4 it is replaced by objName further down.
		et.setText(item.getDefaultValue());
		// Registered before the flag checks, so the field listens in both branches.
		registerReceiver(context,et,dataCollect,itemNumber+"");
		 // Flags are tested bit by bit: e.g. flag 5 is both required (1) and accepting data (4).
		 if((flag&1)==1){
			 	tv_required.setVisibility(View.VISIBLE);
			 	dataCollect[itemNumber]="null_error";	
		}else{
			dataCollect[itemNumber]="";
		}
		Utils.showLog("hh","displayType:"+displayType+"-------flag:"+flag);
		// In this branch objName stays "" and dataCollectSelect is not called, so the slot keeps
		// the marker set above until the default value or another writer changes it.
		if ((flag&4) == 4) {// 可接受其它字段的数据
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (displayType == 402 || displayType == 403 || displayType == 404 || displayType == 405
							|| displayType == 406 || displayType == 431) {
						Intent intent=new Intent(context, UserSysDataList.class);							 
						 // This path sends flag 0, the type-431 tap in the other branch sends 1;
						 // displayType and number tell the list which data to show and which item
						 // it is for.
						 intent.putExtra("flag", 0);
						 intent.putExtra("displayType", displayType);
						 intent.putExtra("number", itemNumber);
						 context.startActivity(intent);
					}
				}
			});
		} else {
			// ************************************
			if (displayType == 402) {
				objName = UserInfo.companyName;
				objId = UserInfo.companyId;
			}
			else if (displayType == 403) {
				objName = UserInfo.departmentName;
				objId = UserInfo.departmentId;
			}
			else if (displayType == 404) {
				objName = UserInfo.userRank;
				objId = UserInfo.userRankId;
			}				
			else if (displayType == 405) {
				objName =UserInfo.userJobName;
				objId = UserInfo.userJobId;
			} else if (displayType == 406) {
				objName =UserInfo.departmentName+"<"+UserInfo.userJobName+">";
				objId = UserInfo.userJobId;
			}  else if (displayType == 431) {
				// 点击后打开数据选择列表
				et.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent intent=new Intent(context, UserSysDataList.class);
						 intent.putExtra("flag", 1);
						 intent.putExtra("displayType", displayType);
						 intent.putExtra("number", itemNumber);
						 context.startActivity(intent);
					}
				});

			}
			// Types 431 and 445 leave objName "", so the box is cleared before type 445 gets its
			// prompt text.
			et.setText(objName);
			if(displayType==445){
				Log.e("ww", "displayType:"+displayType);
				et.setText("点击这里进行盖章");
			}
			// Overwrites the marker: e.g. flag 1 with an empty company name keeps "null_error",
			// any filled value leaves the slot empty.
			if((flag&1)==1&&"".equals(objName)){
				dataCollect[itemNumber]="null_error";
			}else{
				dataCollect[itemNumber]="";
			}
			// The name is passed without a trailing comma while the id gets one, e.g. "12,".
			FlowUtil.dataCollectSelect(app.tmp,itemNumber,objName,objId+",");
		}
		// The slot ends as the item's default value when one is given, replacing "null_error" or
		// "" set above.
		if(item.getDefaultValue()!=null&&!"".equals(item.getDefaultValue())){
			dataCollect[itemNumber]=item.getDefaultValue();
		}
		return view;
	}
	/**
	 * 注册广播接收者
	 * @param context
	 * @param et
	 * @param dataCollect
	 * @param viewTag
	 */

	public void registerReceiver(Context context,EditText et, String[] dataCollect, String viewTag) {
		// The receiver listens while the field is in a window and is unregistered when it leaves it.
		Receiver receiver = new Receiver(context,et,dataCollect,itemNumber+"",item.getNameStr());
		// The action carries the item number, so each field only gets broadcasts aimed at its own
		// item.
		IntentFilter intentFilter = new IntentFilter("Receiver--" + itemNumber);
		// Passes view, so drawView must have inflated it before this method runs, as it does.
		FlowUtil.registerWhileAttached(view, context, receiver, intentFilter);
	}
	@Override
	public String getValue() {
		return null;
	}

}
