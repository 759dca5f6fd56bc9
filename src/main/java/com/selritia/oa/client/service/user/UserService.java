/*
 * Queries organisation data from the server: units, departments, jobs, job ranks and users. Each
 * public method gets a UserCommand carrying its code from command, sets the query fields and hands
 * the command to request with a method reference that parses the reply. request sends the command
 * through transport, runs checkValid, wraps the reply in a new UserCommand and applies the parser.
 * Any exception is printed and yields null, so every public method returns null on failure.
 */
package com.selritia.oa.client.service.user;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.user.UserCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.Unit;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.util.Map;

/**
 * 单位、部门、职位与用户查询服务. 失败时返回 null, 错误状态已交 checkValid 处理.
 */
public class UserService extends BaseService {

	private Transport transport = new Transport();

	/**
	 * activity 为 null 时(字段初始化时尚未赋值)保留原来的 activity
	 */
	public UserService(Activity activity) {
		// activity is a static field of BaseService, so this assignment is seen by every service.
		// A null argument leaves in place the activity set by an earlier service.
		if (activity != null)
			BaseService.activity = activity;
	}

	/**
	 * Turns a checked reply into the result type. The UserCommand method references passed by the
	 * public methods fit this interface.
	 */
	private interface Parser<T> {
		T parse(UserCommand recv);
	}

	/** 发送请求并解析应答, 出错时为 null */
	private <T> T request(UserCommand command, Parser<T> parser) {
		try {
			BaseCommand recv = transport.submit(command);
			super.checkValid(recv);
			// The parser runs inside the try block, so an exception while parsing the reply also
			// gives null.
			return parser.parse(new UserCommand(recv));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates a command that holds only its code. Callers set the remaining fields before calling
	 * request.
	 */
	private UserCommand command(int code) {
		UserCommand command = new UserCommand();
		command.setCommand(code);
		return command;
	}

	/**
	 * 用户搜索列表(282)
	 */
	public PageData getUserSearchList(int unitId, int depId, String content, int pageSize, int pageNum,
			boolean isNeedPhone, boolean isGetPhone, boolean isGetIcon, boolean containSubDep) {
		UserCommand command = command(UserCommand.CMD_USER_SEARCH);
		command.setUnitId(unitId);
		command.setDepartmentId(depId);
		command.setContent(content);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		command.setIsNeedPhone(isNeedPhone);
		command.setIsGetPhone(isGetPhone);
		command.setIsGetIcon(isGetIcon);
		command.setContainSubDep(containSubDep);
		return request(command, UserCommand::getUserSearchList);
	}

	/**
	 * 部门列表(1007): parentId 为单位、部门 id, 0 为根
	 */
	public PageData getDepartmentList(int parentId) {
		UserCommand command = command(UserCommand.CMD_USER_DEPARTMENT_LIST);
		command.setDepartmentId(parentId);
		return request(command, UserCommand::getDepartmentList);
	}

	/**
	 * 单位列表(1013), 应答的上级单位记入 superId
	 */
	public PageData getUnitList(int unitId, int sign, int pageSize, int pageNum) {
		UserCommand command = command(UserCommand.CMD_UNIT_LIST);
		// The unit id and sign travel inside a Unit object rather than as separate command fields.
		Unit unit = new Unit();
		unit.setUnitId(unitId);
		unit.setSign(sign);
		command.setUnit(unit);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return request(command, UserCommand::getUnitList);
	}

	/**
	 * 部门用户列表(1008)
	 */
	public PageData getUserList(int depId, boolean isNeedPhone, int pageSize, int pageNum) {
		UserCommand command = command(UserCommand.CMD_USER_USER_LIST);
		command.setDepartmentId(depId);
		command.setIsNeedPhone(isNeedPhone);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return request(command, UserCommand::getUserList);
	}

	/**
	 * 职位列表(274), jobRankId 为 -1 时取全部
	 */
	public PageData getJobList(int jobRankId, int pageSize, int pageNum) {
		UserCommand command = command(UserCommand.CMD_GET_JOB_LIST);
		command.setIdInt(jobRankId);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return request(command, UserCommand::getJobList);
	}

	/**
	 * 职位等级列表(273)
	 */
	public PageData getJobRankList() {
		// The job rank list takes no arguments, so the bare command is sent.
		return request(command(UserCommand.CMD_GET_JOB_RANK), UserCommand::getJobRankList);
	}

	/**
	 * 用户详细信息(283)
	 */
	public User getUserInfo(int userId) {
		UserCommand command = command(UserCommand.CMD_USER_INFO);
		// The user id goes in the generic integer field, the same field getJobList uses for the
		// rank id.
		command.setIdInt(userId);
		return request(command, UserCommand::getUserInfo);
	}

	/**
	 * 按单位、部门、职位、职位等级查用户(284), ids 的键见 UserCommand
	 */
	public PageData searchUserList(int pageSize, int pageNum, int flag, int searchCondition, Map<String, Object> ids) {
		UserCommand command = command(UserCommand.CMD_SEARCH_USER_LIST);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		command.setFlag(flag);
		command.setSearchCondition(searchCondition);
		// The ids map is handed to the command as given.
		command.setIds(ids);
		return request(command, UserCommand::searchUserList);
	}
}
