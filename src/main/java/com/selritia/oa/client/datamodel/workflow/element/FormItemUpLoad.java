/*
 * Builds an upload row with a read-only text box and a label. Tapping the box opens the FileScan
 * activity. The box, dataCollect and the item number are handed to a Receiver, which is registered
 * for a broadcast whose action is built from that number; getValue returns null.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.workflow.Receiver;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.FileScan;
import com.selritia.oa.client.util.workflow.FlowUtil;

public class FormItemUpLoad extends FormItemBase{

	private Context context;
	private View view;
	private App app;
	private String[]dataCollect;
	private FormItem item;
	
	@Override
	public String getValue() {
		return null;
	}
	
	public FormItemUpLoad(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
	}
	
	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_upload, null);
		TextView tv = (TextView)view.findViewById(R.id.tv);
		EditText et = (EditText)view.findViewById(R.id.et);
		view.setTag(String.valueOf(item.getNumber()));
		tv.setText(item.getName());
		// Not focusable and with no input type, so the box cannot be typed into and only reacts to
		// clicks.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);
		String s = (String)view.getTag();
		
		Receiver r = new Receiver(context,et,dataCollect, s);
		// The action ends in the item number, so each upload row on a form listens on its own
		// action.
		IntentFilter intentFilter = new IntentFilter("Receiver--"+s);
		// 在窗口中时收听, 页面销毁时注销
		FlowUtil.registerWhileAttached(view, context, r, intentFilter);
		
		
		et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,FileScan.class);
				// The display type and item number go to FileScan as the extras id and number.
				i.putExtra("id", item.getDisplayType());
				i.putExtra("number", item.getNumber());
				context.startActivity(i);
			}
		});
		return view;
	}
}
