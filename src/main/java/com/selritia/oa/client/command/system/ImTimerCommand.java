/*
 * Requests and parses the list of IM reminders for command 1120. toByteArray sends only the stock
 * code bytes, and getIm reads a count from the reply and then that many records, building each one
 * with getImItem.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取IM提醒信息命令
 */
public class ImTimerCommand extends DataCommand {
	List<Im> list = new ArrayList<Im>();

	/**
	 * 获取IM提醒信息
	 */
	public static final int CMD_IM_GET = 1120;

	/**
	 * 获取IM提醒信息
	 */
	public ImTimerCommand() {

	}

	public ImTimerCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	/**
	 * 获取最近的IM列表
	 * 
	 * @return 最近的IM列表
	 */
	public List<Im> getIm() {
		// The same list instance is cleared and refilled on each call, so a list returned earlier
		// changes on the next call.
		if (list != null)
			list.clear();
		if (getCommand() != CMD_IM_GET || getBody() == null
				|| getCommandType() != 2)
			return null;

		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);

		int dataCount = streamReader.readInt();
		for (int i = 0; i < dataCount; i++) {
			Im im = getImItem(streamReader);
			list.add(im);
		}
		return list;
	}

	/**
	 * Reads fields in wire order: the receiver id as an int, then the receiver name, content and
	 * time as strings; every item is marked read.
	 */
	private Im getImItem(StreamReader streamReader) {
		try {
			Im im = new Im();
			im.setReceiverId(streamReader.readInt());
			im.setReceiverName(streamReader.readString());
			im.setContent(streamReader.readString());
			im.setTime(streamReader.readString());
			im.setIsRead(1); // 设置为已阅读
			return im;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());

			switch (getCommand()) {
			case CMD_IM_GET:
				break;
			}
			super.setBody(stream.toByteArray());

			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

}
