/*
 * Builds the SMS list and send requests and parses the list reply. For CMD_MESSAGE_LIST the body
 * is the session block, page size, page number and one of the TYPE_ constants. For
 * CMD_MESSAGE_SEND it is the session block followed by the five strings from setSendFields.
 * getList reads rows only from a type-2 reply to the list command.
 */
package com.selritia.oa.client.command.message;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class MessageCommand extends DataCommand {

	public static final int CMD_MESSAGE_LIST = 21101;// 短信列表
	public static final int CMD_MESSAGE_SEND = 21102;// 发送短信

	/** 列表类型: 已发送 */
	public static final int TYPE_SEND = 1;
	/** 列表类型: 已接收 */
	public static final int TYPE_RECV = 2;
	/** 列表类型: 定时待发送 */
	public static final int TYPE_WAIT = 3;

	private int type;
	private String[] sendFields;

	public MessageCommand() {
		super();
	}

	public MessageCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 发送的内容: 内容, 定时时间("" 为立即), 号码, 用户ids, 联系人ids
	 */
	public void setSendFields(String content, String sendTime, String phones,
			String userIds, String contactIds) {
		// The order here is the order the send body writes them in.
		sendFields = new String[] { content, sendTime, phones, userIds, contactIds };
	}

	public PageData getList() {
		if (getCommand() == CMD_MESSAGE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			// The result state is skipped, not checked.
			stream.skip(4);// actionFlag
			pageList.setRecordCount(stream.readInt());
			int recordNumber = stream.readInt();
			// Each row is a long id followed by seven strings.
			for (int i = 0; i < recordNumber; i++) {
				Message item = new Message();
				item.setId(stream.readLong());// 编号
				item.setSenderName(stream.readString());// 发送人
				item.setSenderPhone(stream.readString());// 发送人号码
				item.setReceiverName(stream.readString());// 接收人
				item.setRecvPhone(stream.readString());// 接收号码
				item.setSendTime(stream.readString());// 发送时间
				item.setMessageContent(stream.readString());// 内容
				item.setState(stream.readString());// 状态
				pageList.getList().add(item);
			}
			return pageList;
		}
		return null;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			// Any other command code gets a body holding only the session block.
			if (getCommand() == CMD_MESSAGE_LIST) {
				stream.writeInt(getPageSize());// 页面记录数
				stream.writeInt(getPageNum());// 页面序号
				stream.writeInt(type);// 类型
			}
			// sendFields must be set first. Otherwise the loop throws, the catch returns null and
			// nothing is logged.
			if (getCommand() == CMD_MESSAGE_SEND) {
				for (String field : sendFields)
					stream.writeString(field);
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
