/*
 * Renders a read-only field filled by system data pickers (data lists, unit/department, seal) that
 * run as separate activities, with results arriving by broadcast. drawView seeds this item's slot
 * in the shared App.dataCollect array and attaches a ContentValueSave watcher that keeps the slot
 * in step with the text. It then gives the field one of two roles. A field with no parent name
 * registers a Receiver on its own action and opens a picker on click. A field with a parent name
 * only registers a RelationReceiver and gets no click handler. Both receivers are registered
 * through FlowUtil.registerWhileAttached against the inflated view, so drawView must run before
 * either register method.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.user.UnitDepActivity;
import com.selritia.oa.client.activity.userworkflow.Receiver;
import com.selritia.oa.client.activity.userworkflow.RelationReceiver;
import com.selritia.oa.client.activity.userworkflow.SignetActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.FlowUtil;
import com.selritia.oa.client.util.workflow.UserSysDataList;

public class FormItemSysSelectList extends UserFormItemBase {

	UserFormItem item;
	private int itemNumber;
	private int displayType;
	private String[] dataCollect;
	private App app;

	/**
	 * 1 when bit 0 of the item flag is set, else 0; handed to ContentValueSave.
	 */
	private int isRequired = 0;

	View view;
	private PageData pageData = new PageData();

	Context context;

	public FormItemSysSelectList() {

	}

	public FormItemSysSelectList(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = ((App) context.getApplicationContext());
		dataCollect = app.dataCollect;
	}

	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_sysselectlist, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		ImageView image_signet = (ImageView) view.findViewById(R.id.signet_img);

		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		final TextView tv_required = (TextView) view.findViewById(R.id.tv_required);

		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		final int flag = item.getFlag();

		// Bit 0 of the flag marks the field as required: flag 3 makes it required, flag 2 does
		// not. A required field with no default starts as the "null_error" marker instead of empty
		// text.
		if ((flag & 1) != 1) {
			isRequired = 0;

			dataCollect[itemNumber] = et.getText().toString();
		} else {
			tv_required.setVisibility(View.VISIBLE);
			isRequired = 1;
			if (item.getDefaultValue() == null || item.getDefaultValue().length() == 0) {
				dataCollect[itemNumber] = "null_error";
			} else {
				dataCollect[itemNumber] = et.getText().toString();
			}
		}

		// The watcher is attached after the default text is set, so seeding the slot stays the job
		// of the code above, and later text changes update the slot through the watcher.
		et.addTextChangedListener(new ContentValueSave(dataCollect, itemNumber + "", isRequired));

		System.out.println("父元素-hhhhh--" + item.getFatherNameStr() + "=========类型：" + displayType);
		// An empty parent name marks a field that stands on its own. Any other value makes the
		// field depend on another one, and relation broadcasts fill it.
		if ("".equals(item.getFatherNameStr())) {

			registerReceiver(context, et, dataCollect, itemNumber
					+ "");
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Display types 432, 434 to 436 and 442 to 444 share the UserSysDataList
					// picker; a type not listed in any branch ignores the click.
					if (item.getDisplayType() == 432 || item.getDisplayType() == 434
							|| item.getDisplayType() == 435
							|| item.getDisplayType() == 436
							|| item.getDisplayType() == 442
							|| item.getDisplayType() == 443
							|| item.getDisplayType() == 444) {
						Intent intent = new Intent(context, UserSysDataList.class);
						// The picker gets flag 1 when the item flag is exactly 0 or 1 and flag 0
						// otherwise; for example, item flag 3 sends 0.
						if (flag != 0 && flag != 1) {
							intent.putExtra("flag", 0);
						} else {
							intent.putExtra("flag", 1);
						}
						intent.putExtra("displayType", item.getDisplayType());
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("number", item.getNumber());
						context.startActivity(intent);
					}
					// 单位部门
					else if (item.getDisplayType() == 433) {
						// The unit/department picker follows the same flag rule and adds a
						// "workFlow" extra; the seal branch below sends that extra but no flag.
						Intent intent = new Intent(context, UnitDepActivity.class);
						if (flag != 0 && flag != 1) {
							intent.putExtra("flag", 0);
						} else {
							intent.putExtra("flag", 1);
						}
						intent.putExtra("displayType", item.getDisplayType());
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("workFlow", "workFlow");
						intent.putExtra("number", itemNumber);
						context.startActivity(intent);
					}
					// 印章
					else if (item.getDisplayType() == 445) {
						Intent intent = new Intent(context, SignetActivity.class);
						intent.putExtra("displayType", item.getDisplayType());
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("workFlow", "workFlow");
						intent.putExtra("number", itemNumber);
						context.startActivity(intent);

					}
				}
			});

		}
		// 注册广播
		else {
			System.out.println("父元素广播注册--" + item.getFatherNameStr());
			registerRelationReceiver(context, et, item.getDisplayType(),
					item.getFatherNameStr(), itemNumber);

		}

		return view;
	}

	/**
	 * 自动检测的广播接收器
	 * 
	 * @param et
	 * @param dataCollect
	 * @param viewTag
	 */

	public void registerReceiver(Context context, EditText et, String[] dataCollect,
			String viewTag) {
		// The filter is built from the itemNumber field that drawView sets, not from viewTag. The
		// receiver also gets the item's name string and the shared array.
		Receiver receiver = new Receiver(context, et, dataCollect, itemNumber + "",
				item.getNameStr());
		// The action is "Receiver--" plus the item number, e.g. "Receiver--12", so each field only
		// hears broadcasts sent for its own slot, while the field is in a window.
		IntentFilter filter = new IntentFilter("Receiver" + "--" + itemNumber);
		FlowUtil.registerWhileAttached(view, context, receiver, filter);
	}

	public void registerRelationReceiver(Context context, EditText et, int displayType,
			String fatherName, int itemNumber) {
		RelationReceiver receiver = new RelationReceiver(context, et, displayType,
				fatherName, itemNumber);
		// Every dependent field listens on the same "RelationReceiver" action, so each
		// RelationReceiver gets all relation broadcasts. Each one is built with the parent name,
		// display type and item number of its own field.
		IntentFilter filter = new IntentFilter("RelationReceiver");
		FlowUtil.registerWhileAttached(view, context, receiver, filter);
	}

	@Override
	public String getValue() {
		// Always null; the field's value is kept only in dataCollect.
		return null;
	}
}
