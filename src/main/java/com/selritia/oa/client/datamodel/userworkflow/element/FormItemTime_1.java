/*
 * Builds a duration field with day, hour and minute boxes and keeps its value in the app-wide
 * dataCollect array at index itemNumber. drawView inflates the layout and attaches one textWatcher
 * to each box. Each watcher limits its box to three characters and checks the digits and range.
 * Accepted text goes into the shared record array, and the whole slot is then rebuilt as
 * day.hour:minute:00. A rejected value clears its box and shows a red popup through showError,
 * which keeps the newest popup in pop.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.ContentVerificationUtil;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

/**
 * 用户自定义表单-时间
 */
public class FormItemTime_1 extends UserFormItemBase{
	/**
	 * Set only in drawView, and only for TIMSPAN_DAY_HOUR_MINUTE; for any other display type it
	 * stays null.
	 */
	private View view;
	private EditText day;
	private EditText hour;
	private EditText minute;
	private boolean isRequire=false;
	private DateTimeAndTimeUtil dataDateTimeUtil;
	/**
	 * Three slots (day, hour, minute) shared by the three watchers; a single space " " marks a
	 * blank box.
	 */
	private String[] record;
	private PopupWindow pop;
	private int itemNumber;
	private App app;
	private int displayType;
	private UserFormItem item;
	/**
	 * Array taken from App; this item writes only index itemNumber, using "null_error" for an
	 * empty required field.
	 */
	private String [] dataCollect;
	private Context context;
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	/**
	 * Bit 0 set means the field is required.
	 */
	private int flag;
	/**
	 * itemNumber must be a valid index into app.dataCollect, because every later write uses it.
	 */
	public FormItemTime_1(Context context, UserFormItem item) {
		this.context=context;
		this.item=item;
		app=(App)context.getApplicationContext();
		dataCollect=app.dataCollect;
		itemNumber=item.getNumber();
		displayType=item.getDisplayType();
	}

	public View drawView(){
		// Only this display type builds anything; any other type makes drawView return null.
		if(displayType==TIMSPAN_DAY_HOUR_MINUTE){
			//天，时，分
			LayoutInflater inflater= LayoutInflater.from(context);
			view=inflater.inflate(R.layout.formitem_time_dhm_1, null);
			TextView tv=(TextView)view.findViewById(R.id.tv1);
			TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
			EditText text=(EditText)view.findViewById(R.id.et);
			tv.setText(item.getName());
			day=(EditText)view.findViewById(R.id.day);
			hour=(EditText)view.findViewById(R.id.hour);
			minute=(EditText)view.findViewById(R.id.minute);
			day.setInputType(InputType.TYPE_CLASS_NUMBER);
			hour.setInputType(InputType.TYPE_CLASS_NUMBER);
			minute.setInputType(InputType.TYPE_CLASS_NUMBER);
			flag = item.getFlag();
			//默认: 三个框都空, 如 afterTextChanged 对没填的选填项所存
			dataCollect[itemNumber]="";
			// All slots start blank; the watchers fill them in as the user types.
			record = new String[3];
			record[0] = " ";
			record[1] = " ";
			record[2] = " ";
			// The watchers are attached without any setText, so they fire only on user edits.
			day.addTextChangedListener(new textWatcher(day));
			hour.addTextChangedListener(new textWatcher(hour));
			minute.addTextChangedListener(new textWatcher(minute));
			//判断是否必填项
			if((flag&1) == 1){
				tv_required.setVisibility(view.VISIBLE);
				isRequire = true;
				// record was just set to all blanks, so a required field always starts as
				// "null_error" until the user types.
				boolean has_data = true;
				//判断是否有输入
				if(record[0].equals(" ")&&record[1].equals(" ")&&record[2].equals(" "))
					has_data = false;
				//传回数据值
				if(has_data)
					dataCollect[itemNumber] = record[0] + "." + record[1] + ":" + record[2] + ":00";
				else
					dataCollect[itemNumber] = "null_error";
			}
		} 
		return view;	
	}
	/**
	 * Returns null. The value is published only through dataCollect.
	 */
	public String getValue(){
		
		return null;

	}
	
	/**
	 * One instance per box; et's id decides which record slot afterTextChanged updates.
	 */
	class textWatcher implements TextWatcher{
		
		private int maxLen = 3;  //设置总长度
		private int len;
		private long num;
		private EditText et;
		public textWatcher(EditText et){
			this.et = et;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		//在文本改变时被执行，可以用来限制文本的长度
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			Editable editable = et.getText();
			len = editable.length(); //获取当前的总长度
			// Text longer than three characters is cut back. Typing "1234" leaves "123", with the
			// cursor clamped to 3.
			if(len > maxLen){
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				//截取新字符串
				String newStr = str.substring(0,maxLen);
				// This setText makes the watcher run again with the shortened text, so
				// afterTextChanged sees at most three characters.
				et.setText(newStr);
				editable = et.getText();
				//新字符串的长度
				int newLen = editable.length();
				//旧光标位置超过字符串长度
				if(selEndIndex > newLen){
					selEndIndex = editable.length();
				}
				//设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
				
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			System.out.println("content--:"+content);
			// Empty text blanks its record slot; other text that isInterger rejects leaves record
			// and dataCollect unchanged. Accepted text is at most 3 digits, so parseLong cannot
			// overflow.
			boolean value = new ContentVerificationUtil().isInterger(content);
			if(value || content.length()==0){
				if(!value){
					// Empty text blanks the slot for this box: day 0, hour 1, otherwise minute 2.
					record[et.getId()==R.id.day ? 0 : et.getId()==R.id.hour ? 1 : 2] = " ";
				} else {
				num = Long.parseLong(content);
				switch(et.getId()){
				case R.id.day:
					// Day has no upper bound; only a negative value is rejected.
					if(0 > num){
						showError("请输入整数",et);
						// Clearing the box runs afterTextChanged again with empty text, which
						// blanks the slot and rewrites dataCollect.
						et.setText("");
						record[0] = " ";
					}else{
						record[0] = content;
					}
				break;
				case R.id.hour:	
					// Hour must be 0 to 23, so "24" is rejected and cleared.
					if(0 > num || num > 23){
						showError("输入0到23之间的整数",et);
						et.setText("");
						record[1] = " ";

					}else{
						record[1] = content;
						// A valid hour or minute dismisses any error popup still showing; the day
						// branch does not.
						if(pop!=null&&pop.isShowing()){
							pop.dismiss();
						}

					}
				break;
				case R.id.minute:
					// Minute must be 0 to 59.
					if(0 > num || num > 59){
						showError("输入0到59之间的整数",et);
						et.setText("");
						record[2] = " ";

					}else{
						record[2] = content;
						if(pop!=null&&pop.isShowing()){
							pop.dismiss();
						}
					}
				break;
				}
				}
				boolean has_data = true;
				//判断是否有输入
				if(record[0].equals(" ")&&record[1].equals(" ")&&record[2].equals(" ")){
					has_data = false;
				}
				System.out.println("-------has data?----"+has_data);
				// For a required field, one filled box is enough, and blanks are joined as they
				// are. Day "5" alone gives "5. : :00".
				if(isRequire){
					if(has_data)
						dataCollect[itemNumber] = record[0] + "." + record[1] + ":" + record[2] + ":00";
					else
						dataCollect[itemNumber] = "null_error";
				} else {
					// An optional field with all boxes blank stores "" and no error.
					if(record[0].equals(" ")&&record[1].equals(" ")&&record[2].equals(" ")){
						dataCollect[itemNumber] = "";
					} else {
						// Blank slots are padded: day becomes "0", hour and minute become "00".
						// For example, day 5, hour 12 and no minute give "5.12:00:00"; record itself
						// keeps the blanks.
						String[] shown = record.clone();
						for(int i = 0; i< shown.length;i++){
							if(" ".equals(shown[i])){
								if(i==0)
									shown[0] = "0";
								else
									shown[i] = "00";
							}
						}
						dataCollect[itemNumber] = shown[0] + "." + shown[1] + ":" + shown[2] + ":00";
						}
				}
		}
	}
	}
	/**
	 * Shows msg in red below v. An earlier popup is dismissed first, so pop always holds the one
	 * on screen.
	 */
	private void showError(String msg,View v){
		TextView textView = new TextView(context);
		textView.setTextColor(Color.RED);
		textView.setText(msg);
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}
		// The popup sizes itself to the message and is anchored just below the box that failed.
		pop = new PopupWindow(textView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pop.showAsDropDown(v);
	}
}
