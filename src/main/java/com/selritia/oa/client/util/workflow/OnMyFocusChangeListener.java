/*
 * Checks an EditText's content when it loses focus with the ContentVerificationUtil check chosen
 * by CheckType, and on failure shows the error text and empties the field.
 */
package com.selritia.oa.client.util.workflow;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class OnMyFocusChangeListener implements View.OnFocusChangeListener{
	// 数据控件输入数据
	private String text;
	private int CheckType;// 验证类型 0普通 1字符 2整型 3数值 4URL 5email 6域名

	public OnMyFocusChangeListener(int CheckType, String text) {
		this.CheckType = CheckType;
		this.text = text;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		//如果失去焦点，则验证格式是否正确
		if (!hasFocus) {
			EditText et = (EditText) v;
			// The text given to the constructor is replaced here by the field's current content.
			text = et.getText().toString();
			boolean b = false;
			String error = "";
			if (CheckType == 0) {
				b = true;
				// The input type is set only on focus loss, so it applies from the next edit.
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			if (CheckType == 1) {
				b = new ContentVerificationUtil().isCharLine(text);
				error = "字母数字下划线,字母开头";
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			if (CheckType == 2) {
				b = new ContentVerificationUtil().isInterger(text);
				error = "整数格式不正确";
				et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			if (CheckType == 3) {
				b = new ContentVerificationUtil().isDigital(text);
				error = "数字格式不正确";
				et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			if (CheckType == 4) {
				b = new ContentVerificationUtil().isURL(text);
				error = "地址不正确";
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			}
			if (CheckType == 6) {
				b = new ContentVerificationUtil().isDomainName(text);
				error = "域名格式不正确";
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			}
			if (CheckType == 5) {
				b = new ContentVerificationUtil().isEmail(text);
				error = "邮件格式不正确";
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			// A CheckType outside 0 to 6 leaves b false and error empty, so the field is cleared
			// with an empty error.
			if (b == false) {
				et.setError(error);
				et.setText("");
			}
		}
	}

}
