/*
 * Defines the shared vocabulary for workflow form widgets: integer display-type codes, input-type
 * codes, and required and check flags. It also declares the two abstract methods each concrete
 * widget implements to build its Android view and report its value. FormItemDateTime is one such
 * widget and compares FormItem fields against these constants.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.view.View;

import com.selritia.oa.client.datamodel.workflow.Form;

public abstract class FormItemBase {
	// (1)文本框(单行)类型
	public static final int TEXTBOX_SIMPLE = 10;
	/**
	 * Codes are grouped by tens: 1x text boxes, 20 text area, 3x dates and times, 4x selects, 5x
	 * radio and check boxes, 7x uploads, and 6x0 or 6x1 for system pickers.
	 */
	public static final int TEXTBOX_WORD = 11;
	// (3)文本框(整数)类型
	public static final int TEXTBOX_INT = 12;
	// (4)文本框(浮点数)类型
	public static final int TEXTBOX_DOUBLE = 13;
	// (5)文本框(比率)类型
	public static final int TEXTBOX_NUMBER = 14;
	// (6)文本框(URL)类型
	public static final int TEXTBOX_URL = 15;
	// (7)文本框(EMAIL)类型
	public static final int TEXTBOX_EMAIL = 16;
	// (8)文本框(域名)类型
	public static final int TEXTBOX_DOMAIN = 17;
	// (9)文本域(多行)类型
	public static final int TEXTAREA_TEXT = 20;

	// (10)多单选框类型
	public static final int BOOL_RADIOBUTTON = 50;
	// (11)多复选框类型
	public static final int BOOL_CHECKBOX = 51;

	// (12)下拉选择框(多选)类型
	public static final int SELECT_CHECHBOXLIST_MUTI = 41;
	// (13)下拉选择框(单选)类型
	public static final int SELECT_CHECHBOXLIST_SINGLE = 40;
	//(14)下拉选择框类型
	public static final int SELECT_DROPDOWNLIST_SINGLE = 42;
	// (15)条状选框(单选)类型
	public static final int SELECT_LISTBOX_SINGLE = 44;
	// (16)条状选框(多选)类型
	public static final int SELECT_LISTBOX_MUTI = 45;
	
	// (17)日期类型
	public static final int DATETIME_FULLDATE = 30;
	// (18)时间类型
	public static final int DATETIME_FULLTIME = 31;
	// (19)年月类型
	public static final int DATETIME_YEARMONTH = 32;
	// (20)带日的时间段类型
	public static final int TIMSPAN_DAY_HOUR_MINUTE = 33;
	// (21)时间段类型
	public static final int TIMSPAN_HOUR_MINUTE = 34;
	// (22)时间短类型
	public static final int TIMSPAN_HOUR_MINUTE_SHORT = 35;
	// (24)图片上传
	public static final int ATTACKMENT_IMAGES = 71;
	// (25)附件上传
	public static final int ATTACKMENT_FILES = 70;

	// (26)人员类型
	public static final int SYSTEM_USER = 610;
	/**
	 * In each system pair the second code is the first plus one, for example 610 and 611, or 620
	 * and 621.
	 */
	public static final int SYSTEM_USERS = 611;

	// (27)分部类型
	public static final int SYSTEM_SUBCOMPANY = 630;
	public static final int SYSTEM_SUBCOMPANYS = 631;

	// (28)部门类型
	public static final int SYSTEM_DEPARTMENT = 620;
	public static final int SYSTEM_DEPARTMENTS = 621;
	
	// (29)岗位类型
	public static final int SYSTEM_POSITION = 640;
	public static final int SYSTEM_POSITIONS = 641;
	
	// (30)职务类型
	public static final int SYSTEM_POSITION_LEVEL = 650;
	public static final int SYSTEM_POSITION_LEVELS = 651;
	
	// (31)部门根据分部园区过滤
	public static final int SYSTEM_DEPARTMENT_POSITION = 660;
	public static final int SYSTEM_DEPARTMENT_POSITIONS = 661;
	
	/**
	 * Input-type codes are not consecutive (0, 2, 5, 6), so they cannot be used as array indexes
	 * or as a range.
	 */
	public static final int INPUTTYPE_INT = 2;
	public static final int INPUTTYPE_FLOAT = 6;
	public static final int INPUTTYPE_Boolean = 5;
	public static final int INPUTTYPE_NVARCHAR = 0;

	public static final int ISREQUIRED_REQUIRED = 1;
	public static final int ISREQUIRED_UNREQUIRED = 0;

	public static final int ISCHECK_CHECK = 1;
	public static final int ISCHECK_UNCHECK = 0;
	
	/**
	 * Builds and returns the widget's view. FormItemDateTime inflates a fresh view on each call
	 * and tags it with the item number.
	 */
	public abstract View drawView();
	
	public abstract String getValue();
	
	public static Form getSaveFrom(Form baseform){
		return null;
	}
}
