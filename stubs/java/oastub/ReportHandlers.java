/*
 * OA 服务器替身: 工作报告(21801-21804). 报告与附件保存在内存中, 附件经 HTTP 侧的 /files/ 提供.
 */
package oastub;

import com.selritia.oa.client.command.report.ReportCommand;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportHandlers {

	static class Item {
		long id;
		int sender;
		List<Integer> receivers = new ArrayList<>();
		Set<Integer> readBy = ConcurrentHashMap.newKeySet();
		String title, secondTitle, sendTime, content;
		/** 附件名 -> 相对 /files/ 的路径 */
		Map<String, String> attachments = new LinkedHashMap<>();
	}

	private final List<Item> items = new CopyOnWriteArrayList<>();

	/** 各报告类型可补报的期数: 日报 7 天, 周报 4 周, 月报 3 月 */
	static int sendRule(int type, String sendTime, LocalDate today) {
		LocalDate end, oldest;
		if (type == 0) {
			end = LocalDate.parse(sendTime);
			oldest = today.minusDays(6);
		} else if (type == 1) {
			end = LocalDate.parse(sendTime.substring(sendTime.indexOf('/') + 1));
			oldest = today.minusWeeks(4);
		} else {
			end = YearMonth.parse(sendTime).atEndOfMonth();
			oldest = YearMonth.from(today).minusMonths(2).atDay(1);
		}
		if (end.isAfter(today))
			return 2;
		return end.isBefore(oldest) ? 1 : 0;
	}

	public static void register(OaServer server) {
		ReportHandlers h = new ReportHandlers();
		server.on(ReportCommand.CMD_REPORT_SEND, true, (req, reply) -> {
			int type = req.in.readInt();
			Item i = new Item();
			i.sender = req.session.user.id;
			i.sendTime = req.in.readString();
			i.secondTitle = req.in.readString();
			for (String id : req.in.readString().split(","))
				if (!id.trim().isEmpty())
					i.receivers.add(Integer.parseInt(id.trim()));
			i.content = req.in.readString();
			int code = i.receivers.contains(i.sender) ? 3 : sendRule(type, i.sendTime, LocalDate.now());
			i.title = req.session.user.name + "_" + i.sendTime;
			synchronized (h) {
				i.id = h.items.size() + 1;
			}
			int k = req.in.readInt();
			for (int n = 0; n < k; n++) {
				String name = req.in.readString();
				byte[] data = req.in.readBytes();
				if (code == 0) {
					String path = "report/" + i.id + "/" + name;
					server.files.put("/files/" + path, data);
					i.attachments.put(name, path);
				}
			}
			if (code == 0)
				h.items.add(i);
			reply.out.writeInt(code);
		});
		server.on(ReportCommand.CMD_REPORT_LIST, true, (req, reply) -> {
			int kind = req.in.readInt();
			int me = req.session.user.id;
			List<Item> mine = new ArrayList<>();
			for (Item i : h.items)
				if (kind == 0 ? i.sender == me : i.receivers.contains(me))
					mine.add(0, i);
			OaServer.writePage(reply.out, mine, req.in.readInt(), req.in.readInt(), (out, i) -> {
				out.writeLong(i.id);
				out.writeString(i.title);
				out.writeString(server.seed.user(i.sender).name);
				out.writeString(h.names(server, i));
				out.writeString(i.sendTime);
				out.writeBoolean(i.readBy.contains(me));
			});
		});
		server.on(ReportCommand.CMD_REPORT_GET, true, (req, reply) -> {
			long id = req.in.readLong();
			int me = req.session.user.id;
			Item i = null;
			for (Item t : h.items)
				if (t.id == id && (t.sender == me || t.receivers.contains(me)))
					i = t;
			if (i == null) {
				reply.state = 102;
				return;
			}
			if (i.receivers.contains(me))
				i.readBy.add(me);
			reply.out.writeString(i.title);
			reply.out.writeString(i.secondTitle);
			reply.out.writeString(server.seed.user(i.sender).name);
			reply.out.writeString(h.names(server, i));
			reply.out.writeString(i.sendTime);
			reply.out.writeString(i.content);
			reply.out.writeInt(i.attachments.size());
			for (Map.Entry<String, String> e : i.attachments.entrySet()) {
				reply.out.writeString(e.getKey());
				reply.out.writeString(e.getValue());
			}
		});
		server.on(ReportCommand.CMD_REPORT_UNREAD, true, (req, reply) -> {
			int userId = req.in.readInt();
			int me = userId == -1 ? req.session.user.id : userId;
			int n = 0;
			for (Item i : h.items)
				if (i.receivers.contains(me) && !i.readBy.contains(me))
					n++;
			reply.out.writeInt(n);
		});
	}

	private String names(OaServer server, Item i) {
		StringBuilder sb = new StringBuilder();
		for (int r : i.receivers) {
			Seed.User u = server.seed.user(r);
			sb.append(sb.length() == 0 ? "" : ",").append(u == null ? String.valueOf(r) : u.name);
		}
		return sb.toString();
	}
}
