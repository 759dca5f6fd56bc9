/*
 * Builds the chat-list and send-message requests and parses their replies on a copy-constructed
 * instance. toByteArray writes the session block, then either the paging fields or the message
 * from item, chosen by the command code. Each reader checks the command code, type 2 and a present
 * body before reading past the result state.
 */
package com.selritia.oa.client.command.im;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

/**
 * 即时聊天命令
 */
public class ImCommand extends DataCommand {

	public static final int CMD_IM_LIST = 1118;// 聊天对象列表(含最近一条消息)
	public static final int CMD_IM_SEND = 1119;// 发送消息

	private Im item;

	public ImCommand() {
		super();
	}

	public ImCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setItem(Im item) {
		this.item = item;
	}

	/**
	 * 总数, 本页条数, 每条(对方编号, 姓名, 最近消息数 k, k 条(内容, 时间))
	 */
	public PageData getImList() {
		// The result state is skipped without being compared, unlike ParamCommand.call.
		if (getCommand() != CMD_IM_LIST || getCommandType() != 2 || getBody() == null)
			return null;
		PageData pageList = new PageData();
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		pageList.setRecordCount(stream.readInt());
		int recordNumber = stream.readInt();
		for (int i = 0; i < recordNumber; i++) {
			Im im = new Im();
			im.setReceiverId(stream.readInt());
			im.setReceiverName(stream.readString());
			int k = stream.readInt();
			// Each of the k messages is passed to setContent and setTime in reply order. With k =
			// 0, neither setter is called.
			for (int j = 0; j < k; j++) {
				im.setContent(stream.readString());
				im.setTime(stream.readString());
			}
			pageList.getList().add(im);
		}
		return pageList;
	}

	public boolean sendResult() {
		if (getCommand() != CMD_IM_SEND || getCommandType() != 2 || getBody() == null)
			return false;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		// The only field after the state is a boolean outcome.
		return stream.readBoolean();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			// Any other command code gets a body holding only the session block.
			if (getCommand() == CMD_IM_LIST) {
				stream.writeInt(getPageSize());
				stream.writeInt(getPageNum());
			} else if (getCommand() == CMD_IM_SEND) {
				// item must be set and must hold at least one content and one time entry.
				// Otherwise the exception is caught and null is returned without logging.
				stream.writeInt(item.getReceiverId());
				stream.writeString((String) item.getContent().get(0));
				stream.writeString((String) item.getTime().get(0));
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
