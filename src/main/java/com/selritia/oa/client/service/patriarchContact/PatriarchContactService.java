/*
 * Home-school contact lookups: each public method fills a PatriarchContactCommand and passes it to
 * request, together with a parser that picks the matching list out of the reply. request submits
 * the command, runs checkValid, wraps the raw reply and applies the parser, returning null for any
 * exception.
 */
package com.selritia.oa.client.service.patriarchContact;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.patriarchContact.PatriarchContactCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/**
 * 家校联系服务: 类别、班组与家长联系人. 失败时返回 null.
 */
public class PatriarchContactService extends BaseService {

	/**
	 * One Transport per instance, shared by all three requests.
	 */
	private Transport transport = new Transport();

	/**
	 * A local single-method type, so request can take a method reference or a lambda that reads
	 * one list.
	 */
	private interface Parser {
		PageData parse(PatriarchContactCommand recv);
	}

	/** 发送请求并解析应答, 出错时为 null */
	private PageData request(PatriarchContactCommand command, Parser parser) {
		try {
			BaseCommand recv = transport.submit(command);
			// Validation runs before the reply is wrapped and parsed.
			super.checkValid(recv);
			return parser.parse(new PatriarchContactCommand(recv));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 类别列表(22001)
	 */
	public PageData getTypeList(int flag) {
		PatriarchContactCommand command = new PatriarchContactCommand();
		command.setCommand(PatriarchContactCommand.GET_TYPE_LIST);
		command.setFlag(flag);
		return request(command, PatriarchContactCommand::getTypeList);
	}

	/**
	 * 班组列表(22002), fieldFlag 为应答各项所含字段: 2 id, 4 名称, 8 上级 id
	 */
	public PageData getGroupList(int typeId, long groupId, int fieldFlag) {
		PatriarchContactCommand command = new PatriarchContactCommand();
		command.setCommand(PatriarchContactCommand.GET_NEXT_GROUP);
		command.setTypeId(typeId);
		command.setGroupId(groupId);
		// The same fieldFlag goes into both the request and the parser, so the reply is parsed for
		// the fields that were asked for; changing one without the other would misread the reply.
		command.setByteFlag(fieldFlag);
		return request(command, recv -> recv.getGroupList(fieldFlag));
	}

	/**
	 * 家长联系人列表(22003), 分页
	 */
	public PageData getPatriarchList(long groupId, int typeId, int userType, String name, String phone,
			int showFlag, int pageSize, int pageNum) {
		PatriarchContactCommand command = new PatriarchContactCommand();
		command.setCommand(PatriarchContactCommand.GET_PATRIARCHCONTACT_LIST);
		command.setGroupId(groupId);
		command.setTypeId(typeId);
		command.setUserType(userType);
		command.setName(name);
		command.setPhone(phone);
		// showFlag is sent through setFlag, the same setter getTypeList uses for its flag.
		command.setFlag(showFlag);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return request(command, PatriarchContactCommand::getPatriarchList);
	}
}
