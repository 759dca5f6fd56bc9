/*
 * Renders a read-only form field whose value is picked from a popup list built from the item's
 * key/value entries, and writes the choice into the application-wide dataCollect array through
 * FlowUtil.dataCollectSelect. The constructor caches the shared array and the item's number, which
 * indexes the slot this field owns. drawView builds the row, may preselect the first entry, and
 * wires a click that calls getListData. getListData opens a single- or multi-choice dialog whose
 * OK callback updates both the text box and the slot, and the index and multipleList fields carry
 * state between the dialog's item clicks and that OK press.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.HashMap;
import java.util.List;

public class FormItemSelectList extends UserFormItemBase {
	private Context context;
	private UserFormItem item;

	private View view;
	private String[] dataCollect;
	private int itemNumber;
	/**
	 * Position of the checked entry in single-choice mode, written by the dialog's item listener
	 * and read by its OK listener.
	 */
	private int index = 0;

	/**
	 * Per-entry "true"/"false" strings in multi-choice mode; an entry the user never toggles stays
	 * null and counts as unchecked on OK.
	 */
	private String[] multipleList;
	private App app;

	public FormItemSelectList(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = ((App) context.getApplicationContext());
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_2, null);

		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);

		tv.setText(item.getName());
		// Focus and keyboard input are turned off, so the value can only change through the
		// dialog.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		System.out.println("displayType 301----the mini option---" + item.getMiniOption());

		// A positive minimum option makes the first entry the choice at once, stored the same way
		// the OK button stores a pick: key and value each end in a comma.
		if ((item.getMiniOption() > 0)) {

			String key = ((HashMap) item.getAddDate().get(0)).get("key").toString() + ",";
			String value = ((HashMap) item.getAddDate().get(0)).get("value").toString() + ",";
			Log.e("relogin", "---------itemNumber---------itemNumber--------" + itemNumber);
			Log.e("relogin", "---------key---------key--------" + key);

			Log.e("relogin", "---------value---------value--------" + value);

			// The slot is emptied before FlowUtil.dataCollectSelect writes the pick for this item
			// number.
			dataCollect[itemNumber] = "";
			FlowUtil.dataCollectSelect(app.tmp, itemNumber, key, value);
			et.setText(((HashMap) item.getAddDate().get(0)).get("value").toString());
		}

		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only display type 301 opens a list, and it always opens in single-choice mode.
				if (item.getDisplayType() == 301) {
					getListData(et, item.getAddDate(), 1);
				}
			}
		});
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 
	 * @param et
	 * @param List
	 * @param flag
	 *            获取弹出式列表的内容(单选或者多选)
	 */
	public String getListData(final EditText et, List<HashMap> List, final int flag) {
		// Always returns null, so the caller gets the pick only through the text box and
		// dataCollect after OK is pressed. A null list only logs and shows no dialog.
		if (List != null && !("".equals(List))) {
			final String[] texts = new String[List.size()];
			final String[] values = new String[List.size()];
			// Dialog labels come from each entry's "key" and the stored values from its "value".
			// Both arrays keep the list's order, so one index selects a matching pair.
			for (int i = 0; i < List.size(); i++) {

				System.out.println("get key string----" + List.get(i).get("key").toString());
				System.out.println("get value string----" + List.get(i).get("value").toString());
				texts[i] = List.get(i).get("key").toString();
				values[i] = List.get(i).get("value").toString();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("选择");

			// Entry 0 is preselected and index is reset to match it, so pressing OK without
			// touching the list saves the first entry.
			if (flag == 1) {
				index = 0;
				builder.setSingleChoiceItems(texts, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("which--" + which);
						// index follows the checked entry; it is reset to 0 when the dialog opens,
						// matching the preselected entry, and OK saves it.
						index = which;
					}
				});
			}
			if (flag == 2) {
				// A fresh array each time the dialog opens, so ticks from an earlier dialog do not
				// carry over.
				multipleList = new String[List.size()];
				boolean[] bol = new boolean[List.size()];
				for (int i = 0; i < bol.length; i++)
					bol[i] = false;
				builder.setMultiChoiceItems(texts, bol, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						multipleList[which] = isChecked + "";
					}
				});
			}

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 保存对话框中当前勾选的条目
					if (flag == 1 && index < texts.length) {

						dataCollect[itemNumber] = "";
						et.setText(values[index]);
						String key = texts[index] + ",";
						String value = values[index] + ",";
						FlowUtil.dataCollectSelect(app.tmp, itemNumber, key, value);

					}
					// Checked entries are appended in list order, each followed by a comma; for
					// keys A, B, C with A and C ticked, sb2 becomes "A,C,". The box shows the key
					// list after FlowUtil.removeLastCharacter, while the single-choice path shows
					// the value.
					if (flag == 2) {
						StringBuffer sb1 = new StringBuffer();
						StringBuffer sb2 = new StringBuffer();
						for (int i = 0; i < multipleList.length; i++) {
							if ("true".equals(multipleList[i])) {
								sb2.append(texts[i] + ",");
								sb1.append(values[i] + ",");
							}
						}

						String name = FlowUtil.removeLastCharacter(",", sb2.toString());
						FlowUtil.removeLastCharacter(",", sb1.toString());
						et.setText(name);
						// The slot receives the comma-terminated key list and value list, the same
						// shape the single-choice path passes.
						FlowUtil.dataCollectSelect(app.tmp, item.getNumber(), sb2.toString(), sb1.toString());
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
		} else {
			Log.v("错误提示--FormItemSelectList", "数据为空");
		}
		return null;

	}
}
