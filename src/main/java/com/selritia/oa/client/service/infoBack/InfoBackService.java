/*
 * Message-box client: each public method builds an InfoBackCommand, sends it through submit, and
 * reads a list, an item or a state from the reply. submit runs checkValid on the raw reply before
 * wrapping it. Every public method catches any exception, prints it and returns null or -1, so
 * callers see failures only as those values.
 */
package com.selritia.oa.client.service.infoBack;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.infoBack.InfoBackCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.infoBack.InfoBack;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/***
 * 留言箱的服务类
 *
 */
public class InfoBackService extends BaseService {

	Transport transport = new Transport();

	public InfoBackService(Activity activity) {
		this.activity = activity;
	}

	/** 发出请求并校验结果, 返回应答 */
	private InfoBackCommand submit(InfoBackCommand command) {
		// checkValid runs before the reply is wrapped, so any exception it throws reaches the
		// caller's catch before a reply command is built.
		BaseCommand recvBaseCmd = transport.submit(command);
		checkValid(recvBaseCmd);
		return new InfoBackCommand(recvBaseCmd);
	}

	/***
	 * 我发出的留言, 失败为 null
	 */
	public PageData getSendList(int pageSize, int pageNum) {
		try {
			InfoBackCommand commandMessage = new InfoBackCommand();
			commandMessage.setCommand(InfoBackCommand.CMD_INFOBACK_SEND_LIST);
			commandMessage.setPageSize(pageSize);
			commandMessage.setPageNum(pageNum);
			// Unlike getInfoBack, this method does not check the result state; the list is
			// whatever the reply wrapper yields.
			return submit(commandMessage).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/***
	 * 留言详细(含附件), 失败为 null
	 */
	public InfoBack getInfoBack(long id) {
		try {
			InfoBackCommand commandMessage = new InfoBackCommand();
			commandMessage.setCommand(InfoBackCommand.CMD_INFOBACK_GET);
			commandMessage.setId(id);
			InfoBackCommand recv = submit(commandMessage);
			// A state other than 1 gives null even when the exchange itself succeeded.
			return recv.getResultState() == 1 ? recv.getItem() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/***
	 * 留言的全部回复, 失败为 null
	 */
	public PageData getInfoBackReplyList(long id) {
		try {
			InfoBackCommand commandMessage = new InfoBackCommand();
			commandMessage.setCommand(InfoBackCommand.CMD_INFOBACK_REPLY_LIST);
			commandMessage.setId(id);
			return submit(commandMessage).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/***
	 * 回复留言
	 * @return 结果状态, 1 成功
	 */
	public int sendReply(long id, boolean isOpen, String content) {
		try {
			InfoBackCommand commandMessage = new InfoBackCommand();
			commandMessage.setCommand(InfoBackCommand.CMD_INFOBACK_REPLY);
			commandMessage.setId(id);
			commandMessage.setOpen(isOpen);
			commandMessage.setContent(content);
			// The server's state is returned as is; -1 below comes only from a local exception.
			return submit(commandMessage).getResultState();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
