/*
 * Mail client calls: each method builds a MailCommand with a code, an id and a type through
 * command, sends it through submit, and unwraps the reply. submit returns null on any exception or
 * when the state is not 1, and it copies id and type from the request onto the reply wrapper.
 * Sending and forwarding share send, which reads attachments from the static Variable fields at
 * the moment of the call.
 */
package com.selritia.oa.client.service.mail;

import android.app.Activity;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.mail.MailCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.datamodel.mail.RelatedPersonnel;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/***
 * 邮件服务类
 */
public class MailService extends BaseService {

	Transport transport = new Transport();

	public MailService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发送请求; 通信失败或结果状态不为 1 时返回 null
	 */
	private MailCommand submit(MailCommand commandMessage) {
		try {
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid(recvBaseCmd);
			// The null check protects the state read; checkValid has already run on whatever came
			// back.
			if (recvBaseCmd != null && recvBaseCmd.getResultState() == 1) {
				MailCommand recvCmd = new MailCommand(recvBaseCmd);
				// The reply wrapper is built from the raw reply alone, so the request's id and
				// type are copied onto it for its getters to use.
				recvCmd.setId(commandMessage.getId());
				recvCmd.setType(commandMessage.getType());
				return recvCmd;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private MailCommand command(int code, long id, int type) {
		MailCommand commandMessage = new MailCommand();
		commandMessage.setCommand(code);
		commandMessage.setId(id);
		commandMessage.setType(type);
		return commandMessage;
	}

	/**
	 * 邮件列表
	 * @param type 0 已发送, 1 收件箱
	 */
	public PageData getList(int pageSize, int pageNum, int type) {
		// The id is 0 because a list concerns no single mail.
		MailCommand commandMessage = command(MailCommand.CMD_MAIL_LIST, 0, type);
		commandMessage.setPageSize(pageSize);
		commandMessage.setPageNum(pageNum);
		MailCommand recvCmd = submit(commandMessage);
		return recvCmd == null ? null : recvCmd.getList();
	}

	/**
	 * 邮件详细信息
	 */
	public Mail get(long mailId) {
		MailCommand recvCmd = submit(command(MailCommand.CMD_MAIL_GET, mailId, 0));
		return recvCmd == null ? null : recvCmd.getItem();
	}

	/**
	 * 删除邮件, 0 为成功
	 */
	public int delete(long mailId) {
		// Here success is 0, while Transpond reports success as 1; -1 means submit returned null.
		return submit(command(MailCommand.CMD_MAIL_DELETE, mailId, 0)) == null ? -1 : 0;
	}

	/**
	 * 收件人阅读情况
	 * @param id 发件箱记录编号
	 */
	public HashMap<String, Object> getReceiverDtail(int pageSize, int pageNum, long id, int flag) {
		MailCommand commandMessage = command(MailCommand.CMD_MAIL_RECEIVER_DETAIL, id, flag);
		commandMessage.setPageSize(pageSize);
		commandMessage.setPageNum(pageNum);
		MailCommand recvCmd = submit(commandMessage);
		return recvCmd == null ? null : recvCmd.getReceiverDetail();
	}

	/**
	 * 邮件相关人员(回复全部)
	 */
	public RelatedPersonnel getRelatedPersonnelInfo(long mailId, int flag) {
		MailCommand recvCmd = submit(command(MailCommand.CMD_MAIL_RELATED_PERSONNEL, mailId, flag));
		return recvCmd == null ? null : recvCmd.getRelatedPersonnel();
	}

	/**
	 * 发送新邮件, 附件为 Variable.fileArray 中选择的文件
	 */
	public boolean Send(String title, String receiverIds, String content) {
		// send returns only 1 or -1, so this is true exactly when submit succeeded.
		return send(MailCommand.CMD_MAIL_SEND, title, receiverIds, content, 0) == 1;
	}

	/**
	 * 回复、转发邮件, 附件为原邮件的 Variable.oldPath 与新选择的文件; 1 为成功
	 */
	public int Transpond(String title, String receiverIds, String content, int contentType) {
		return send(MailCommand.CMD_MAIL_TRANSPOND, title, receiverIds, content, contentType);
	}

	private int send(int code, String title, String receiverIds, String content, int contentType) {
		// The id and type are 0; the mail fields set next carry the content.
		MailCommand commandMessage = command(code, 0, 0);
		commandMessage.setMail(title, receiverIds, contentType, content);
		// Only the first pathNum entries of oldPath are kept: an array of 5 with pathNum 2 sends 2
		// old paths, and a null oldPath sends none.
		String[] oldPaths = Variable.oldPath == null ? new String[0] : Arrays.copyOf(Variable.oldPath, Variable.pathNum);
		// fileArray is trimmed the same way, to its first fileNum entries, typed as File[].
		commandMessage.setAttachments(oldPaths, Arrays.copyOf(Variable.fileArray, Variable.fileNum, File[].class));
		return submit(commandMessage) == null ? -1 : 1;
	}
}
