/*
 * Builds requests for the four message commands and parses their list and detail replies.
 * toByteArray chooses the paging fields or the record id by command code, and adds the open flag
 * and the text only for CMD_INFOBACK_REPLY. getList and getItem read the body according to the
 * command the reply carries, and skip the result state without checking it.
 */
package com.selritia.oa.client.command.infoBack;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.infoBack.InfoBack;
import com.selritia.oa.client.datamodel.infoBack.InfobackAttachment;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class InfoBackCommand extends DataCommand {

	public static final int CMD_INFOBACK_SEND_LIST = 21601;// 我的留言列表
	public static final int CMD_INFOBACK_GET = 21602;// 留言详细
	public static final int CMD_INFOBACK_REPLY_LIST = 21603;// 回复列表
	public static final int CMD_INFOBACK_REPLY = 21604;// 回复留言

	/**
	 * Written only for CMD_INFOBACK_REPLY.
	 */
	private boolean isOpen;
	private String content;

	public InfoBackCommand() {
		super();
	}

	public InfoBackCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 留言列表与回复列表: actionFlag, 总数, 本页条数, 再逐条
	 */
	public PageData getList() {
		// Both list commands share the paging header; only the row layout differs.
		if ((getCommand() == CMD_INFOBACK_SEND_LIST || getCommand() == CMD_INFOBACK_REPLY_LIST)
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			pageList.setRecordCount(stream.readInt());
			int recordNumber = stream.readInt();
			for (int i = 0; i < recordNumber; i++) {
				InfoBack item = new InfoBack();
				// A send-list row is id, topic, state, time. A reply-list row is sender, time,
				// content. The time is read between the two branches, so their order must match
				// the wire order.
				if (getCommand() == CMD_INFOBACK_SEND_LIST) {
					item.setInfoBackId(stream.readLong());// 编号
					item.setTopic(stream.readString());// 主题
					item.setState(stream.readString());// 状态
				} else {
					item.setSenderName(stream.readString());// 回复人
				}
				item.setSendTime(stream.readString());// 时间
				if (getCommand() == CMD_INFOBACK_REPLY_LIST)
					item.setContent(stream.readString());// 回复内容
				pageList.getList().add(item);
			}
			return pageList;
		}
		return null;
	}

	public InfoBack getItem() {
		if (getCommand() == CMD_INFOBACK_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			InfoBack item = new InfoBack();
			item.setTopic(stream.readString());// 主题
			item.setContent(stream.readString());// 内容
			item.setSenderName(stream.readString());// 留言人
			item.setSendTime(stream.readString());// 时间
			// An attachment count, then that many (name, path) pairs.
			int attCount = stream.readInt();
			for (int i = 0; i < attCount; i++) {
				InfobackAttachment att = new InfobackAttachment();
				att.setAttName(stream.readString());// 附件名
				att.setAttPaht(stream.readString());// 下载地址
				item.getAttachments().add(att);
			}
			return item;
		}
		return null;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() == CMD_INFOBACK_SEND_LIST) {
				stream.writeInt(getPageSize());// 页面记录数
				stream.writeInt(getPageNum());// 页面序号
			} else {
				stream.writeLong(getId());
			}
			// A reply body is: session block, id, open flag, content.
			if (getCommand() == CMD_INFOBACK_REPLY) {
				stream.writeBoolean(isOpen);// 是否公开
				stream.writeString(content);// 回复内容
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			// A write failure gives a null packet without logging.
			return null;
		}
	}
}
