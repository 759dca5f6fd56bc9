/*
 * Wraps four server requests: the instant message list, sending a message, a system configuration
 * item and OA system data. Each method builds a command with a fixed command code and its
 * parameters, and submits it through the shared Transport. It then passes the reply to checkValid,
 * wraps the reply in a command of the same type and reads its result from that. Any exception is
 * printed and the method returns its starting value, null or false, so callers get that value
 * instead of an exception.
 */
package com.selritia.oa.client.service.common;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.common.CommonCommand;
import com.selritia.oa.client.command.im.ImCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.common.Common;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.util.List;
import java.util.Map;

public class CommonService extends BaseService {

	Transport transport = new Transport();

	/**
	 * Sets the static field shared by all services, so the error handler shows messages on
	 * whichever activity built a service last.
	 */
	public CommonService(Activity activity) {
		super.activity = activity;
	}

	/**
	 * 获取即时通信列表
	 * 
	 * @param pageSize
	 * @param pageNum
	 */
	public PageData getImList(int pageSize, int pageNum) {
		PageData pageData = null;
		BaseCommand command_recv = null;
		try {

			ImCommand command = new ImCommand();
			command.setCommand(1118);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);

			command_recv = transport.submit(command);
			// Errors go to the handler as messages; the reply is still parsed on the next line.
			super.checkValid(command_recv);
			ImCommand imCommand = new ImCommand(command_recv);
			pageData = imCommand.getImList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	/**
	 * 发送内容
	 * 
	 * @param content
	 */
	public boolean sendTalk(int receive, String content, String time) {
		boolean flag = false;
		BaseCommand command_recv = null;
		try {

			ImCommand command = new ImCommand();
			Im im = new Im();
			im.setReceiverId(receive);
			im.setContent(content);
			im.setTime(time);

			command.setItem(im);
			command.setCommand(1119);

			command_recv = transport.submit(command);
			super.checkValid(command_recv);
			ImCommand imCommand = new ImCommand(command_recv);
			// Stays false if submitting or parsing throws.
			flag = imCommand.sendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取公用系统配置项
	 * 
	 * @param seqno
	 */
	public Common getSystemConfiguration(int seqno) {
		Common common = null;
		BaseCommand command_recv = null;
		try {

			CommonCommand command = new CommonCommand();
			command.setCommand(254);
			// The same seqno is sent as the request flag and passed again to the parser below.
			command.setFlag(seqno);

			command_recv = transport.submit(command);
			super.checkValid(command_recv);
			CommonCommand commonCommand = new CommonCommand(command_recv);
			common = commonCommand.getSystemConfiguration(seqno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return common;
	}

	/**
	 * 获取OA系统公用参数
	 * 
	 * @param seqno
	 */
	public List<List<Map<String, Object>>> getOASystemData(int seqno) {
		List<List<Map<String, Object>>> list = null;
		BaseCommand command_recv = null;
		try {

			CommonCommand command = new CommonCommand();
			command.setCommand(255);
			command.setFlag(seqno);

			command_recv = transport.submit(command);
			super.checkValid(command_recv);
			CommonCommand commonCommand = new CommonCommand(command_recv);
			list = commonCommand.getOASystemData(seqno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
