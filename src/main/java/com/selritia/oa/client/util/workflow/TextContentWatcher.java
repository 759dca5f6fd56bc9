package com.selritia.oa.client.util.workflow;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * @说明 给EditText添加文本改变监听
 */
public class TextContentWatcher implements TextWatcher {
	private EditText et;
	private int length = 0;
	private double min = 0;
	private double max = 0;
	private String[] dataCollect;
	private int flag;
	private int isRequired;
	private int index;
	/**
	 * -1 means no check was set, so checkContent is skipped; 0 sets a check that always passes.
	 */
	private int checkType = -1;//0不验证 1只能字母数字下划线,字母开头 2只能整数 3只能数字(带小数) 4网址 5邮箱 6域名
	private String str;

	public TextContentWatcher(EditText et) {
		this.et = et;
	}
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// A length of 0, the default, means no length limit.
		if (length > 0) {
			checkLength(length);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 先判断最大值大于最小值,且最小值不为负数
		if (max > min && min >= 0) {
			// With both bounds left at their default 0 the range check stays off.
			checkRange(max, min);
		}
		// 验证当前输入的内容; 空内容不验证(清空后不再触发)
		// 截断时的 setText 换掉了控件的 Editable, s 已过时, 取控件当前内容; 没有控件(ContentValueSave)时用 s
		Editable text = et != null ? et.getText() : s;
		if (checkType != -1 && text.length() > 0) {
			checkContent(checkType, text.toString());
		}
		this.required(text);
	}

	/**
	 * @param dataCollect
	 *            数组
	 * @param flag
	 *            需要设置的位置标识
	 * @param isRequired
	 *            是否必填, 1 为必填
	 */
	public void setRequired(String[] dataCollect, String flag,
			int isRequired) {
		// flag must be a decimal integer and a valid index into dataCollect; otherwise parseInt or
		// the store in required throws.
		this.flag = Integer.parseInt(flag);
		this.dataCollect = dataCollect;
		this.index = 0;
		this.isRequired = isRequired;
	}

	/**
	 * @说明 文本最大长度
	 * @param length
	 *            文本最大长度
	 */
	public void setCharLength(int length) {
		this.length = length;
	}

	/**
	 * @说明 数值范围的最大与最小值
	 * @param max
	 *            最大值
	 * @param min
	 *            最小值
	 */
	public void setRange(String max, String min) {
		// A value that fails isFloatingpoint is ignored, so the earlier bound, default 0, stays.
		boolean isMaxValid = new ContentVerificationUtil().isFloatingpoint(max);
		if (isMaxValid) {
			this.max = Double.parseDouble(max);
		}
		boolean isMinValid = new ContentVerificationUtil().isFloatingpoint(min);
		if (isMinValid) {
			this.min = Double.parseDouble(min);
		}
	}

	/**
	 * @说明 内容特殊验证
	 * @param checkType 判定标识: 0 不验证, 1 只能字母数字下划线,字母开头 , 2 整数,3 数字(带小数) |4网址 | 5邮箱 | 6 域名
	 * @param str 参数
	 */
	public void setContentCheck(int checkType, String str) {
		this.checkType = checkType;
		this.str = str;
	}

	/** 必填判定 */
	private void required(CharSequence s) {
		if (isRequired == 1) {
			if (s.toString() == null || s.toString().trim().length() == 0) {
				System.out.println("空字符");
				// Required but blank, including whitespace only, stores the marker "null_error"
				// instead of the text.
				dataCollect[flag] = "null_error";
			} else {
				System.out.println("动态输入字符");
				dataCollect[flag] = s.toString();
			}
		} else {
			dataCollect[flag] = s.toString();
		}
	}
	/** 
	 * @方法说明:验证内容长度 
	 * @函数参数:int maxLen 最大长度
	 * @返回类型:void
	 */
	private void checkLength(int maxLen) {
		Editable editable = et.getText();
		int len = editable.length();
		if (len > maxLen) {
			et.setError("输入内容过长,最多输入" + maxLen + "个字符");
			// Each setText calls this watcher again; the cut text has exactly maxLen chars, so the
			// nested call stops at the len > maxLen test.
			et.setText("");
			int selEndIndex = Selection.getSelectionEnd(editable); //获取光标的位置
			String newStr = editable.toString().substring(0, maxLen);//截取新字符串
			et.setText(newStr);
			editable = et.getText();
			int newLen = editable.length();//新字符串的长度
			// Keeps the cursor inside the shorter text, e.g. maxLen 5 with the cursor at 7 puts it
			// at 5.
			if(selEndIndex > newLen){
				selEndIndex = editable.length();
			}
			Selection.setSelection(editable,selEndIndex);
		}
	}
	/** 
	 * @方法说明:输入类型是否为数字 
	 * @函数参数:String str
	 * @返回类型:boolean
	 */
	private boolean checkValue(String str){
		boolean type = true;
		String k = "0123456789.";
		for (int i = 0; i < str.length(); i++) {
			// Only digits and '.' pass, so "-3" is rejected, while "1..2" passes here and then
			// makes Double.parseDouble throw into the empty catch below.
			if (!k.contains(str.charAt(i) + "")) {
				type = false;
				break;
			}
		}
		return type;
	}
	/** 
	 * @方法说明:判断数据是否在范围内 
	 * @函数参数:double big 父组件传进来的最大值
	 * @函数参数:double smail 父组件传进来的最小值
	 * @返回类型:void
	 */
	private void checkRange(double big, double smail) {
		String errorMessge = "请输入" + smail + "到" + big + "的值";
		// 确保文本不为空
		try {
			if (!"".equals(et.getText().toString())) {
				Log.d("relogin", "et.getText().toString()---"+et.getText().toString());
				boolean value = checkValue(et.getText().toString());
				// 输入值为数字
				if (value) {
					double digital = Double.parseDouble(et.getText().toString());
					// 范围比较
					if (smail <= digital && digital <= big) {
					} else {
						et.setError(errorMessge);
						et.setText("");
					}
				} else {
					et.setError("请输入数字");
					et.setText("");
				}
			}
		} catch (Exception e) {
			
		}
	}
	/** 
	 * @方法说明:内容特殊验证
	 * @函数参数:int type 判定标识: 0 不验证, 1 只能字母数字下划线,字母开头 , 2 整数,3 数字(带小数) |4网址 | 5邮箱 | 6 域名
	 * @函数参数:String str 参数
	 * @返回类型:void
	 */
	private void checkContent(int type,String str){
		boolean value = false;
		String err = "";
		if (type == 0) {
			//不验证
			value = true;
		} 
		if(type == 1){
			//只能字母数字下划线，字母开头
			value = new ContentVerificationUtil().isCharLine(str);
			err = "字母数字下划线,字母开头";
		}
		if(type == 2){
			//整数
			value = new ContentVerificationUtil().isInterger(str);
			err = "整数格式不正确";
		}
		if(type == 3){
			//数字(带小数)
			value = new ContentVerificationUtil().isDigital(str);
			err = "数字格式不正确";
		}
		if(type == 4){
			//验证网址
			value = new ContentVerificationUtil().isURL(str);
			err = "地址不正确";
		}if(type == 6){
			//验证域名
			value = new ContentVerificationUtil().isDomainName(str);
			err = "域名格式不正确";
		}
		if(type == 5){
			//Email
			value = new ContentVerificationUtil().isEmail(str);
			err = "邮件格式不正确";
		}
		// A type outside 0 to 6 leaves value false, so the field is cleared with an empty error.
		if (!value) {
			et.setError(err);
			et.setText("");
		}
	}

}
