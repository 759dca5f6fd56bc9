/*
 * Checks an EditText each time it loses focus: a numeric range check if bounds are set, then a
 * format check if a type is set. A failed check shows an error on the field and clears its text.
 * setRange and setContentCheck configure the checks and take effect on the next loss of focus.
 */
package com.selritia.oa.client.util.workflow;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 *	检验控件焦点改变事件 
 */
public class FocusChange implements View.OnFocusChangeListener {
	
	private EditText et;
	/**
	 * With both bounds left at 0 the range check is off, because it needs max > min.
	 */
	private double min = 0;
	private double max = 0;
	private int checkType = -1;
	private String str;
	/** 超出范围时的提示，为空时用默认提示 */
	protected String rangeMessage;
	
	public FocusChange(EditText et) {
		this.et = et;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			System.out.println("max--" +max);
			System.out.println("min--" +min);
			System.out.println("checkType--" +checkType);
			System.out.println("et.getText--" +et.getText().toString());
			// A negative min also turns the range check off.
			if (max > min && min >= 0) {				
				checkRange(max, min);
			}
			
			// -1 means no format check; if the range check just cleared the field, this check sees
			// an empty string.
			if (checkType != -1) {
				checkContent(checkType,et.getText().toString());
			}	
		}	
	}
	
	public void setRange(String max,String min){		
		// An argument that is not numeric leaves the earlier bound in place.
		boolean value_1 = new ContentVerificationUtil().isFloatingpoint(max);
		if( value_1 ){
			this.max = Double.parseDouble(max);
		}	
		boolean value_2 = new ContentVerificationUtil().isFloatingpoint(min);
		if( value_2 ){
			this.min = Double.parseDouble(min);
		}	
	}
	
	public void setContentCheck(int checkType,String str){
		this.checkType = checkType;
		this.str = str;
	}
	
	/**
	 * 范围限制
	 * @param max	最大值
	 * @param min	最小值
	 */
	private void checkRange(double max, double min ) {
		// The default message uses the double bounds, so min 1 and max 10 read "请输入1.0到10.0的值".
		String errorMessge = rangeMessage != null ? rangeMessage : "请输入" + min+"到" + max + "的值";
		try {
			// An empty field is skipped, so leaving it blank passes the range check.
			if (!"".equals(et.getText().toString() ) ) {
				boolean value = new ContentVerificationUtil().isFloatingpoint(et.getText().toString());	
				if( value ){
					double digital = Double.parseDouble(et.getText().toString());
					// Both bounds are inclusive: with 1 to 10, both 1 and 10 pass.
					if (!(min <= digital && digital <= max)) {
						et.setError(errorMessge);
						et.setText("");
					}
				}else{
					et.setError("请输入数字");
					et.setText("");
				}				
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks the text the field holds when it loses focus. Type 0 always passes. Any type not handled here
	 * leaves value false, so the field is cleared with an empty error.
	 */
	private void checkContent(int checkType,String et) {
		boolean value = false;
		String err = "";
		if (checkType == 0){
			value = true;
			// The input type is set only on this check, so the matching keyboard applies to edits
			// after the first focus loss.
			this.et.setInputType( InputType.TYPE_CLASS_TEXT );
		}	
		
		if (checkType == 1){
			value = new ContentVerificationUtil().isCharLine(et);
			err = "字母数字下划线,字母开头";
			this.et.setInputType( InputType.TYPE_CLASS_TEXT );
		} 
		
		if (checkType == 2){
			value = new ContentVerificationUtil().isInterger(et);
			err = "整数格式不正确";
			this.et.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
		} 
		
		if (checkType == 3){
			System.out.println("数字格式不正确---------:"+value);
			value = new ContentVerificationUtil().isFloatingpoint(et);
			err = "数字格式不正确";
			this.et.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
		}
		
		if (checkType == 4){
			value = new ContentVerificationUtil().isURL(et);
			err = "地址不正确";
			this.et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI );
		}
		
		if (checkType == 6){
			value = new ContentVerificationUtil().isDomainName(et);
			err = "域名格式不正确";
			this.et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI );
		}
		
		if (checkType == 5){
			value = new ContentVerificationUtil().isEmail(et);
			err = "邮件格式不正确";
			this.et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
		} 
		
		// A failed check clears the field, so the user has to type the value again.
		if (!value) {
			this.et.setError(err);
			this.et.setText("");
		}
	}

}
