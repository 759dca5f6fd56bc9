/*
 * Builds request bodies and parses response bodies for the notice list and notice detail commands
 * on top of DataCommand. toByteArray writes the stock-code bytes, then either paging fields for a
 * list request or an id for a detail request, sets that as the body and lets the superclass frame
 * it. Once a reply is in place, getList and getItem decode the body only when the command code
 * matches and getCommandType() is 2. Otherwise getList returns null and getItem falls back to the
 * stored item.
 */
package com.selritia.oa.client.command.notice;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.notice.Notice;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class NoticeCommand extends DataCommand {

	public static final int CMD_NOTICE_LIST = 1100;// 获取公告列表
	public static final int CMD_NOTICE_GET = 1101;// 公告详细信息

	private Notice item;

	public NoticeCommand() {
		super();
	}

	public NoticeCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	/**
	 * The body is parsed again on every call while it holds a detail reply, so a value passed to
	 * setItem is returned only when that check fails.
	 */
	public Notice getItem() {
		Notice notice = item;
		if (getCommand() == CMD_NOTICE_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			notice = new Notice();
			notice.setNoticeTitle(stream.readString());// 标题
			notice.setNoticeTime(stream.readString());// 时间
			notice.setNoticeAuthor(stream.readString());// 作者
			// Prefixing "" turns a null read into the text "null" instead of throwing, and every
			// backslash becomes a forward slash, so a\b.doc comes out as a/b.doc.
			notice.setNoticeAttachmentPath((""+stream.readString()).replaceAll("\\\\", "/"));// 附件
			notice.setNoticeContent(stream.readString());// 内容
			notice.setNoticeFormat(stream.readInt());// 格式
			notice.setNoticeType(stream.readString());// 类型
			notice.setNoticePriority(stream.readString());// 优先级
		}
		return notice;
	}
	
	public void setItem(Notice item){
		this.item = item;
	}

	public PageData getList() {
		if (getCommand() == CMD_NOTICE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			// The first count is the total across all pages and becomes the record count. The
			// second count is how many records follow in this page, and it bounds the loop.
			int allRecordNumber = stream.readInt();
			int recordNumber = stream.readInt();
			pageList.setRecordCount(allRecordNumber);
			for (int i = 0; i < recordNumber; i++) {
				Notice item = getItem(stream);
				pageList.getList().add(item);
			}
			return pageList;
		} else {
			return null;
		}
	}

	/**
	 * Returns null if any read throws; getList adds that null to the page list unchanged.
	 */
	private Notice getItem(StreamReader stream) {
		Notice notice = null;
		try {
			notice = new Notice();
			notice.setNoticeId(stream.readLong());// 编号
			notice.setNoticeTitle(stream.readString());// 标题
			notice.setNoticeTime(stream.readString());// 时间
			notice.setIsRead(stream.readBoolean());
		} catch (Exception ex) {
			notice = null;
		}
		return notice;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() == CMD_NOTICE_LIST) {
				stream.writeInt(getPageSize());// 页面记录数
				stream.writeInt(getPageNum());// 页面序号
			}
			if (getCommand() == CMD_NOTICE_GET) {
				stream.writeLong(getId());
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
