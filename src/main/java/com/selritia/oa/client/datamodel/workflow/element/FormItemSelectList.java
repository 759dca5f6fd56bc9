/*
 * Builds a read-only text field that, when tapped, opens a dialog listing the item's entries as a
 * single-choice list (display type 44) or a multi-choice list (display type 45). The dialog's OK
 * button shows the chosen labels in the field and stores labels or values in the shared
 * dataCollect array, at the slot given by the item number that drawView puts into the view tag.
 * The single and multipleList fields carry the picks from the list listeners to the OK handler;
 * getValue returns null.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormItemSelectList extends FormItemBase {

	private Context context;
	private FormItem item;
	private String[] multipleList;
	/**
	 * Shared array from the App instance, indexed by the item number held in the view tag.
	 */
	private String[] dataCollect;
	private int index = 0;
	/**
	 * Cleared each time the single-choice dialog opens, so OK without a tap uses the preselected
	 * first entry.
	 */
	private List single = new ArrayList();
	private View view;

	public FormItemSelectList(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		this.dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_simple_2, null);
		final TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		view.setTag(item.getNumber() + "");
		tv.setText(item.getName());

		// Not focusable and with input type 0, the field opens no keyboard, so a tap reaches the
		// click listener that opens the dialog.
		et.setFocusable(false);
		et.setInputType(0);
		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (item.getDisplayType() == 44) {
					getListData(et, item.getAddDate(), 1);
				}
				if (item.getDisplayType() == 45) {
					getListData(et, item.getAddDate(), 2);
				}
			}
		});

		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	public String getListData(final EditText et, final List<HashMap> addDate,
			final int flag) {

		// A null list only logs, and no dialog appears.
		if (addDate == null || "".equals(addDate)) {
			Log.v("错误提示--FormItemSelectList", "数据为空");
			return null;
		}
		// kvList holds the "key" entries, which are the labels shown, and keyList holds the
		// matching "value" entries, so index i names the same entry in both.
		final String[] kvList = new String[addDate.size()];
		final String[] keyList = new String[addDate.size()];
		for (int i = 0; i < addDate.size(); i++) {
			kvList[i] = addDate.get(i).get("key").toString();
			keyList[i] = addDate.get(i).get("value").toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择");
		if (flag == 1) {// 单选
			single.clear();
			// Entry 0 starts preselected, which is why OK falls back to index 0 while single is
			// still empty.
			builder.setSingleChoiceItems(kvList, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("which--" + which);
							index = which;
							// 只保留当前选中的下标
							if (single.size() > 0) {
								single.removeAll(single);
							}
							single.add(which);
						}
					});
		}
		if (flag == 2) {// 多选
			// Recreated for each dialog, and states starts all false, so every multi-choice dialog
			// opens with nothing checked and earlier picks are not carried over.
			multipleList = new String[addDate.size()];
			boolean[] states = new boolean[addDate.size()];

			for (int i = 0; i < states.length; i++) {
				states[i] = false;
			}

			builder.setMultiChoiceItems(kvList, states,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Stores "true" or "false" per position; positions never touched stay
							// null and count as unchecked when OK is pressed.
							multipleList[which] = isChecked + "";

						}
					});
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (flag == 1) {
					// 未点选时使用默认选中的第一项
					int selected = single.isEmpty() ? 0 : (Integer) single.get(0);
					et.setText(kvList[selected]);

					// Input type 2 stores the entry's value and input type 0 stores the label just
					// shown; other input types store nothing.
					if (item.getInputType() == 2) {
						dataCollect[Integer.parseInt((String) view.getTag())] = keyList[selected];
					}

					if (item.getInputType() == 0) {
						dataCollect[Integer.parseInt((String) view.getTag())] = et
								.getText().toString();
					}

				}
				if (flag == 2) {
					StringBuffer bufertList = new StringBuffer();
					StringBuffer bufertValue = new StringBuffer();
					// Walks every position in list order, so checking entry 2 and then entry 0
					// still yields entry 0's label first.
					for (int i = 0; i < multipleList.length; i++) {
						if ("true".equals(multipleList[i])) {

							bufertList.append(kvList[i] + ",");
							bufertValue.append(keyList[i] + ",");
						}
					}

					String spun = FlowUtil.removeLastCharacter(",",
							bufertList.toString());
					String spunstr = FlowUtil.removeLastCharacter(",",
							bufertValue.toString());
					et.setText(spun);

					// As in single-choice mode, input type 2 keeps the joined values and input
					// type 0 keeps the joined labels; with nothing checked, both strings start out
					// empty.
					if (item.getInputType() == 2) {
						dataCollect[Integer.parseInt((String) view.getTag())] = spunstr;
					}

					if (item.getInputType() == 0) {
						dataCollect[Integer.parseInt((String) view.getTag())] = spun;
					}
				}

				dialog.dismiss();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

		return null;
	}
}
