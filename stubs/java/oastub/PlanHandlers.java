/*
 * OA 服务器替身: 计划/总结(22301-22305), 种子数据 stubs/data/plan.json, 状态保存在内存中.
 */
package oastub;

import com.selritia.oa.client.command.plan.PlanSummaryCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanHandlers {

	static class Category {
		long id;
		/** 0 计划, 1 总结 */
		int kind;
		String name;
	}

	static class Item {
		long id;
		int owner;
		/** 时间类型: 0-5 计划, 10-15 总结 */
		int type;
		String time;
		int depId;
		long categoryId;
		String title;
		int contentType;
		String content;
		boolean active;
		List<Integer> sharedTo = new ArrayList<>();
		/** 附件名 -> 相对 /files/ 的路径 */
		Map<String, String> attachments = new LinkedHashMap<>();

		int kind() {
			return type >= 10 ? 1 : 0;
		}
	}

	List<Category> categories = new ArrayList<>();
	List<Item> items = new ArrayList<>();

	private Item visible(long id, int me) {
		for (Item i : items)
			if (i.id == id && (i.owner == me || i.sharedTo.contains(me)))
				return i;
		return null;
	}

	private String category(long id) {
		for (Category c : categories)
			if (c.id == id)
				return c.name;
		return "";
	}

	public static void register(OaServer server) {
		PlanHandlers h = OaServer.load("plan.json", PlanHandlers.class);
		server.on(PlanSummaryCommand.CMD_PLAN_SUMMARY_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			int planType = req.in.readInt();
			int shareType = req.in.readInt();
			int me = req.session.user.id;
			List<Item> found = new ArrayList<>();
			synchronized (h) {
				for (Item i : h.items)
					if (i.kind() == planType && (shareType == 0 ? i.owner == me : i.sharedTo.contains(me)))
						found.add(0, i);
			}
			OaServer.writePage(reply.out, found, pageSize, pageNum, (out, i) -> {
				out.writeLong(i.id);
				out.writeString(i.title);
				out.writeInt(i.type);
				out.writeString(h.department(server, i));
				out.writeString(i.sharedTo.isEmpty() ? "未共享" : "已共享");
				out.writeString(server.seed.user(i.owner).name);
				out.writeBoolean(false);
			});
		});
		server.on(PlanSummaryCommand.CMD_PLAN_SUMMARY_DETAIL, true, (req, reply) -> {
			Item i;
			synchronized (h) {
				i = h.visible(req.in.readLong(), req.session.user.id);
			}
			if (i == null) {
				reply.state = 102;
				return;
			}
			reply.out.writeString(i.title);
			reply.out.writeInt(i.type);
			reply.out.writeString(h.department(server, i));
			reply.out.writeString(server.seed.user(i.owner).name);
			reply.out.writeString(i.active ? "已启用" : "未启用");
			reply.out.writeString(h.category(i.categoryId));
			reply.out.writeString(i.sharedTo.isEmpty() ? "未共享" : "已共享");
			reply.out.writeBoolean(false);
			reply.out.writeInt(i.contentType);
			reply.out.writeString(i.content);
			reply.out.writeInt(i.attachments.size());
			for (Map.Entry<String, String> e : i.attachments.entrySet()) {
				reply.out.writeString(e.getKey());
				reply.out.writeString(server.httpBase() + CoreHandlers.FILE_ROOT + "/" + e.getValue());
			}
		});
		server.on(PlanSummaryCommand.CMD_PLAN_SUMMARY_WRITE, true, (req, reply) -> {
			long id = req.in.readLong();
			Item i = new Item();
			i.owner = req.session.user.id;
			i.type = req.in.readInt();
			i.time = req.in.readString();
			i.depId = req.in.readInt();
			i.categoryId = req.in.readLong();
			i.title = req.in.readString();
			i.contentType = req.in.readInt();
			i.content = req.in.readString();
			i.active = req.in.readBoolean();
			synchronized (h) {
				Item old = id == -1 ? null : h.visible(id, i.owner);
				if (id != -1 && (old == null || old.owner != i.owner)) {
					reply.state = 102;
					return;
				}
				if (old != null)
					h.items.remove(old);
				i.id = old != null ? old.id : h.items.stream().mapToLong(t -> t.id).max().orElse(0) + 1;
				h.items.add(i);
			}
			int k = req.in.readInt();
			for (int n = 0; n < k; n++) {
				String name = req.in.readString();
				String path = "plan/" + i.id + "/" + name;
				server.files.put("/files/" + path, req.in.readBytes());
				i.attachments.put(name, path);
			}
			reply.out.writeLong(i.id);
		});
		server.on(PlanSummaryCommand.CMD_PLAN_SUMMARY_TYPE_LIST, true, (req, reply) -> {
			int kind = req.in.readInt();
			List<Category> found = new ArrayList<>();
			for (Category c : h.categories)
				if (c.kind == kind)
					found.add(c);
			reply.out.writeInt(found.size());
			for (Category c : found) {
				reply.out.writeLong(c.id);
				reply.out.writeString(c.name);
			}
		});
		server.on(PlanSummaryCommand.CMD_PLAN_SUMMARY_SET_IS_ACTIVE, true, (req, reply) -> {
			Item i;
			synchronized (h) {
				i = h.visible(req.in.readLong(), req.session.user.id);
			}
			if (i == null || i.owner != req.session.user.id)
				reply.state = -1;
			else
				i.active = req.in.readBoolean();
		});
	}

	private String department(OaServer server, Item i) {
		Seed.Department d = server.seed.department(i.depId);
		return d == null ? "" : d.name;
	}
}
