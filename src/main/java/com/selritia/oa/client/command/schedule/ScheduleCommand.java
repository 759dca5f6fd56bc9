/*
 * Builds and parses the four schedule request and reply packets. The inherited command code
 * decides which fields toByteArray writes after the session code block. Each reader first checks
 * that the held packet is a type-2 reply to its own code with a body, skips the 4-byte action flag
 * and then reads fields in a fixed order, so that order must match the server layout exactly. The
 * item field is shared state: set it before serializing a save, and getItem falls back to it when
 * no detail reply is held.
 */
package com.selritia.oa.client.command.schedule;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.schedule.Schedule;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class ScheduleCommand extends DataCommand {

	public static final int CMD_SCHEDULE_LIST = 21701;// 日程列表
	public static final int CMD_SCHEDULE_GET = 21702;// 日程详细信息
	public static final int CMD_SCHEDULE_SAVE = 21703;// 新增(编号-1)或修改日程
	public static final int CMD_SCHEDULE_DELETE = 21704;// 删除日程

	private Schedule item;

	public ScheduleCommand() {
		super();
	}

	public ScheduleCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setItem(Schedule item) {
		this.item = item;
	}

	/**
	 * Type 2 marks a reply; a different command code or a missing body means there is nothing to
	 * decode.
	 */
	private boolean isReply(int command) {
		return getCommand() == command && getCommandType() == 2 && getBody() != null;
	}

	/**
	 * 日程列表: 总数, 本页条数, 每条(编号, 主题, 开始时间, 结束时间)
	 */
	public PageData getList() {
		if (!isReply(CMD_SCHEDULE_LIST))
			return null;
		PageData pageList = new PageData();
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		pageList.setRecordCount(stream.readInt());
		// Only this page's records follow, while recordCount holds the overall total, e.g. a total
		// of 35 with page size 10 reads at most 10 records here.
		int recordNumber = stream.readInt();
		for (int i = 0; i < recordNumber; i++) {
			Schedule schedule = new Schedule();
			schedule.setId(stream.readLong());
			schedule.setTheme(stream.readString());
			schedule.setStartTime(stream.readString());
			schedule.setEndTime(stream.readString());
			pageList.getList().add(schedule);
		}
		return pageList;
	}

	public Schedule getItem() {
		// Without a detail reply this returns whatever setItem stored (possibly null), so the same
		// call works before the request and after it.
		if (!isReply(CMD_SCHEDULE_GET))
			return item;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		Schedule schedule = new Schedule();
		// The id is not in the reply body; it is the inherited id that was sent with the request.
		schedule.setId(getId());
		schedule.setTheme(stream.readString());
		schedule.setPlace(stream.readString());
		schedule.setStartTime(stream.readString());
		schedule.setEndTime(stream.readString());
		schedule.setTypeName(stream.readString());
		schedule.setNote(stream.readString());
		schedule.setIsRemind(stream.readBoolean());
		schedule.setRemindTime(stream.readInt());
		return schedule;
	}

	/**
	 * 保存后的日程编号, 失败为-1
	 */
	public long getSaveId() {
		// A reply whose result state is not 1 also gives -1, so callers only need to test for -1.
		if (!isReply(CMD_SCHEDULE_SAVE) || getResultState() != 1)
			return -1;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		return stream.readLong();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() == CMD_SCHEDULE_LIST) {
				stream.writeInt(getPageSize());
				stream.writeInt(getPageNum());
			} else if (getCommand() == CMD_SCHEDULE_SAVE) {
				// Per the constant's comment, id -1 asks for a new schedule and any other id edits
				// that one; item must be set first.
				stream.writeLong(item.getId());
				stream.writeString(item.getTheme());
				stream.writeString(item.getPlace());
				stream.writeString(item.getStartTime());
				stream.writeString(item.getEndTime());
				stream.writeString(item.getTypeName());
				stream.writeString(item.getNote());
				stream.writeBoolean(item.getIsRemind());
				stream.writeInt(item.getRemindTime());
			} else {
				stream.writeLong(getId());
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
