/*
 * One class serves every mail command. The caller sets the command code, id, paging and type, plus
 * the mail fields and attachments when sending, and toByteArray lays out the body for that code.
 * Replies are wrapped with the copy constructor and read with the getter for their command; each
 * getter returns null unless isReply confirms the code, type 2 and a body. The type field does
 * double duty: it is the list kind for CMD_MAIL_LIST, and the FLAG_ bits for the related-personnel
 * and receiver-detail requests, which getRelatedPersonnel then uses to pick the fields to read.
 */
package com.selritia.oa.client.command.mail;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.datamodel.mail.RelatedPersonnel;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.io.File;
import java.util.HashMap;

public class MailCommand extends DataCommand {

	public static final int CMD_MAIL_LIST = 21201;// 邮件列表(类型 0 已发送, 1 收件箱)
	public static final int CMD_MAIL_GET = 21202;// 邮件详细信息, 收件人读取即为已阅读
	public static final int CMD_MAIL_DELETE = 21203;// 从当前用户的信箱删除邮件
	public static final int CMD_MAIL_RECEIVER_DETAIL = 21204;// 收件人阅读情况
	public static final int CMD_MAIL_RELATED_PERSONNEL = 21205;// 邮件相关人员
	public static final int CMD_MAIL_SEND = 21206;// 发送新邮件
	public static final int CMD_MAIL_TRANSPOND = 21207;// 回复、转发邮件

	/** 相关人员的字段位: 发件人, 收件人, 抄送, 密送 */
	public static final int FLAG_SENDER = 0x01;
	public static final int FLAG_RECEIVER = 0x02;
	public static final int FLAG_COPY = 0x04;
	public static final int FLAG_SECRET = 0x08;

	private int type;// 列表类型, 或字段位
	private String title;
	private String receiverIds;
	private int contentType;
	private String content;
	/**
	 * Both default to empty arrays, so a send without setAttachments writes zero counts.
	 */
	private String[] oldPaths = new String[0];// 转发时原邮件的附件路径
	private File[] files = new File[0];// 新附件

	public MailCommand() {
		super();
	}

	public MailCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 发送的邮件内容
	 */
	public void setMail(String title, String receiverIds, int contentType, String content) {
		this.title = title;
		this.receiverIds = receiverIds;
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * toByteArray reads both arrays by length, so pass empty arrays rather than null.
	 */
	public void setAttachments(String[] oldPaths, File[] files) {
		this.oldPaths = oldPaths;
		this.files = files;
	}

	/**
	 * The same gate as BaseCommand.reply, without building a reader. The result state is not
	 * checked.
	 */
	private boolean isReply(int command) {
		return getCommand() == command && getCommandType() == 2 && getBody() != null;
	}

	/**
	 * 列表: int 总数, int 本页条数, 每条 long 邮件编号, long 记录编号, 发件人, 收件人, 标题, 时间, 状态
	 */
	public PageData getList() {
		if (!isReply(CMD_MAIL_LIST))
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		PageData pageList = new PageData();
		pageList.setRecordCount(stream.readInt());
		int recordNumber = stream.readInt();
		for (int i = 0; i < recordNumber; i++) {
			Mail mail = new Mail();
			// Each row carries two ids: the mail id first, then a second id stored through setId.
			mail.setMailId(stream.readLong());
			mail.setId(stream.readLong());
			mail.setSenderName(stream.readString());
			mail.setReceiverList(stream.readString());
			mail.setTitle(stream.readString());
			mail.setSendTime(stream.readString());
			mail.setState(stream.readString());
			pageList.getList().add(mail);
		}
		return pageList;
	}

	/**
	 * 详细信息; 附件路径保留反斜杠, 客户端以最后一个反斜杠后的部分为附件名
	 */
	public Mail getItem() {
		if (!isReply(CMD_MAIL_GET))
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		Mail mail = new Mail();
		// The mail id comes from this object's id field, not from the reply, so it must be set on
		// the instance that parses the reply.
		mail.setMailId(getId());
		mail.setTitle(stream.readString());
		mail.setSenderId(stream.readInt());
		mail.setSenderName(stream.readString());
		mail.setReceiverList(stream.readString());
		mail.setCopyTo(stream.readString());
		mail.setSecretCopyTo(stream.readString());
		mail.setSendTime(stream.readString());
		mail.setContentType(stream.readInt());
		mail.setContent(stream.readString());
		mail.setAttachmentPath(stream.readString());
		return mail;
	}

	/**
	 * 阅读情况: 已读/未读人数与名单, 再是分页的收件人(名称, 状态码, 阅读时间)
	 */
	public HashMap<String, Object> getReceiverDetail() {
		if (!isReply(CMD_MAIL_RECEIVER_DETAIL))
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("readedUserCount", stream.readInt());
		result.put("unreadUserCount", stream.readInt());
		result.put("readedUserDetail", stream.readString());
		result.put("unreadUserDeatil", stream.readString());
		PageData userPageData = new PageData();
		userPageData.setRecordCount(stream.readInt());
		int recordNumber = stream.readInt();
		for (int i = 0; i < recordNumber; i++) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("receiverName", stream.readString());
			// The state code is stored as a String, not an Integer.
			user.put("state", String.valueOf(stream.readInt()));
			user.put("readedTime", stream.readString());
			userPageData.getList().add(user);
		}
		result.put("userPageData", userPageData);
		return result;
	}

	/**
	 * 相关人员: 按字段位依次为编号串与名称串
	 */
	public RelatedPersonnel getRelatedPersonnel() {
		if (!isReply(CMD_MAIL_RELATED_PERSONNEL))
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		RelatedPersonnel rp = new RelatedPersonnel();
		// Pairs are read in flag order: sender, receiver, copy, secret. For example, type 0x06
		// reads receiver ids and names, then copy ids and names. The type set here must match the
		// one sent in the request, or later reads shift.
		if ((type & FLAG_SENDER) != 0) {
			rp.setSenderId(stream.readString());
			rp.setSenderName(stream.readString());
		}
		if ((type & FLAG_RECEIVER) != 0) {
			rp.setReceiverId(stream.readString());
			rp.setReceiverName(stream.readString());
		}
		if ((type & FLAG_COPY) != 0) {
			rp.setCopySenderId(stream.readString());
			rp.setCopySenderName(stream.readString());
		}
		if ((type & FLAG_SECRET) != 0) {
			rp.setSecretSenderId(stream.readString());
			rp.setSecretSenderName(stream.readString());
		}
		return rp;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			int command = getCommand();
			// Both the list and the receiver detail start with the page fields. The list then adds
			// type; the detail adds the id and type below.
			if (command == CMD_MAIL_LIST || command == CMD_MAIL_RECEIVER_DETAIL) {
				stream.writeInt(getPageSize());// 页面记录数
				stream.writeInt(getPageNum());// 页面序号
			}
			if (command == CMD_MAIL_LIST) {
				stream.writeInt(type);
			} else if (command == CMD_MAIL_SEND || command == CMD_MAIL_TRANSPOND) {
				stream.writeString(title);
				stream.writeString(receiverIds);
				stream.writeInt(contentType);
				stream.writeString(content);
				// Forwarding writes the kept attachment paths of the original mail before the new
				// files. For example, one old path and two files give 1, path, 2, name1, content1,
				// name2, content2.
				if (command == CMD_MAIL_TRANSPOND) {
					stream.writeInt(oldPaths.length);
					for (String path : oldPaths)
						stream.writeString(path);
				}
				stream.writeInt(files.length);
				for (File file : files) {
					stream.writeString(file.getName());
					stream.writeFile(file.getPath());
				}
			} else {
				// Get, delete, receiver detail and related personnel all send the long id. The
				// last two also send the type bits.
				stream.writeLong(getId());
				if (command == CMD_MAIL_RECEIVER_DETAIL || command == CMD_MAIL_RELATED_PERSONNEL)
					stream.writeInt(type);
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a file that cannot be read, gives a null packet after printing
			// the trace.
			return null;
		}
	}
}
