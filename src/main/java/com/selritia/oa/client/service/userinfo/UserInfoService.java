/*
 * Fetches the signed-in user's profile, extra attributes, authorities, icon path and postings, and
 * changes passwords. Each method builds a UserInfoCommand with a code and a user id through
 * command, and submit sends it and checks the reply. getUserInfo and getUserOtherInfo copy their
 * results into the static fields of UserInfo. The other methods return their values. Failures,
 * including the null reply that submit can return, surface as exceptions that each method catches
 * and turns into false, null, -1 or "".
 */
package com.selritia.oa.client.service.userinfo;

import android.app.Activity;
import android.content.Context;

import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.user.UserInfoCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/**
 * 用户信息服务: 当前用户的信息、权限与密码
 */
public class UserInfoService extends BaseService {

	Transport transport = new Transport();

	/**
	 * Leaves the shared static activity as it is.
	 */
	public UserInfoService() {
	}

	public UserInfoService(Activity activity) {
		BaseService.activity = activity;
	}

	public UserInfoService(Context context) {
		// The context is cast to Activity, so passing a non-Activity context throws
		// ClassCastException here.
		this((Activity) context);
	}

	/**
	 * 发送请求并检查应答; 失败返回null
	 */
	private UserInfoCommand submit(UserInfoCommand command) {
		BaseCommand recvBaseCmd = transport.submit(command);
		checkValid(recvBaseCmd);
		// A null reply gives null here. The caller's next call on it throws NullPointerException,
		// which the caller's catch block turns into its failure value.
		return recvBaseCmd == null ? null : new UserInfoCommand(recvBaseCmd);
	}

	private UserInfoCommand command(int code, int userId) {
		UserInfoCommand command = new UserInfoCommand();
		command.setCommand(code);
		command.setUserId(userId);
		return command;
	}

	/**
	 * 获取当前用户的基本信息, 保存到 UserInfo
	 */
	public boolean getUserInfo() {
		try {
			// The request uses user id -1 for the current user. A null user throws before any
			// UserInfo field is written.
			User user = submit(command(UserInfoCommand.CMD_USER_INFO, -1)).getUserInfo();
			UserInfo.userId = user.getUserId();
			UserInfo.userName = user.getUserName();
			UserInfo.companyId = user.getUnitId();
			UserInfo.companyName = user.getUnitName();
			UserInfo.departmentId = user.getDepartmentId();
			UserInfo.departmentName = user.getDepartmentName();
			UserInfo.userJobId = user.getJobId();
			UserInfo.userJobName = user.getJobName();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取用户的民族、文化程度、党派, 保存到 UserInfo
	 * @param flag 按位取字段(63 全部)
	 */
	public boolean getUserOtherInfo(int userId, int flag) {
		try {
			UserInfoCommand command = command(UserInfoCommand.CMD_USER_OTHER_INFO, userId);
			command.setFlag(flag);
			// Entries 0, 2 and 4 are cast to Integer and entries 1, 3 and 5 to String. A null
			// entry leaves the previous UserInfo value in place. An array shorter than six throws
			// and returns false, but entries copied before that point stay written.
			Object[] info = submit(command).getOtherInfo(flag);
			if (info[0] != null)
				UserInfo.userNationId = (Integer) info[0];
			if (info[1] != null)
				UserInfo.userNation = (String) info[1];
			if (info[2] != null)
				UserInfo.userDegreeId = (Integer) info[2];
			if (info[3] != null)
				UserInfo.userDegree = (String) info[3];
			if (info[4] != null)
				UserInfo.userPartyId = (Integer) info[4];
			if (info[5] != null)
				UserInfo.userParty = (String) info[5];
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取用户详细信息
	 * @param flag 按位取字段(0x7FFFF 全部)
	 */
	public User getUserInfoDetail(int userId, int flag) {
		try {
			UserInfoCommand command = command(UserInfoCommand.CMD_USER_INFO_DETAIL, userId);
			command.setFlag(flag);
			// The same flag selects the fields in the request and is used to parse the reply.
			return submit(command).getUserInfoDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取权限
	 * @param authority 权限编码, ","分隔
	 * @return 每个编码"0"/"1", ","分隔; 失败返回null
	 */
	public String getUserAuthority(int userId, String authority) {
		try {
			UserInfoCommand command = command(UserInfoCommand.CMD_USER_AUTHORITY, userId);
			command.setAuthority(authority);
			return submit(command).getString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 修改密码(MD5)
	 * @return 1 成功
	 */
	public int changePassword(int userId, String oldPassword, String newPassword) {
		try {
			UserInfoCommand command = command(UserInfoCommand.CMD_CHANGE_PASSWORD, userId);
			command.setPassword(oldPassword, newPassword);
			// The server's state is returned as is. -1 is this method's own failure value.
			return submit(command).getResultState();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 获取头像地址, 无则""
	 */
	public String getUserIconPath(int userId) {
		try {
			String path = submit(command(UserInfoCommand.CMD_USER_ICON_PATH, userId)).getString();
			// A missing path becomes "", so callers can test the length instead of checking for
			// null.
			return path == null ? "" : path;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取用户的任职(部门、岗位)列表
	 */
	public PageData getUserInfoList(int userId) {
		try {
			return submit(command(UserInfoCommand.CMD_USER_INFO_LIST, userId)).getUserInfoList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
