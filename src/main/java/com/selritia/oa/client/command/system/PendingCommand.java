/*
 * Decodes the response to command 1009 into a Pending holding five counters followed by exactly
 * three notices, and builds the matching request. getPending and getPageData share one
 * StreamReader, so the counters must be read before getPageData reads the notices from the same
 * position. The request body is only the stock code bytes, which the parent's toByteArray then
 * wraps into the message.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.notice.Notice;
import com.selritia.oa.client.datamodel.system.Pending;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class PendingCommand extends DataCommand{
	/** 代办事宜 */
	public static final int CMD_SYSTEM_PENDING = 1009;
	
	/** 代办事项对象 */
	private Pending item;

	public PendingCommand() {
	}

	public PendingCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}
	
	public void setItem(Pending item) {
		this.item = item;
	}
	
	/**
	 * 解析响应数据，得到代办事项
	 * @return pending
	 */
	public Pending getPending() {
		Pending pending = null;
		// Decodes only a response (command type 2) to command 1009 that has a body; in any other
		// case it returns null.
		if(this.getCommand() == CMD_SYSTEM_PENDING &&
			this.getCommandType() == 2 &&
			this.getBody() != null){
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			pending = new Pending();
			// The five counters come in this fixed order; reading them in another order would
			// shift every later field.
			pending.setNoticeNum(streamReader.readInt());
			pending.setMailNum(streamReader.readInt());
			pending.setMessageNum(streamReader.readInt());
			pending.setDispatchNum(streamReader.readInt());
			pending.setInfoBackNum(streamReader.readInt());
			pending.setPageData(this.getPageData(streamReader));
		}
		return pending;
	}

	/**
	 * 获得该字节流的分页数据
	 * @param streamReader 字节流
	 * @return 分页数据
	 */
	public PageData getPageData(StreamReader streamReader) {
		if (this.getCommand() == CMD_SYSTEM_PENDING &&
			this.getCommandType() == 2 &&
			this.getBody() != null) {
			PageData pageData = new PageData();
			// The notice count is fixed at three and is not read from the body.
			int dataCount = 3;
			for(int i=0; i<dataCount; i++) {
				Notice uMail = this.getItem(streamReader);
				pageData.getList().add(uMail);
			}
			return pageData;
		}
		return null;
	}
	
	/**
	 * 从字节流读取一条通知
	 * @param streamReader 字节流
	 * @return 通知
	 */
	private Notice getItem(StreamReader streamReader) {
		Notice notice = new Notice();
		// Each notice is a long id, then the title and time strings, in that order.
		notice.setNoticeId(streamReader.readLong());
		notice.setNoticeTitle(streamReader.readString());
		notice.setNoticeTime(streamReader.readString());
		return notice;
	}
	
	/**
	 * 将对象转为字节流
	 */
	@Override
	public byte[] toByteArray() {
		byte[] message = null;
		try {
			
			StreamWriter streamWriter = new StreamWriter();
			streamWriter.write(this.getStockCodeByte());
			
			this.getCommand();

			super.setBody(streamWriter.toByteArray());
			message = super.toByteArray();
		}
		catch (Exception ex) {
		}
		// Null if building the body or the message throws, because the exception is swallowed.
		return message;
	}
}
