/*
 * Reads, saves and deletes schedule entries on the server. Every method builds a ScheduleCommand,
 * and submit sends it and calls checkValid before the reply is rewrapped. Any exception is printed
 * and mapped to the method's failure value: null, -1 or false.
 */
package com.selritia.oa.client.service.schedule;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.schedule.ScheduleCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.schedule.Schedule;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/**
 * 日程服务
 */
public class ScheduleService extends BaseService {

	Transport transport = new Transport();

	public ScheduleService(Activity activity) {
		this.activity = activity;
	}

	private ScheduleCommand submit(ScheduleCommand command) {
		BaseCommand recvBaseCmd = transport.submit(command);
		checkValid(recvBaseCmd);
		return new ScheduleCommand(recvBaseCmd);
	}

	/**
	 * 日程列表, 出错时为null
	 */
	public PageData getScheduleList(int pageSize, int pageNum) {
		try {
			ScheduleCommand command = new ScheduleCommand();
			command.setCommand(ScheduleCommand.CMD_SCHEDULE_LIST);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			return submit(command).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Schedule getScheduleItem(long id) {
		try {
			ScheduleCommand command = new ScheduleCommand();
			command.setCommand(ScheduleCommand.CMD_SCHEDULE_GET);
			command.setId(id);
			ScheduleCommand reply = submit(command);
			// The requested id is copied onto the reply command before the item is read from it.
			reply.setId(id);
			return reply.getItem();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 新增(编号-1)或修改日程, 返回日程编号, 失败为-1
	 */
	public long saveSchedule(Schedule schedule) {
		try {
			ScheduleCommand command = new ScheduleCommand();
			command.setCommand(ScheduleCommand.CMD_SCHEDULE_SAVE);
			command.setItem(schedule);
			return submit(command).getSaveId();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public boolean deleteSchedule(long id) {
		try {
			ScheduleCommand command = new ScheduleCommand();
			command.setCommand(ScheduleCommand.CMD_SCHEDULE_DELETE);
			command.setId(id);
			// Only a result state of exactly 1 counts as deleted. Any other state, for example 0
			// or 2, gives false, and so does an exception.
			return submit(command).getResultState() == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
