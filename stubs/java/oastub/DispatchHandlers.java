/*
 * OA 服务器替身(stand-in): 收文(21501-)与发文(21901-), 种子取自 stubs/data/dispatch.json.
 * 收文的每个待办是一个任务(办理、会签、签收), 发送时完成自己的任务并给下一步办理人生成任务;
 * 发文按类型所绑定流程的环节流转, 文号模块的当前号随使用的文号前进.
 */
package oastub;

import com.selritia.oa.client.command.dispatch.DispatchCommand;
import com.selritia.oa.client.command.document.DocumentCommand;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DispatchHandlers {

	static final String[] PRIORITIES = { "普通", "急件", "加急", "特急" };
	static final String[] DOC_PRIORITIES = { "一般", "紧急", "特急" };
	static final String[] OPINIONS = { "同意", "已阅", "请传阅" };
	static final String ACTIVE = "办理中";

	static class Task {
		long id;
		int user;
		/** 1 办理, 2 会签, 3 签收 */
		int type;
		int from;
		/** 送出人的意见 */
		String note = "";
		/** 产生本任务的任务, 0 为登记或转发 */
		long origin;
		boolean accepted, done;
		String opinion = "", time = "";
		/** 本步加入的附件, 撤销时去掉 */
		List<String[]> files = new ArrayList<>();
	}

	static class Dispatch {
		long id;
		String name, applyTime, sendDepartment, fileNum, receiveDep, content;
		int priority, applicant, mode;
		boolean allowTranspond;
		List<Integer> transactors = new ArrayList<>();
		List<Task> tasks = new ArrayList<>();
		String state = ACTIVE, endTime = "";
		List<String[]> files = new ArrayList<>();
	}

	static class Node {
		long id;
		String name;
		List<Integer> members = new ArrayList<>();
		boolean allowMulti, allowOther = true, autoFileNum;
		List<Long> next = new ArrayList<>();
	}

	static class Proc {
		long id, start;
		List<Node> nodes = new ArrayList<>();
	}

	static class Type {
		long id, process;
		String name;
		List<Integer> writers = new ArrayList<>();
	}

	static class Module {
		String name, style;
		int currentNum;
	}

	static class Doc {
		long id, node;
		Type type;
		int applicant;
		String priority, applyTime, state = ACTIVE, name, docNum, sendDp, copySendDp, mainTopic, checkPeople;
		String[] content = { "", "" };
		List<String[]> files = new ArrayList<>();
		List<Integer> pending = new ArrayList<>(), handled = new ArrayList<>();
		/** 办理过程: 环节, 时间, 办理人 */
		List<String[]> steps = new ArrayList<>();
	}

	List<Dispatch> dispatches = new ArrayList<>();
	List<Type> types = new ArrayList<>();
	List<Proc> processes = new ArrayList<>();
	List<Module> modules = new ArrayList<>();
	boolean isHideFileNum;
	int fileNumState;
	transient List<Doc> documents = new ArrayList<>();
	transient long nextId = 1000;
	transient OaServer server;

	public static void register(OaServer server) {
		DispatchHandlers h = server.attach(OaServer.load("dispatch.json", DispatchHandlers.class));
		h.server = server;
		h.registerDispatch();
		h.registerDocument();
	}

	/** 用户待办的收文任务数(1009) */
	int pendingCount(int user) {
		int n = 0;
		for (Dispatch d : dispatches)
			if (ACTIVE.equals(d.state))
				for (Task t : d.tasks)
					if (t.user == user && !t.done)
						n++;
		return n;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	String name(int userId) {
		Seed.User u = server.seed.user(userId);
		return u == null ? "" : u.name;
	}

	List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<>();
		for (String id : s.split(","))
			if (!id.trim().isEmpty() && server.seed.user(Integer.parseInt(id.trim())) != null)
				list.add(Integer.parseInt(id.trim()));
		return list;
	}

	/** 读 int 个数与(文件名, 内容), 存到 HTTP 侧, 返回 {文件名, 文件根目录下的路径} */
	List<String[]> readFiles(StreamReader in, String dir) {
		List<String[]> list = new ArrayList<>();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			String name = in.readString();
			String path = dir + "/" + name;
			server.files.put(CoreHandlers.FILE_ROOT + "/" + path, in.readBytes());
			list.add(new String[] { name, path });
		}
		return list;
	}

	// ---------------------------------------------------------------- 收文

	Dispatch dispatch(long id) {
		for (Dispatch d : dispatches)
			if (d.id == id)
				return d;
		return null;
	}

	/** 用户在收文中未完成的任务(type 为0时不限类型) */
	static Task pendingTask(Dispatch d, int user, int type) {
		for (Task t : d.tasks)
			if (t.user == user && !t.done && (type == 0 || t.type == type))
				return t;
		return null;
	}

	Task task(long id, int user) {
		for (Dispatch d : dispatches)
			for (Task t : d.tasks)
				if (t.id == id && t.user == user)
					return t;
		return null;
	}

	Dispatch owner(Task task) {
		for (Dispatch d : dispatches)
			if (d.tasks.contains(task))
				return d;
		return null;
	}

	Task add(Dispatch d, int user, int type, Task from, int fromUser, String note) {
		Task t = new Task();
		t.id = ++nextId;
		t.user = user;
		t.type = type;
		t.from = fromUser;
		t.origin = from == null ? 0 : from.id;
		t.note = note;
		t.time = now();
		d.tasks.add(t);
		return t;
	}

	/** 用户最近完成、其产生的任务都未接收的任务(可撤销) */
	static Task recallable(Dispatch d, int user) {
		Task last = null;
		for (Task t : d.tasks)
			if (t.user == user && t.done)
				last = t;
		if (last == null)
			return null;
		boolean spawned = false;
		for (Task t : d.tasks)
			if (t.origin == last.id) {
				if (t.accepted || t.done)
					return null;
				spawned = true;
			}
		return spawned ? last : null;
	}

	void finish(Task t, String opinion) {
		t.done = true;
		t.opinion = opinion;
		t.time = now();
	}

	void writeDispatch(StreamWriter out, Dispatch d, Task t, int me) {
		StringBuilder transactors = new StringBuilder();
		for (Task p : d.tasks)
			if (!p.done && ACTIVE.equals(d.state))
				transactors.append(transactors.length() == 0 ? "" : ",").append(name(p.user));
		out.writeLong(d.id);
		out.writeString(d.name);
		out.writeInt(d.priority);
		out.writeString(PRIORITIES[d.priority]);
		out.writeString(d.applyTime);
		out.writeString(name(d.applicant));
		out.writeString(name(t == null ? d.applicant : t.from));
		out.writeString(transactors.toString());
		out.writeString(d.endTime);
		out.writeString(d.state);
		out.writeInt(t == null ? 1 : t.type);
		out.writeLong(t == null ? 0 : t.id);
		out.writeInt(d.mode);
		out.writeBoolean(recallable(d, me) != null);
	}

	void registerDispatch() {
		server.on(DispatchCommand.CMD_PENDING_LIST, true, (req, reply) -> {
			int me = req.session.user.id;
			List<Task> tasks = new ArrayList<>();
			for (Dispatch d : dispatches)
				if (ACTIVE.equals(d.state))
					for (Task t : d.tasks)
						if (t.user == me && !t.done)
							tasks.add(t);
			tasks.sort((a, b) -> owner(b).priority - owner(a).priority);
			OaServer.writePage(reply.out, tasks, req.in.readInt(), req.in.readInt(), (out, t) -> writeDispatch(out, owner(t), t, me));
		});
		server.on(DispatchCommand.CMD_SEARCH_LIST, true, (req, reply) -> {
			int me = req.session.user.id;
			List<Task> handled = new ArrayList<>();
			for (Dispatch d : dispatches) {
				Task last = null;
				for (Task t : d.tasks)
					if (t.user == me && t.done)
						last = t;
				if (last != null)
					handled.add(last);
			}
			OaServer.writePage(reply.out, handled, req.in.readInt(), req.in.readInt(), (out, t) -> writeDispatch(out, owner(t), t, me));
		});
		server.on(DispatchCommand.CMD_MONITOR_LIST, true, (req, reply) -> OaServer.writePage(reply.out, dispatches,
				req.in.readInt(), req.in.readInt(), (out, d) -> writeDispatch(out, d, null, req.session.user.id)));
		server.on(DispatchCommand.CMD_CONTENT, true, (req, reply) -> {
			Dispatch d = dispatch(req.in.readLong());
			if (d == null) {
				reply.state = 501;
				return;
			}
			StringBuilder content = new StringBuilder(d.content);
			for (String[] f : d.files)
				content.append("<p>附件:&nbsp;<a href=\"").append(server.httpBase()).append(CoreHandlers.FILE_ROOT).append('/')
						.append(f[1]).append("\">").append(f[0]).append("</a></p>");
			reply.out.writeString(d.sendDepartment);
			reply.out.writeString(d.fileNum);
			reply.out.writeString(d.receiveDep);
			reply.out.writeString(content.toString());
		});
		server.on(DispatchCommand.CMD_OPINION, true, (req, reply) -> {
			Dispatch d = dispatch(req.in.readLong());
			Task t = d == null ? null : pendingTask(d, req.in.readInt(), 0);
			reply.out.writeString(t == null ? "" : t.note);
		});
		server.on(DispatchCommand.CMD_ALLOW_TRANSPOND, true, (req, reply) -> {
			Dispatch d = dispatch(req.in.readLong());
			boolean mine = false;
			if (d != null)
				for (Task t : d.tasks)
					mine |= t.user == req.session.user.id;
			reply.out.writeBoolean(mine && d.allowTranspond);
		});
		server.on(DispatchCommand.CMD_ACCEPT_WORK, true, (req, reply) -> {
			int type = req.in.readInt();
			long id = req.in.readLong();
			Dispatch d = type == 3 ? dispatch(id) : null;
			Task t = type == 3 ? (d == null ? null : pendingTask(d, req.session.user.id, 3)) : task(id, req.session.user.id);
			if (t == null)
				reply.state = 10;
			else
				t.accepted = true;
		});
		server.on(DispatchCommand.CMD_NODE_INFO, true, (req, reply) -> {
			Task t = task(req.in.readLong(), req.session.user.id);
			if (t == null) {
				reply.state = 10;
				return;
			}
			Dispatch d = owner(t);
			reply.out.writeInt(d.applicant);
			reply.out.writeString(name(d.applicant));
			List<Integer> others = new ArrayList<>(d.transactors);
			others.remove(Integer.valueOf(t.user));
			reply.out.writeInt(others.size());
			for (int u : others) {
				reply.out.writeInt(u);
				reply.out.writeString(name(u));
			}
		});
		server.on(DispatchCommand.CMD_SEND, true, (req, reply) -> {
			int me = req.session.user.id;
			Dispatch d = dispatch(req.in.readLong());
			Task t = task(req.in.readLong(), me);
			req.in.readInt();// mode
			int action = req.in.readInt();
			String opinion = req.in.readString();
			int index = req.in.readInt();
			List<Integer> to = ids(req.in.readString());
			req.in.readBoolean();// 短信提醒
			if (d == null || t == null || t.done || owner(t) != d || !ACTIVE.equals(d.state)) {
				reply.state = 10;
				return;
			}
			List<String[]> files = readFiles(req.in, "dispatch/" + d.id);
			if (action <= 2 && to.isEmpty()) {
				reply.out.writeBoolean(false);
				return;
			}
			d.files.addAll(files);
			t.files = files;
			String text = (index >= 0 && index < OPINIONS.length ? OPINIONS[index] : "") + (opinion.isEmpty() ? "" : "，" + opinion);
			finish(t, text);
			if (action <= 2) {// 审批、会签、传阅
				for (int u : to)
					add(d, u, action + 1, t, me, text);
			} else if (action == 3) {// 退回
				add(d, t.from == 0 ? d.applicant : t.from, 1, t, me, text);
			} else {// 结束、作废
				d.state = action == 4 ? "已办结" : "已作废";
				d.endTime = now();
			}
			reply.out.writeBoolean(true);
		});
		server.on(DispatchCommand.CMD_COUNTER_SIGN, true, (req, reply) -> {
			Task t = task(req.in.readLong(), req.session.user.id);
			String opinion = req.in.readString();
			if (t == null || t.done || t.type != 2) {
				reply.state = 10;
				return;
			}
			finish(t, opinion);
			Dispatch d = owner(t);
			for (Task o : d.tasks)
				if (o.origin == t.origin && o.type == 2 && !o.done)
					return;
			// 会签都已完成: 回到送会签的人继续办理
			add(d, t.from, 1, t, t.user, "会签完毕");
		});
		server.on(DispatchCommand.CMD_SIGN, true, (req, reply) -> {
			Dispatch d = dispatch(req.in.readLong());
			Task t = d == null ? null : pendingTask(d, req.session.user.id, 3);
			String auditing = req.in.readString();
			String opinion = req.in.readString();
			if (t == null)
				reply.state = 10;
			else
				finish(t, auditing + opinion);
		});
		server.on(DispatchCommand.CMD_RECALL, true, (req, reply) -> {
			Dispatch d = dispatch(req.in.readLong());
			Task t = d == null ? null : recallable(d, req.session.user.id);
			if (t != null) {
				d.tasks.removeIf(o -> o.origin == t.id);
				d.files.removeAll(t.files);
				t.done = false;
				t.opinion = "";
			}
			reply.out.writeBoolean(t != null);
		});
		server.on(DispatchCommand.CMD_TRANSPOND, true, (req, reply) -> {
			int me = req.session.user.id;
			Dispatch d = dispatch(req.in.readLong());
			List<Integer> to = ids(req.in.readString());
			String opinion = req.in.readString();
			boolean mine = false;
			if (d != null)
				for (Task t : d.tasks)
					mine |= t.user == me;
			if (!mine || !d.allowTranspond)
				reply.state = 10;
			else if (to.isEmpty())
				reply.state = 501;
			else
				for (int u : to)
					add(d, u, 3, null, me, opinion);
		});
	}

	// ---------------------------------------------------------------- 发文

	Node node(long id) {
		for (Proc p : processes)
			for (Node n : p.nodes)
				if (n.id == id)
					return n;
		return null;
	}

	Doc doc(long id) {
		for (Doc d : documents)
			if (d.id == id)
				return d;
		return null;
	}

	Type type(long id) {
		for (Type t : types)
			if (t.id == id)
				return t;
		return null;
	}

	static String fill(Module m) {
		return m.style.replace("{Year}", "" + Calendar.getInstance().get(Calendar.YEAR)).replace("{No}", "" + m.currentNum);
	}

	void writeDoc(StreamWriter out, Doc d) {
		out.writeLong(d.id);
		out.writeString(d.name);
		out.writeString(d.priority);
		out.writeString(d.state);
		out.writeString(d.applyTime);
		out.writeLong(d.type.id);
		out.writeString(d.type.name);
	}

	void writeDocs(OaServer.Request req, OaServer.Reply reply, java.util.function.Predicate<Doc> filter) throws Exception {
		List<Doc> list = new ArrayList<>();
		for (Doc d : documents)
			if (filter.test(d))
				list.add(0, d);
		OaServer.writePage(reply.out, list, req.in.readInt(), req.in.readInt(), this::writeDoc);
	}

	void registerDocument() {
		server.on(DocumentCommand.CMD_APPLY_LIST, true, (req, reply) -> {
			List<Type> list = new ArrayList<>();
			for (Type t : types)
				if (t.writers.isEmpty() || t.writers.contains(req.session.user.id))
					list.add(t);
			OaServer.writePage(reply.out, list, 0, 1, (out, t) -> {
				Doc d = new Doc();
				d.type = t;
				d.name = d.applyTime = d.state = "";
				d.priority = DOC_PRIORITIES[0];
				writeDoc(out, d);
			});
		});
		server.on(DocumentCommand.CMD_PENDING_LIST, true,
				(req, reply) -> writeDocs(req, reply, d -> ACTIVE.equals(d.state) && d.pending.contains(req.session.user.id)));
		server.on(DocumentCommand.CMD_SEARCH_LIST, true, (req, reply) -> writeDocs(req, reply,
				d -> d.applicant == req.session.user.id || d.handled.contains(req.session.user.id)));
		server.on(DocumentCommand.CMD_SUPERVISE_LIST, true, (req, reply) -> writeDocs(req, reply, d -> ACTIVE.equals(d.state)));
		server.on(DocumentCommand.CMD_PROCESS_LIST, true, (req, reply) -> {
			Doc d = doc(req.in.readLong());
			OaServer.writePage(reply.out, d == null ? new ArrayList<String[]>() : d.steps, 0, 1, (out, s) -> {
				for (String f : s)
					out.writeString(f);
			});
		});
		server.on(DocumentCommand.CMD_PROCESS_DETAIL, true, (req, reply) -> {
			Doc d = doc(req.in.readLong());
			Type t = d != null ? d.type : type(req.in.readLong());
			Proc proc = null;
			for (Proc p : processes)
				if (t != null && p.id == t.process)
					proc = p;
			Node current = proc == null ? null : node(d != null ? d.node : proc.start);
			reply.out.writeBoolean(proc != null);
			reply.out.writeLong(current == null ? 0 : current.id);
			List<Long> next = current == null ? new ArrayList<>() : current.next;
			reply.out.writeInt(next.size());
			for (long id : next) {
				reply.out.writeLong(id);
				reply.out.writeString(node(id).name);
			}
		});
		server.on(DocumentCommand.CMD_SETTING_INFO, true, (req, reply) -> {
		});
		server.on(DocumentCommand.CMD_MODULE_LIST, true, (req, reply) -> OaServer.writePage(reply.out, modules, 0, 1, (out, m) -> {
			out.writeString(m.name);
			out.writeString(m.style);
			out.writeInt(m.currentNum);
		}));
		server.on(DocumentCommand.CMD_NODE_DETAIL, true, (req, reply) -> {
			req.in.readLong();
			Node n = node(req.in.readLong());
			reply.out.writeBoolean(n != null && n.allowMulti);
			reply.out.writeBoolean(n == null || n.allowOther);
			List<Integer> members = n == null ? new ArrayList<>() : n.members;
			reply.out.writeInt(members.size());
			for (int u : members) {
				reply.out.writeInt(u);
				reply.out.writeString(name(u));
			}
		});
		server.on(DocumentCommand.CMD_SETTING_INFO_NEW, true, (req, reply) -> {
			reply.out.writeBoolean(isHideFileNum);
			reply.out.writeInt(fileNumState);
		});
		server.on(DocumentCommand.CMD_NODE_AUTO_FILE_NUM, true, (req, reply) -> {
			req.in.readLong();
			Node n = node(req.in.readLong());
			reply.out.writeBoolean(n != null && n.autoFileNum);
		});
		server.on(DocumentCommand.CMD_SEND_APPLY, true, (req, reply) -> {
			Seed.User me = req.session.user;
			StreamReader in = req.in;
			Doc d = new Doc();
			d.type = type(in.readLong());
			d.priority = DOC_PRIORITIES[Math.min(Math.max(in.readInt(), 0), 2)];
			in.readInt();// 部门
			in.readInt();// 职务
			d.sendDp = in.readString();
			d.copySendDp = in.readString();
			d.mainTopic = in.readString();
			d.docNum = in.readString();
			d.name = in.readString();
			d.checkPeople = in.readString();
			d.node = in.readLong();
			d.pending = ids(in.readString());
			in.readBoolean();// 短信提醒
			boolean straight = in.readBoolean();
			boolean allowSame = in.readBoolean();
			if (!me.authorities.contains(219002) || d.type == null) {
				reply.state = 10;
				return;
			}
			for (Doc o : documents)
				if (!allowSame && !d.docNum.isEmpty() && o.docNum.equals(d.docNum)) {
					reply.state = DocumentCommand.STATE_DOC_NUM_EXISTS;
					return;
				}
			if (!straight && d.pending.isEmpty()) {
				reply.state = 501;
				return;
			}
			d.id = ++nextId;
			List<String[]> content = readFiles(in, "document/" + d.id);
			if (!content.isEmpty())
				d.content = content.get(0);
			d.files = readFiles(in, "document/" + d.id);
			d.applicant = me.id;
			d.applyTime = now();
			d.steps.add(new String[] { "拟稿", d.applyTime, me.name });
			if (straight) {
				d.state = "已发送";
				d.pending.clear();
			}
			for (Module m : modules)
				if (fill(m).equals(d.docNum))
					m.currentNum++;
			documents.add(d);
		});
		server.on(DocumentCommand.CMD_CONTENT, true, (req, reply) -> {
			Doc d = doc(req.in.readLong());
			if (d == null) {
				reply.state = 501;
				return;
			}
			writeDoc(reply.out, d);
			for (String s : new String[] { name(d.applicant), d.docNum, d.sendDp, d.copySendDp, d.mainTopic, d.checkPeople,
					d.content[0], d.content[1] })
				reply.out.writeString(s);
			reply.out.writeInt(d.files.size());
			for (String[] f : d.files) {
				reply.out.writeString(f[0]);
				reply.out.writeString(f[1]);
			}
			reply.out.writeBoolean(ACTIVE.equals(d.state) && d.pending.contains(req.session.user.id));
		});
		server.on(DocumentCommand.CMD_SEND_PENDING, true, (req, reply) -> {
			Seed.User me = req.session.user;
			Doc d = doc(req.in.readLong());
			long next = req.in.readLong();
			List<Integer> to = ids(req.in.readString());
			String opinion = req.in.readString();
			if (d == null || !ACTIVE.equals(d.state) || !d.pending.contains(me.id)) {
				reply.state = 10;
				return;
			}
			// 环节为0: 有办理人时转交, 没有时办结
			if (next != 0 && (node(next) == null || to.isEmpty())) {
				reply.state = 501;
				return;
			}
			Node current = node(d.node);
			d.steps.add(new String[] { current == null ? "办理" : current.name, now(), me.name + (opinion.isEmpty() ? "" : "：" + opinion) });
			d.handled.add(me.id);
			d.pending = to;
			d.node = next;
			if (to.isEmpty())
				d.state = "已办结";
		});
	}
}
