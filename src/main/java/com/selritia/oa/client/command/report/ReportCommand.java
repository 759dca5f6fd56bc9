/*
 * Builds requests for sending, listing, opening and counting unread reports, and parses their
 * replies. toByteArray picks the body layout by command code, drawing on the report fields from
 * setReport, kind, the paging fields, the long id or the int id. Replies are gated by
 * BaseCommand.reply, so each getter returns null, or -1, unless the reply is a type-2 reply to the
 * expected code.
 */
package com.selritia.oa.client.command.report;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.Attachment;
import com.selritia.oa.client.datamodel.report.Report;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.io.File;

public class ReportCommand extends DataCommand {

	public static final int CMD_REPORT_SEND = 21801;// 发送报告
	public static final int CMD_REPORT_LIST = 21802;// 报告列表(0 已发送, 1 已接收)
	public static final int CMD_REPORT_GET = 21803;// 报告详细信息(接收者打开即已读)
	public static final int CMD_REPORT_UNREAD = 21804;// 未读报告数

	private int reportType;
	private String sendTime;
	private String secondTitle;
	private String receiverIds;
	private String content;
	private File[] files = new File[0];
	/**
	 * Used as the list kind for CMD_REPORT_LIST, and as the second int for every other command
	 * except send and get.
	 */
	private int kind;

	public ReportCommand() {
		super();
	}

	public ReportCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setReport(int reportType, String sendTime, String secondTitle, String receiverIds,
			String content, File[] files) {
		this.reportType = reportType;
		this.sendTime = sendTime;
		this.secondTitle = secondTitle;
		this.receiverIds = receiverIds;
		this.content = content;
		this.files = files;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * 发送结果或未读数, 出错为-1
	 */
	public int getResultInt() {
		// Checks the reply against this object's own command code. For example, state 1 followed
		// by 3 gives 3, while state 0 gives -1 without reading further.
		StreamReader stream = reply(getCommand());
		return stream == null || getResultState() != 1 ? -1 : stream.readInt();
	}

	public PageData getList() {
		StreamReader stream = reply(CMD_REPORT_LIST);
		if (stream == null)
			return null;
		PageData pageList = new PageData();
		// Rows are a long id, four strings, then a read flag.
		pageList.setRecordCount(stream.readInt());
		int recordNumber = stream.readInt();
		for (int i = 0; i < recordNumber; i++) {
			Report report = new Report();
			report.setId(stream.readLong());
			report.setTitle(stream.readString());
			report.setSenderName(stream.readString());
			report.setReceiverNames(stream.readString());
			report.setSendTime(stream.readString());
			report.setIsRead(stream.readBoolean());
			pageList.getList().add(report);
		}
		return pageList;
	}

	public Report getItem() {
		StreamReader stream = reply(CMD_REPORT_GET);
		if (stream == null)
			return null;
		Report report = new Report();
		report.setTitle(stream.readString());
		report.setSecondTitle(stream.readString());
		report.setSenderName(stream.readString());
		report.setReceiverNames(stream.readString());
		report.setSendTime(stream.readString());
		report.setContent(stream.readString());
		// Each attachment is an old path followed by a new path.
		int k = stream.readInt();
		for (int i = 0; i < k; i++) {
			Attachment att = new Attachment();
			att.setOldPath(stream.readString());
			att.setNewPath(stream.readString());
			report.getAttachmentList().add(att);
		}
		return report;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() == CMD_REPORT_SEND) {
				stream.writeInt(reportType);
				stream.writeString(sendTime);
				stream.writeString(secondTitle);
				stream.writeString(receiverIds);
				stream.writeString(content);
				// A null files array fails here, and the catch returns a null packet.
				stream.writeInt(files.length);
				for (File file : files) {
					stream.writeString(file.getName());
					stream.writeFile(file.getPath());
				}
			} else if (getCommand() == CMD_REPORT_LIST) {
				// Kind comes before the paging fields here, unlike the other list requests.
				stream.writeInt(kind);
				stream.writeInt(getPageSize());
				stream.writeInt(getPageNum());
			} else if (getCommand() == CMD_REPORT_GET) {
				stream.writeLong(getId());
			} else {
				// Any other code, CMD_REPORT_UNREAD included, sends the int id and then kind.
				stream.writeInt(getIdInt());
				stream.writeInt(kind);
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
