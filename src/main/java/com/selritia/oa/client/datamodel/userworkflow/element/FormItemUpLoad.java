/*
 * Builds an attachment or image field whose read-only box opens the AttachmentFileScan screen when
 * tapped. drawView fills the item's dataCollect slot with the box's text, or with "null_error" for
 * a required item that has no default. It then registers a Receiver keyed by itemNumber and
 * handles the box and dataCollect over to it. The click listener passes the item's name, display
 * type, number and allowed types to the scan screen.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.userworkflow.Receiver;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.FlowUtil;

/**
 * 用户自定义表单-上传
 */
public class FormItemUpLoad extends UserFormItemBase{

	private View view;
	/**
	 * App-wide array shared with the Receiver; this item uses index itemNumber.
	 */
	private String[] dataCollect;
	private int itemNumber;
	private Context context;
	private UserFormItem item;
	private App app;
	public FormItemUpLoad(Context context, UserFormItem item) {
		this.context=context;
		this.item=item;
		app=(App)context.getApplicationContext();
		dataCollect=app.dataCollect;
		itemNumber=item.getNumber();
	}

	@Override
	public View drawView() {
		LayoutInflater inflater= LayoutInflater.from(context);
		view=inflater.inflate(R.layout.formitem_upload_more, null);
		TextView tv=(TextView)view.findViewById(R.id.tv);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		EditText et=(EditText)view.findViewById(R.id.et);
		tv.setText(item.getName());
		
		// With no focus and TYPE_NULL input, the user cannot type; the only way to interact with
		// the box is a tap.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);
		// 填充数据 为防止null出错
		int flag = item.getFlag();
		// Bit 0 marks the field as required; a required item with a null or empty default starts
		// as "null_error".
		if((flag & 1) == 1){
			tv_required.setVisibility(view.VISIBLE);
			if(item.getDefaultValue()==null||item.getDefaultValue().length()==0){
				dataCollect[itemNumber]="null_error";
			}else{
				dataCollect[itemNumber] = et.getText().toString();
			}
		} else {
			dataCollect[itemNumber] = et.getText().toString();
		}
		//广播接收器
		registerReceiver(context, et,dataCollect,itemNumber+"");
		et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,AttachmentFileScan.class);
				intent.putExtra("nameStr",item.getNameStr());
				intent.putExtra("displayType", item.getDisplayType());
				intent.putExtra("number", itemNumber);
				// A DOCUMENT item passes both its allow and reject lists; any other type passes
				// only defaultImageType as allowType.
				if(item.getDisplayType()==DOCUMENT){
					//附件
					intent.putExtra("allowType", item.getAllowType());
					intent.putExtra("rejectType", item.getRejectType());
				}else{
					//图片
					intent.putExtra("allowType", defaultImageType);
				}
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public String getValue() {
		// Returns null; the value is held in dataCollect.
		return null;
	}
	/**
	 * The action "Receiver--" plus itemNumber ties each broadcast to this item's receiver. It is
	 * registered while the field is in a window and unregistered when the field leaves it.
	 */
	public void registerReceiver(Context context,EditText et,String[]dataCollect,String viewTag){
		//广播接收器
		Receiver receiver=new Receiver(context, et,dataCollect,itemNumber+"",item.getNameStr());
		//广播接收者监听的action
		IntentFilter intentFilter=new IntentFilter("Receiver--"+itemNumber);
		// Registration is bound to view, so it lasts only while the field is attached.
		FlowUtil.registerWhileAttached(view, context, receiver, intentFilter);
	}
}
