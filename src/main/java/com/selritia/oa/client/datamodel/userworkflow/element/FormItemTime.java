/*
 * Renders a duration field as two or three spinners and writes the joined choice into this item's
 * slot of the shared App.dataCollect array. drawView picks the layout by display type: 205 gets
 * three spinners, and 204 or 206 get two. It fills the spinners from the DateTimeAndTimeUtil D, H
 * and M arrays, sizes record to match, and tags the root view with the item number. One shared
 * onItemSelectedListener maps each spinner id to a record position. Once every position holds a
 * choice, it stores the joined string in the slot named by that tag.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

public class FormItemTime extends UserFormItemBase {
	private Context context;
	private UserFormItem item;
	/**
	 * spinnerAdapter1 always backs D, spinnerAdapter2 H and spinnerAdapter3 M, even though the
	 * two-spinner layouts attach H and M to sp1 and sp2.
	 */
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	private DateTimeAndTimeUtil dataDateTimeUtil;
	private onItemSelectedListener oItemSelectedListener = new onItemSelectedListener();
	/**
	 * Current choice per spinner. length is 3 for type 205 and 2 for types 204 and 206, and the
	 * listener uses it to tell the layouts apart.
	 */
	private String[] record;
	private String finalRecord;
	int length;
	private View view;
	private App app;
	private String[] dataCollect;

	public FormItemTime(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = ((App) context.getApplicationContext());
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {

		int flag = item.getFlag();
		// The three display-type checks are separate ifs; any other type leaves view unset and
		// drawView returns null.
		if (item.getDisplayType() == 205) {
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_dhm, null);
			TextView view = (TextView) this.view.findViewById(R.id.tv1);
			view.setText(item.getName());

			TextView tv_required = (TextView) this.view.findViewById(R.id.tv_required);

			EditText text = (EditText) this.view.findViewById(R.id.et);
			// The tag holds the item number as a string, and the listener parses it back to index
			// dataCollect, so it must be set before any selection event.
			this.view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) this.view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) this.view.findViewById(R.id.sp2);
			Spinner sp3 = (Spinner) this.view.findViewById(R.id.sp3);
			String[] D = DateTimeAndTimeUtil.D;
			String[] H = DateTimeAndTimeUtil.H;
			String[] M = DateTimeAndTimeUtil.M;
			spinnerAdapter1 = new SpinnerAdapter(context, D);
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			sp1.setAdapter(spinnerAdapter1);
			sp2.setAdapter(spinnerAdapter2);
			sp3.setAdapter(spinnerAdapter3);
			record = new String[3];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);
			sp3.setOnItemSelectedListener(oItemSelectedListener);

			// Bit 0 of the flag only shows the required marker here; drawView does not write the
			// slot.
			if ((flag & 1) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}
		}
		// 204:时分显示类型
		if (item.getDisplayType() == 204) {
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_hm, null);
			TextView view = (TextView) this.view.findViewById(R.id.tv1);
			view.setText(item.getName());
			TextView tv_required = (TextView) this.view.findViewById(R.id.tv_required);
			this.view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) this.view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) this.view.findViewById(R.id.sp2);
			String[] H = DateTimeAndTimeUtil.H;
			String[] M = DateTimeAndTimeUtil.M;
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);
			record = new String[2];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);
			if ((flag & 1) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}
		}
		// 206:小时与分短时间类型
		// 两个下拉框：小时 分钟
		if (item.getDisplayType() == 206) {
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_hm_short, null);
			TextView view = (TextView) this.view.findViewById(R.id.tv1);
			view.setText(item.getName());
			TextView tv_required = (TextView) this.view.findViewById(R.id.tv_required);
			this.view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) this.view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) this.view.findViewById(R.id.sp2);
			String[] H = DateTimeAndTimeUtil.H;
			String[] M = DateTimeAndTimeUtil.M;
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);
			record = new String[2];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);
			if ((flag & 1) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * 适配器--自己写spinner的适配器
	 */
	class SpinnerAdapter extends ArrayAdapter<String> {
		/**
		 * Uses the platform's simple spinner item and dropdown layouts for the given string array.
		 */
		public SpinnerAdapter(Context context, String[] objects) {
			super(context, android.R.layout.simple_spinner_item, objects);
			super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	/*
	 * 自定义监听事件
	 */
	class onItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Spinner ids repeat across layouts, so the same id means a different list depending
			// on length. With length 2, sp1 is H and sp2 is M; with length 3, sp1 is D, sp2 is H
			// and sp3 is M.
			switch (arg0.getId()) {
			case R.id.sp1:
				if (length == 2)
					record[0] = spinnerAdapter2.getItem(arg2);
				if (length == 3)
					record[0] = spinnerAdapter1.getItem(arg2);
				break;
			case R.id.sp2:
				if (length == 2)
					record[1] = spinnerAdapter3.getItem(arg2);
				if (length == 3)
					record[1] = spinnerAdapter2.getItem(arg2);
				break;
			case R.id.sp3:
				if (length == 3)
					record[2] = spinnerAdapter3.getItem(arg2);
				break;

			}

			// Parts are joined with "-"; for example, choices a and b give "a-b". A record entry
			// that is not yet filled is null, which string concatenation turns into "null".
			if (length == 2)
				finalRecord = record[0] + "-" + record[1];
			if (length == 3)
				finalRecord = record[0] + "-" + record[1] + "-" + record[2];

			// Nothing is stored until every spinner has reported a choice, since an unset part
			// puts "null" into the joined string. A three-part result equal to the "\t0-\t0-\t0"
			// literal is stored as the "null_error" marker instead.
			if (!(finalRecord.contains("null")))
				if (finalRecord.equals("\t0-\t0-\t0")) {
					dataCollect[Integer.parseInt(view.getTag() + "")] = "null_error";
				} else {
					dataCollect[Integer.parseInt(view.getTag() + "")] = finalRecord;
				}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	@Override
	public String getValue() {
		// Always null; the value is kept only in dataCollect.
		return null;
	}
}
