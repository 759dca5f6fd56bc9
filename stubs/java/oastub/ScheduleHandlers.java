/*
 * OA 服务器替身: 日程(21701-21704), 每个用户一份日程表, 保存在内存中.
 */
package oastub;

import com.selritia.oa.client.command.schedule.ScheduleCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleHandlers {

	static class Item {
		long id;
		int owner;
		String theme, place, startTime, endTime, typeName, note;
		boolean remind;
		int remindTime;
	}

	private final Map<Long, Item> items = new ConcurrentHashMap<>();
	private long nextId = 1;

	public static void register(OaServer server) {
		ScheduleHandlers h = new ScheduleHandlers();
		server.on(ScheduleCommand.CMD_SCHEDULE_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			List<Item> mine = new ArrayList<>();
			for (Item i : h.items.values())
				if (i.owner == req.session.user.id)
					mine.add(i);
			mine.sort((a, b) -> a.startTime.compareTo(b.startTime));
			OaServer.writePage(reply.out, mine, pageSize, pageNum, (out, i) -> {
				out.writeLong(i.id);
				out.writeString(i.theme);
				out.writeString(i.startTime);
				out.writeString(i.endTime);
			});
		});
		server.on(ScheduleCommand.CMD_SCHEDULE_GET, true, (req, reply) -> {
			Item i = h.own(req);
			if (i == null) {
				reply.state = 102;
				return;
			}
			reply.out.writeString(i.theme);
			reply.out.writeString(i.place);
			reply.out.writeString(i.startTime);
			reply.out.writeString(i.endTime);
			reply.out.writeString(i.typeName);
			reply.out.writeString(i.note);
			reply.out.writeBoolean(i.remind);
			reply.out.writeInt(i.remindTime);
		});
		server.on(ScheduleCommand.CMD_SCHEDULE_SAVE, true, (req, reply) -> {
			long id = req.in.readLong();
			Item i;
			if (id == -1) {
				i = new Item();
				synchronized (h) {
					i.id = h.nextId++;
				}
				i.owner = req.session.user.id;
			} else {
				i = h.items.get(id);
				if (i == null || i.owner != req.session.user.id) {
					reply.state = 102;
					return;
				}
			}
			i.theme = req.in.readString();
			i.place = req.in.readString();
			i.startTime = req.in.readString();
			i.endTime = req.in.readString();
			i.typeName = req.in.readString();
			i.note = req.in.readString();
			i.remind = req.in.readBoolean();
			i.remindTime = req.in.readInt();
			h.items.put(i.id, i);
			reply.out.writeLong(i.id);
		});
		server.on(ScheduleCommand.CMD_SCHEDULE_DELETE, true, (req, reply) -> {
			Item i = h.own(req);
			if (i == null)
				reply.state = 102;
			else
				h.items.remove(i.id);
		});
	}

	/** 请求中编号所指、属于本会话用户的日程 */
	private Item own(OaServer.Request req) {
		Item i = items.get(req.in.readLong());
		return i != null && i.owner == req.session.user.id ? i : null;
	}
}
