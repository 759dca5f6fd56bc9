/*
 * Abstract base for the custom form fields, holding the integer codes those fields compare against
 * item types and sources. The codes cover check types, input types, data sources, relation sources
 * and display types for images, documents, dates and durations. Each subclass implements drawView
 * to build its view and getValue. The duration fields match their display type against the TIMSPAN
 * codes, and the upload field uses DOCUMENT and defaultImageType.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.view.View;

import com.selritia.oa.client.datamodel.workflow.Form;

/**
 * 表单控件：
 * 图片控件DisplayType：602
 * 附件控件DisplayType：601
 * 日期控件DisplayType：462
 * 日期时间控件DisplayType：463
 * 周控件DisplayType：464
 * 时长控件DisplayType：204
 * 时长控件DisplayType：205	时长的值样式是这样：天.时:分:00 如：5.12:01:00  即：5天12小时1分。
 * 时长控件DisplayType：206
 *  
 */
/*************
 * 此类为自定义表单的字段设计界面所用到的类
 */
public abstract class UserFormItemBase {

	/**
	 * Check-type codes 0 to 6.
	 */
	public static final int CHECKTYPE_NULL = 0;
	public static final int CHECKTYPE_PASSWORD = 1;
	public static final int CHECKTYPE_INTERGER = 2;
	public static final int CHECKTYPE_NUMBER = 3;
	public static final int CHECKTYPE_WEB = 4;
	public static final int CHECKTYPE_EMAIL = 5;
	public static final int CHECKTYPE_DOMAIN = 6;

	// INPUTTYPE（输入框或下拉列表框类）
	public static final int INPUTTYPE_NVARCHAR = 0;
	/**
	 * Input-type codes; 1 is not defined here.
	 */
	public static final int INPUTTYPE_INT = 2;

	// DATASOURCE（文本框或下拉列表框）
	public static final int TEXTBOX = 1;
	/**
	 * Text box and list codes. Plain, integer and number text boxes use 1, 2 and 3, and the
	 * list-style controls use 301 to 303.
	 */
	public static final int TEXTAREA = 101;
	public static final int TEXTBOX_INTERGRT = 2;
	public static final int TEXTBOX_NUMBER = 3;
	public static final int DROPDOWN_BOX = 301;
	public static final int LIST_BOX = 302;
	public static final int SELECT_BUTTON = 303;

	// DataSourceType
	public static final int DEPARTMENT = 403;
	/**
	 * Source codes 401 to 415; ACCOUNT (407) is declared out of order, after DEGREE.
	 */
	public static final int NAME = 401;
	public static final int UNIT = 402;
	public static final int RANK = 404;
	public static final int JOB = 405;
	public static final int DETAILJOB = 406;
	public static final int ID = 408;
	public static final int TELL = 409;
	public static final int EMAIL = 410;
	public static final int ENTRY_DATE = 411;
	public static final int NATION = 412;
	public static final int DEGREE = 413;
	public static final int ACCOUNT = 407;

	// 关联数据sourcetype
	public static final int RELATION_USER = 431;
	/**
	 * Relation codes 431 to 445, each 30 above the matching source code: UNIT 402 pairs with
	 * RELATION_UNIT 432, and SIGNATURE 415 with RELATION_SEAL 445.
	 */
	public static final int RELATION_UNIT = 432;
	public static final int RELATION_DEPARTMENT = 433;
	public static final int RELATION_RANK = 434;
	public static final int RELATION_JOB = 435;
	public static final int RELATION_DETAILJOB = 436;
	public static final int RELATION_ACCOUNT = 437;
	public static final int RELATION_ID = 438;
	public static final int RELATION_TELL = 439;
	public static final int RELATION_EMAIL = 440;
	public static final int RELATION_ENTRY_DATE = 441;
	public static final int RELATION_NATION = 442;
	public static final int RELATION_DEGREE = 443;
	public static final int RELATION_PARTY = 444;
	public static final int RELATION_SEAL = 445;

	public static final int PARTY = 414;
	public static final int SIGNATURE = 415;

	/* 图片控件 */
	public static final int IMAGE = 602;
	/**
	 * Comma-separated list that FormItemUpLoad sends as allowType for items that are not DOCUMENT.
	 */
	public static final String defaultImageType="jpg,jpeg,gif,bmp,png";
	/* 附件控件 */
	public static final int DOCUMENT = 601;

	/* 日期控件 */
	public static final int DATETIME_FULLDATE = 202;
	/**
	 * Date-time codes 201 to 203.
	 */
	public static final int DATETIME_FULLTIME = 201;
	public static final int DATETIME_YEARMONTH = 203;
	
	/* 日期控件 */
	public static final int DATE = 461;
	/* 时间控件 */
	public static final int TIME = 462;
	/* 日期时间控件 */
	public static final int DATE_TIME = 463;
	/* 周控件 */
	public static final int WEEK = 464;
	/* 时长控件 */
	public static final int TIMSPAN_HOUR_MINUTE = 204;
	/**
	 * FormItemTime_1 draws 205; FormItemTime_2 draws 204 and 206 with two different layouts.
	 */
	public static final int TIMSPAN_DAY_HOUR_MINUTE = 205;
	public static final int TIMSPAN_HOUR_MINUTE_SHORT = 206;
	
	/**
	 * Returns null for any form.
	 */
	public static Form getSaveFrom(Form form) {
		return null;
	}

	/**
	 * In each subclass shown, this inflates the field and seeds the item's dataCollect slot.
	 */
	abstract public View drawView();
	
	/**
	 * Each subclass shown returns null.
	 */
	abstract public String getValue();
}
