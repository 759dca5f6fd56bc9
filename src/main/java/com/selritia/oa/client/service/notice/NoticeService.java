/*
 * Notice client: list and detail requests are built as NoticeCommand objects, sent on this
 * instance's Transport and passed to checkValid before parsing. Both methods catch every exception
 * and return null.
 */
package com.selritia.oa.client.service.notice;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.notice.NoticeCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.notice.Notice;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/***
 * 公告的服务类
 *
 */
public class NoticeService extends BaseService {

	Transport transport = new Transport();

	public NoticeService(Activity activity) {
		this.activity = activity;
	}

	/***
	 * 获取公告列表, 失败为 null
	 */
	public PageData getList(int pageSize, int pageNum) {
		try {
			NoticeCommand commandMessage = new NoticeCommand();
			commandMessage.setCommand(NoticeCommand.CMD_NOTICE_LIST);
			commandMessage.setPageSize(pageSize);
			commandMessage.setPageNum(pageNum);
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid(recvBaseCmd);
			return new NoticeCommand(recvBaseCmd).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/***
	 * 获取公告详细(服务器随之记为已读), 失败为 null
	 */
	public Notice get(long id) {
		try {
			NoticeCommand commandMessage = new NoticeCommand();
			commandMessage.setCommand(NoticeCommand.CMD_NOTICE_GET);
			commandMessage.setId(id);
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid(recvBaseCmd);
			// A state other than 1 returns null before any parsing.
			if (recvBaseCmd.getResultState() != 1)
				return null;
			Notice notice = new NoticeCommand(recvBaseCmd).getItem();
			// Stamps the requested id onto the parsed notice, so the result carries the id the
			// caller asked for, whatever the reply held.
			notice.setNoticeId(id);
			return notice;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
