/*
 * Builds a form row of two or three drop-down spinners for a time-span item and writes the joined
 * choice into the app-wide dataCollect array. drawView picks a layout by the item's display type:
 * 33 gives three spinners fed from D, H and M, while 34 and 35 give two fed from H and M. It tags
 * the view with the item number and gives every spinner a listener that shares one record array.
 * On each pick the listener stores the chosen entry, joins the array with hyphens and writes it to
 * dataCollect at the tagged number, so getValue returns null and the result travels only through
 * that array.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

public class FormItemTime extends FormItemBase{

	private Context context;
	private View view;
	private SpinnerAdapter spinnerAdapter1,spinnerAdapter2,spinnerAdapter3;
	private App app;
	/**
	 * Shared array taken from App; each item writes its text at the index of its own item number.
	 */
	private String[]dataCollect;
	private FormItem item;
	private DateTimeAndTimeUtil dataDateTimeUtil;

	@Override
	public String getValue() {
		return null;
	}

	public FormItemTime(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		// The application context must be an App instance, or this cast throws.
		app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		if(item.getDisplayType()==33){
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_dhm, null);
			TextView view3 = (TextView)view.findViewById(R.id.tv1);
			view3.setText(item.getName());

			view.setTag(String.valueOf(item.getNumber()));

			Spinner sp1 = (Spinner)view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner)view.findViewById(R.id.sp2);
			Spinner sp3 = (Spinner)view.findViewById(R.id.sp3);

			String[]s1 = DateTimeAndTimeUtil.D;
			String[]s2 = DateTimeAndTimeUtil.H;
			String[]s3 = DateTimeAndTimeUtil.M;

			spinnerAdapter1 = new SpinnerAdapter(context, s1);
			spinnerAdapter2 = new SpinnerAdapter(context, s2);
			spinnerAdapter3 = new SpinnerAdapter(context, s3);

			sp1.setAdapter(spinnerAdapter1);
			sp2.setAdapter(spinnerAdapter2);
			sp3.setAdapter(spinnerAdapter3);

			// One array is shared by all three listeners, so each pick keeps the earlier picks of
			// the other spinners; slot order follows sp1, sp2, sp3.
			String[]record = new String[3];

			sp1.setOnItemSelectedListener(new onItemSelectedListener(view,record));
			sp2.setOnItemSelectedListener(new onItemSelectedListener(view,record));
			sp3.setOnItemSelectedListener(new onItemSelectedListener(view,record));

		}
		if(item.getDisplayType()==34){
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_hm, null);
			TextView view3 = (TextView)view.findViewById(R.id.tv1);
			view3.setText(item.getName());

			view.setTag(String.valueOf(item.getNumber()));

			Spinner sp1 = (Spinner)view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner)view.findViewById(R.id.sp2);

			String[]s2 = DateTimeAndTimeUtil.H;
			String[]s3 = DateTimeAndTimeUtil.M;

			spinnerAdapter2 = new SpinnerAdapter(context, s2);
			spinnerAdapter3 = new SpinnerAdapter(context, s3);

			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);

			String[]record1 = new String[2];

			sp1.setOnItemSelectedListener(new onItemSelectedListener(view,record1));
			sp2.setOnItemSelectedListener(new onItemSelectedListener(view,record1));
		}
		if(item.getDisplayType()==35){
			view = LayoutInflater.from(context).inflate(R.layout.formitem_time_hm_short, null);
			TextView view3 = (TextView)view.findViewById(R.id.tv1);
			view3.setText(item.getName());

			view.setTag(String.valueOf(item.getNumber()));

			Spinner sp1 = (Spinner)view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner)view.findViewById(R.id.sp2);

			String[]s2 = DateTimeAndTimeUtil.H;
			String[]s3 = DateTimeAndTimeUtil.M;

			spinnerAdapter2 = new SpinnerAdapter(context, s2);
			spinnerAdapter3 = new SpinnerAdapter(context, s3);

			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);

			String[]record2 = new String[2];

			sp1.setOnItemSelectedListener(new onItemSelectedListener(view,record2));
			sp2.setOnItemSelectedListener(new onItemSelectedListener(view,record2));
		}
		// For a display type other than 33, 34 or 35 no branch runs, and the view from an earlier
		// call is returned, or null on the first call.
		return view;
	}

	/**
	 * The record length tells the listener which layout it serves: with 2 slots sp1 reads the H
	 * adapter and sp2 the M adapter, and with 3 slots sp1, sp2 and sp3 read D, H and M. The
	 * adapter fields are read at pick time, not when the listener is built, so a later drawView
	 * call on the same object changes which adapters they point to.
	 */
	class onItemSelectedListener implements AdapterView.OnItemSelectedListener{

		View view;
		String[]record;
		int length;
		onItemSelectedListener(View v,String[]r){
			this.view = v;
			this.record = r;
			length = r.length;
		}
		String finalRecord;
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1,
				int position, long arg3) {
			switch (parent.getId()) {
			case R.id.sp1:
				if(length ==2){
					record[0] = (String)spinnerAdapter2.getItem(position);
				}
				if(length ==3){
					record[0] = (String)spinnerAdapter1.getItem(position);
				}
				break;
			case R.id.sp2:
				if(length ==2){
					record[1] = (String)spinnerAdapter3.getItem(position);
				}
				if(length ==3){
					record[1] = (String)spinnerAdapter2.getItem(position);
				}
				break;
			case R.id.sp3:
				if(length ==3){
					record[2] = (String)spinnerAdapter3.getItem(position);
				}
				break;
			default:
				break;
			}
			// Example: with slots holding a and b the two-slot text is a-b; with a, b and c it is
			// a-b-c.
			if(length ==2){
				finalRecord = record[0]+"-"+record[1];
			}
			if(length ==3){
				finalRecord = record[0]+"-"+record[1]+"-"+record[2];
			}

			// The tag set in drawView holds the item number as text, which is parsed back here as
			// the index into dataCollect.
			dataCollect[Integer.parseInt((String)view.getTag())] = finalRecord+"";

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	class SpinnerAdapter extends ArrayAdapter<String>{

		public SpinnerAdapter(Context context, String[] objects) {
			super(context, android.R.layout.simple_spinner_item, objects);
			super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

	}
}
