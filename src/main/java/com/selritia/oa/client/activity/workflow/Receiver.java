/*
 * Puts the result of a selection or file pick back into a form field. The shown text goes into the
 * bound EditText, and the value is stored in the form data array at the slot whose index is the
 * viewTag string.
 */
package com.selritia.oa.client.activity.workflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.selritia.oa.client.util.workflow.FlowUtil;

import java.io.File;

/**
 * 接收表单选择结果的广播，将结果回填到输入框并记录到表单数据中
 */
public class Receiver extends BroadcastReceiver {
	private EditText et;
	private Context context;
	private String[] dataCollect;
	/**
	 * Must parse as an int within the bounds of dataCollect, because it indexes the array
	 * directly.
	 */
	private String viewTag;

	/** 有参数构造方法 */
	public Receiver(Context context, EditText et, String[] dataCollect,
			String viewTag) {
		this.et = et;
		this.context = context;
		this.dataCollect = dataCollect;
		this.viewTag = viewTag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		int displayType = intent.getIntExtra("displayType", 0);
		int inputType = intent.getIntExtra("inputType", 0);
		int numberType = intent.getIntExtra("number", 999);

		if (displayType == 0) {
			Log.v("错误提示--Receiver", "displayType的值为0");
		} else if (displayType == 70 || displayType == 71) {
			// 附件和多附件处理
			Log.v("Receiver--filePath", intent.getStringExtra("filePath"));
			String filePath = intent.getStringExtra("filePath");
			// Example: "/sdcard/doc/a.txt" shows "a.txt" in the field while the full path is
			// stored.
			String[] file = filePath.split(File.separator);
			String fileName = file[file.length - 1];
			et.setText(fileName);
			dataCollect[Integer.parseInt(viewTag)] = filePath;
		} else {
			// Name and id arrive as comma-terminated strings; removeLastCharacter is applied with
			// "," before they are shown or stored.
			String name = FlowUtil.removeLastCharacter(",",
					intent.getStringExtra("objectName"));
			String value = FlowUtil.removeLastCharacter(",",
					intent.getStringExtra("objectId"));
			et.setText(name);
			System.out.println("inputType--" + inputType);
			System.out.println("name------------" + name);
			// Only logs; the value is stored whatever inputType is.
			if (inputType != 2) {
				Log.v("错误提示--Receiver", "displayType的值为非int类型");
			}
			dataCollect[Integer.parseInt(viewTag)] = value; // 普通类型Value值
			System.out.println("value---" + value);
		}
	}
}
