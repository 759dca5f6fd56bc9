/*
 * Static hand-off fields between selection screens and the screens that open them. A picker writes
 * the result, the caller reads it, typically in onResume after the picker closes, and init methods
 * reset it. Every field is shared process-wide, so only one pick flow can be in progress at a
 * time.
 */
package com.selritia.oa.client.activity.common;

import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.patriarchContact.Patriarch;
import com.selritia.oa.client.datamodel.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择界面（人员、部门、家长、文件）与调用界面之间传递结果的静态变量.
 */
public class Variable {

	/** 选中的人员 */
	public static List<User> userList = new ArrayList<User>();
	/** 选人结果对应的行 */
	public static int index;
	/** 选中的部门（键 depId） */
	public static List<HashMap<String, String>> departmentList = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> copyDepartmentList = new ArrayList<HashMap<String, String>>();
	/** 选中的家长 */
	public static List<Patriarch> patriarchList = new ArrayList<Patriarch>();

	/**
	 * -1 marks that no unit or department has been chosen.
	 */
	public static int unitId = -1;
	public static String unitName = "";
	public static int departmentId = -1;
	public static String departmentName = "";
	public static int preDepartment;
	public static String preDepartmentName = "";

	public static long groupId = 0;
	public static String groupName = "";

	/** FileScanActivity选中的附件 */
	public static File[] fileArray = new File[Global.attachmentNum];
	public static int fileNum;
	/**
	 * The most recently added attachment.
	 */
	public static File file;

	/** FileScanActivity2选中的正文 */
	public static String contentName = "";
	public static File contentFile;

	/** 转发邮件时原有的附件 */
	public static String[] oldPath;
	public static String[] oldAttName;
	public static int pathNum;

	/** 回复短信时带入的收信人 */
	public static String userName = "";
	public static String userPhone = "";
}
