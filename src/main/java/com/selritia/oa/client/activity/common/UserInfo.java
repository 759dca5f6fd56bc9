/*
 * Process-wide static copy of the logged-in user's profile, filled after login and read anywhere.
 * String fields start as empty strings so display code can concatenate them without null checks,
 * and int ids start at 0. userId 0 is what TopBar treats as not logged in.
 */
package com.selritia.oa.client.activity.common;

/**
 * 当前登录用户的信息（登录后由PanelActivity和UserInfoService写入）.
 */
public class UserInfo {

	public static int userId;
	public static String userName = "";
	public static String userAccount = "";
	public static String userSex = "";
	public static int companyId;
	public static String companyName = "";
	public static int departmentId;
	public static String departmentName = "";
	public static int userJobId;
	public static String userJobName = "";
	public static String userNember = "";
	public static String userTelephone = "";
	public static String phoneNum = "";
	public static String userPhone = "";
	public static String userMail = "";
	public static String userEntryTime = "";
	public static String userPic = "";
	public static int userRankId;
	public static String userRank = "";
	/** 民族、学历、政治面貌（UserInfoService.getUserOtherInfo写入） */
	public static String userNation = "";
	public static int userNationId;
	public static String userDegree = "";
	public static int userDegreeId;
	public static String userParty = "";
	public static int userPartyId;
}
