/*
 * SMS client: each method builds a MessageCommand, sends it on this instance's Transport, runs
 * checkValid on the reply, then reads a page of messages or the result state. Any exception is
 * printed and turned into null or false, so callers never receive one.
 */
package com.selritia.oa.client.service.message;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.message.MessageCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/***
 * 短信的服务类
 *
 */
public class MessageService extends BaseService {

	Transport transport = new Transport();

	public MessageService(Activity activity) {
		this.activity = activity;
	}

	/***
	 * 获取短信列表
	 * @param type MessageCommand.TYPE_SEND / TYPE_RECV / TYPE_WAIT
	 * @return 失败为 null
	 */
	public PageData getMessageList(int pageSize, int pageNum, int type) {
		try {
			MessageCommand commandMessage = new MessageCommand();
			commandMessage.setCommand(MessageCommand.CMD_MESSAGE_LIST);
			commandMessage.setPageSize(pageSize);
			commandMessage.setPageNum(pageNum);
			commandMessage.setType(type);
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid(recvBaseCmd);
			// The list is read without checking the result state.
			return new MessageCommand(recvBaseCmd).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/***
	 * 通过短信平台发送短信
	 * @param sendTime "" 为立即发送, 否则为 yyyy-MM-dd HH:mm:ss
	 */
	public boolean sendMessage(String content, String sendTime, String phones,
			String userIds, String contactIds) {
		try {
			MessageCommand commandMessage = new MessageCommand();
			commandMessage.setCommand(MessageCommand.CMD_MESSAGE_SEND);
			commandMessage.setSendFields(content, sendTime, phones, userIds, contactIds);
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid(recvBaseCmd);
			// Only state 1 counts as sent; any other state, or an exception here, gives false.
			return recvBaseCmd.getResultState() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
