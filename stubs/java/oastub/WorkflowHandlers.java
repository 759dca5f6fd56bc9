/*
 * OA 服务器的替身(stand-in): 办公流程(22101-)与文件上传(252/253). 流程类型、流程定义(节点与表单)来自
 * stubs/data/workflow.json; 流程实例与办理环节在内存中, 提交、退回、作废、删除时在节点间流转.
 * 实例与环节共用一个编号序列, 所以一个编号可指实例, 也可指环节.
 */
package oastub;

import com.selritia.oa.client.command.workflow.WorkFlowCommand;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkflowHandlers {

	/** 参数不合法 */
	static final int STATE_INVALID = 501;
	/** 没有权限 */
	static final int STATE_NO_RIGHTS = 10;
	/** 上传的文件在 HTTP 侧的目录(Global.fileRoot 之下) */
	static final String FILE_DIR = CoreHandlers.FILE_ROOT + "/";

	/** 上传附件后按文件类型的处理: 读取附加字段, 登记文件 */
	public interface Upload {
		void uploaded(OaServer.Request req, String path, String name) throws Exception;
	}

	/** 文件类型 -> 处理; 其他模块可登记自己的类型 */
	public static final Map<Integer, Upload> UPLOADS = new ConcurrentHashMap<>();

	public static class Data {
		public List<Type> types = new ArrayList<>();
		public List<Definition> definitions = new ArrayList<>();
	}

	public static class Type {
		public long id;
		public String name;
	}

	public static class Definition {
		public long id;
		public long typeId;
		public String name;
		/** 2 可在手机上创建 */
		public int formType;
		/** HTML 模板, {nameStr} 处填入表单值 */
		public String template;
		public long startNode;
		public List<Node> nodes = new ArrayList<>();
		public List<Item> items = new ArrayList<>();
	}

	public static class Node {
		public long id;
		public String name;
		/** 4 结束节点 */
		public int nature;
		/** 200/201 固定下一环节 */
		public int sign;
		/** 10 人员, 410 岗位, 11 部门_岗位 */
		public int method;
		public List<String> transactors = new ArrayList<>();
		public List<Long> next = new ArrayList<>();
	}

	public static class Item {
		public int displayType;
		public String name;
		public String nameStr;
		public String defaultValue = "";
		public List<Map<String, String>> options = new ArrayList<>();
		public int inputType;
		public int fieldLength;
		/** 1 必填, 3 必填并校验 */
		public int isRequired;
		public int maxLines;
		public int maxValue;
		public int minValue;
	}

	static class Instance {
		long id;
		Definition def;
		String title;
		int priority;
		Seed.User applicant;
		String applyTime;
		/** 1 办理中, 0 归档, 2 作废 */
		int state = 1;
		final Map<String, String> data = new LinkedHashMap<>();
		final List<String[]> attachments = new ArrayList<>();
	}

	static class Step {
		long id;
		Instance inst;
		Node node;
		Seed.User transactor;
		Step prev;
		String applyTime;
		String receiveTime = "";
		String transactTime = "";
		String action = "";
		String opinion = "";
		boolean open = true;
		boolean urged;
	}

	private final OaServer server;
	private final Data data;
	private final List<Instance> instances = new ArrayList<>();
	private final List<Step> steps = new ArrayList<>();
	private long nextId = 1;

	private WorkflowHandlers(OaServer server) {
		this.server = server;
		this.data = OaServer.load("workflow.json", Data.class);
	}

	public static void register(OaServer server) {
		WorkflowHandlers h = new WorkflowHandlers(server);
		server.on(WorkFlowCommand.CMD_TYPE_LIST, true, (req, reply) ->
				OaServer.writePage(reply.out, h.data.types, 0, 1, (out, t) -> {
					out.writeLong(t.id);
					out.writeString(t.name);
				}));
		server.on(WorkFlowCommand.CMD_APPLY_LIST, true, h::applyList);
		server.on(WorkFlowCommand.CMD_NODE_INFO, true, h::nodeInfo);
		server.on(WorkFlowCommand.CMD_NODE_LIST, true, h::nodeList);
		server.on(WorkFlowCommand.CMD_SEARCH_LIST, true, h::searchList);
		server.on(WorkFlowCommand.CMD_PENDING_LIST, true, h::pendingList);
		server.on(WorkFlowCommand.CMD_WORKFLOW_INFO, true, h::info);
		server.on(WorkFlowCommand.CMD_RECEIVE_TIME, true, h::receive);
		server.on(WorkFlowCommand.CMD_FORM_ITEM_LIST, true, h::formItems);
		server.on(WorkFlowCommand.CMD_FORM_DATA, true, h::formData);
		server.on(WorkFlowCommand.CMD_CREATE, true, h::create);
		server.on(WorkFlowCommand.CMD_SAVE_FORM, true, h::save);
		server.on(WorkFlowCommand.CMD_SUMMIT, true, h::summit);
		server.on(WorkFlowCommand.CMD_PROGRESS_LIST, true, h::progress);
		server.on(WorkFlowCommand.CMD_PROGRESS_OPINION, true, h::opinions);
		server.on(WorkFlowCommand.CMD_RETURN, true, (req, reply) -> h.back(req, reply, false));
		server.on(WorkFlowCommand.CMD_RETURN_APPLY_USER, true, (req, reply) -> h.back(req, reply, true));
		server.on(WorkFlowCommand.CMD_CANCEL, true, h::cancel);
		server.on(WorkFlowCommand.CMD_DELETE, true, h::delete);
		server.on(WorkFlowCommand.CMD_HASTEN, true, h::hasten);
		server.on(WorkFlowCommand.CMD_CHANGE_TRANSACTOR, true, h::change);
		server.on(252, true, (req, reply) -> reply.out.writeString(FILE_DIR));
		server.on(253, true, h::upload);
		UPLOADS.put(WorkFlowCommand.FILE_TYPE_WORKFLOW, h::attach);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private Node node(long id) {
		for (Definition d : data.definitions)
			for (Node n : d.nodes)
				if (n.id == id)
					return n;
		return null;
	}

	/** 编号所指的实例(或环节所属的实例) */
	private synchronized Instance instance(long id) {
		for (Instance i : instances)
			if (i.id == id)
				return i;
		Step s = step(id);
		return s == null ? null : s.inst;
	}

	private synchronized Step step(long id) {
		for (Step s : steps)
			if (s.id == id)
				return s;
		return null;
	}

	/** 会话用户待办理的环节; 否则写入错误状态并返回 null */
	private Step ownStep(OaServer.Request req, OaServer.Reply reply) {
		Step s = step(req.in.readLong());
		if (s == null || !s.open || s.inst.state != 1)
			reply.state = STATE_INVALID;
		else if (s.transactor.id != req.session.user.id)
			reply.state = STATE_NO_RIGHTS;
		else
			return s;
		return null;
	}

	private synchronized Step open(Instance inst, Node node, Seed.User user, Step prev) {
		Step s = new Step();
		s.id = nextId++;
		s.inst = inst;
		s.node = node;
		s.transactor = user;
		s.prev = prev;
		s.applyTime = now();
		steps.add(s);
		return s;
	}

	private static void close(Step s, String action, String opinion) {
		s.open = false;
		s.action = action;
		s.opinion = opinion == null ? "" : opinion;
		s.transactTime = now();
	}

	private synchronized List<Step> stepsOf(Instance inst) {
		List<Step> list = new ArrayList<>();
		for (Step s : steps)
			if (s.inst == inst)
				list.add(s);
		return list;
	}

	private void applyList(OaServer.Request req, OaServer.Reply reply) throws Exception {
		long typeId = req.in.readLong();
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		List<Definition> list = new ArrayList<>();
		for (Definition d : data.definitions)
			if (typeId == -1 || d.typeId == typeId)
				list.add(d);
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, d) -> {
			out.writeLong(d.id);
			out.writeString(d.name);
		});
	}

	private void create(OaServer.Request req, OaServer.Reply reply) {
		long defId = req.in.readLong();
		req.in.readInt();
		req.in.readInt();
		int priority = req.in.readInt();
		String title = req.in.readString();
		Definition def = null;
		for (Definition d : data.definitions)
			if (d.id == defId)
				def = d;
		if (def == null || title.trim().isEmpty()) {
			reply.state = STATE_INVALID;
			return;
		}
		Instance inst = new Instance();
		synchronized (this) {
			inst.id = nextId++;
			instances.add(inst);
		}
		inst.def = def;
		inst.title = title;
		inst.priority = priority;
		inst.applicant = req.session.user;
		inst.applyTime = now();
		Step s = open(inst, node(def.startNode), req.session.user, null);
		reply.out.writeLong(inst.id);
		reply.out.writeLong(s.id);
	}

	private void info(OaServer.Request req, OaServer.Reply reply) {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		int flag = req.in.readInt();
		if (inst == null) {
			reply.state = STATE_INVALID;
			return;
		}
		StreamWriter out = reply.out;
		if ((flag & 1) != 0)
			out.writeString(inst.def.template);
		if ((flag & 2) != 0) {
			out.writeInt(inst.attachments.size());
			for (String[] a : inst.attachments) {
				out.writeString(a[0]);
				out.writeString(a[1]);
			}
		}
		if ((flag & 4) != 0)
			out.writeString(inst.title);
		if ((flag & 8) != 0)
			out.writeInt(inst.def.formType);
	}

	private void formItems(OaServer.Request req, OaServer.Reply reply) throws Exception {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		if (inst == null) {
			reply.state = STATE_INVALID;
			return;
		}
		OaServer.writePage(reply.out, inst.def.items, 0, 1, (out, item) -> {
			out.writeInt(item.displayType);
			out.writeString(item.name);
			out.writeString(item.nameStr);
			out.writeString(item.defaultValue);
			out.writeInt(item.options.size());
			for (Map<String, String> o : item.options) {
				out.writeString(o.get("key"));
				out.writeString(o.get("value"));
			}
			out.writeInt(item.inputType);
			out.writeInt(item.fieldLength);
			out.writeInt(item.isRequired);
			out.writeInt(item.maxLines);
			out.writeInt(item.maxValue);
			out.writeInt(item.minValue);
		});
	}

	private void formData(OaServer.Request req, OaServer.Reply reply) throws Exception {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		if (inst == null) {
			reply.state = STATE_INVALID;
			return;
		}
		OaServer.writePage(reply.out, new ArrayList<>(inst.data.entrySet()), 0, 1, (out, e) -> {
			out.writeString(e.getKey());
			out.writeString(e.getValue());
		});
	}

	/** 保存表单: 只有申请人可保存, 必填项不能为空 */
	private void save(OaServer.Request req, OaServer.Reply reply) {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		Map<String, String> values = new LinkedHashMap<>();
		int n = req.in.readInt();
		for (int i = 0; i < n; i++)
			values.put(req.in.readString(), req.in.readString());
		if (inst == null || inst.applicant.id != req.session.user.id) {
			reply.state = inst == null ? STATE_INVALID : STATE_NO_RIGHTS;
			return;
		}
		for (Item item : inst.def.items)
			if ((item.isRequired == 1 || item.isRequired == 3) && values.getOrDefault(item.nameStr, "").isEmpty()) {
				reply.state = STATE_INVALID;
				return;
			}
		inst.data.clear();
		for (Item item : inst.def.items)
			if (values.containsKey(item.nameStr))
				inst.data.put(item.nameStr, values.get(item.nameStr));
	}

	private void nodeList(OaServer.Request req, OaServer.Reply reply) throws Exception {
		Step s = step(req.in.readLong());
		req.in.readInt();
		if (s == null) {
			reply.state = STATE_INVALID;
			return;
		}
		List<Node> next = new ArrayList<>();
		for (long id : s.node.next)
			next.add(node(id));
		OaServer.writePage(reply.out, next, 0, 1, (out, n) -> {
			out.writeLong(n.id);
			out.writeString(n.name);
		});
	}

	/** 节点信息; 办理人按办理方式写出: 人员(用户ID), 岗位(岗位ID), 部门_岗位 */
	private void nodeInfo(OaServer.Request req, OaServer.Reply reply) {
		Node n = node(req.in.readLong());
		req.in.readInt();
		if (n == null) {
			reply.state = STATE_INVALID;
			return;
		}
		StreamWriter out = reply.out;
		out.writeString(n.name);
		out.writeInt(n.nature);
		out.writeInt(n.sign);
		out.writeInt(n.method);
		out.writeInt(n.transactors.size());
		for (String id : n.transactors) {
			String[] ids = id.split("_");
			String name;
			if (n.method == 10)
				name = server.seed.user(Integer.parseInt(id)).name;
			else if (n.method == 11)
				name = server.seed.department(Integer.parseInt(ids[0])).name + server.seed.job(Integer.parseInt(ids[1])).name;
			else
				name = server.seed.job(Integer.parseInt(id)).name;
			out.writeString(id);
			out.writeString(name);
		}
	}

	/** 提交: 结束本环节, 在下一环节为每个办理人开环节; 下一环节为 0 时办结(归档) */
	private void summit(OaServer.Request req, OaServer.Reply reply) {
		Step s = ownStep(req, reply);
		req.in.readInt();
		String opinion = req.in.readString();
		long nextId = req.in.readLong();
		String ids = req.in.readString();
		if (s == null)
			return;
		List<Seed.User> users = new ArrayList<>();
		for (String id : ids.split(","))
			if (!id.trim().isEmpty())
				users.add(server.seed.user(Integer.parseInt(id.trim())));
		Node next = nextId == 0 ? null : node(nextId);
		if (nextId == 0 ? !users.isEmpty() || !s.node.next.isEmpty() : next == null || !s.node.next.contains(nextId) || users.isEmpty() || users.contains(null)) {
			reply.state = STATE_INVALID;
			return;
		}
		close(s, "办理", opinion);
		if (next == null) {
			if (openSteps(s.inst).isEmpty())
				s.inst.state = 0;
			return;
		}
		for (Seed.User u : users)
			open(s.inst, next, u, s);
	}

	private synchronized List<Step> openSteps(Instance inst) {
		List<Step> list = new ArrayList<>();
		for (Step s : stepsOf(inst))
			if (s.open)
				list.add(s);
		return list;
	}

	private void receive(OaServer.Request req, OaServer.Reply reply) {
		Step s = step(req.in.readLong());
		req.in.readString();
		if (s == null)
			reply.state = STATE_INVALID;
		else if (s.receiveTime.isEmpty() && s.transactor.id == req.session.user.id)
			s.receiveTime = now();
	}

	/** 待办: 会话用户未办的环节; 字段按请求标志位写出 */
	private void pendingList(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		int flag = req.in.readInt();
		List<Step> list = new ArrayList<>();
		synchronized (this) {
			for (Step s : steps)
				if (s.open && s.inst.state == 1 && s.transactor.id == req.session.user.id)
					list.add(0, s);
		}
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, s) -> {
			out.writeLong(s.id);
			if ((flag & 1) != 0)
				out.writeString(flowNum(s.inst));
			if ((flag & 2) != 0)
				out.writeString(s.inst.def.name);
			if ((flag & 4) != 0)
				out.writeLong(s.node.id);
			if ((flag & 8) != 0)
				out.writeString(s.inst.title);
			if ((flag & 16) != 0)
				out.writeString(s.node.name);
			if ((flag & 32) != 0)
				out.writeString(s.inst.applicant.name);
			if ((flag & 64) != 0)
				out.writeString(s.transactor.name);
			if ((flag & 128) != 0)
				out.writeString(s.inst.applyTime);
			if ((flag & 256) != 0)
				out.writeString(s.applyTime);
			if ((flag & 512) != 0)
				out.writeInt(s.urged ? 1 : 0);
		});
	}

	private static String flowNum(Instance inst) {
		return "LC" + inst.applyTime.substring(0, 4) + "-" + inst.id;
	}

	/** 搜索: 会话用户申请或经手的流程 */
	private void searchList(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		List<Instance> list = new ArrayList<>();
		synchronized (this) {
			for (Instance inst : instances) {
				boolean mine = inst.applicant.id == req.session.user.id;
				for (Step s : stepsOf(inst))
					mine |= s.transactor.id == req.session.user.id;
				if (mine)
					list.add(0, inst);
			}
		}
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, inst) -> {
			out.writeLong(inst.id);
			out.writeString(flowNum(inst));
			out.writeString(inst.def.name);
			out.writeString(inst.title);
			out.writeString(inst.applicant.name);
			out.writeString(inst.applyTime);
			out.writeInt(inst.state);
		});
	}

	/** 进程; 标志: 未办环节可由他人催办(4), 申请人还可换人(2) */
	private void progress(OaServer.Request req, OaServer.Reply reply) throws Exception {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		if (inst == null) {
			reply.state = STATE_INVALID;
			return;
		}
		int me = req.session.user.id;
		OaServer.writePage(reply.out, stepsOf(inst), 0, 1, (out, s) -> {
			out.writeLong(s.id);
			out.writeString(s.node.name);
			out.writeString(s.applyTime);
			out.writeString(s.receiveTime);
			out.writeString(s.transactTime);
			out.writeString(s.transactor.name);
			boolean live = s.open && inst.state == 1;
			out.writeInt((live && s.transactor.id != me ? 4 : 0) | (live && inst.applicant.id == me ? 2 : 0));
		});
	}

	private void opinions(OaServer.Request req, OaServer.Reply reply) throws Exception {
		req.in.readInt();
		Instance inst = instance(req.in.readLong());
		if (inst == null) {
			reply.state = STATE_INVALID;
			return;
		}
		OaServer.writePage(reply.out, stepsOf(inst), 0, 1, (out, s) -> {
			out.writeString(s.action);
			out.writeString(s.opinion);
		});
	}

	/** 退回上一级(上一环节的办理人)或申请人(开始节点) */
	private void back(OaServer.Request req, OaServer.Reply reply, boolean toApplicant) {
		Step s = ownStep(req, reply);
		String explain = req.in.readString();
		if (s == null)
			return;
		if (s.prev == null) {
			reply.state = STATE_INVALID;
			return;
		}
		close(s, toApplicant ? "退回申请人" : "退回上一级", explain);
		if (toApplicant)
			open(s.inst, node(s.inst.def.startNode), s.inst.applicant, s);
		else
			open(s.inst, s.prev.node, s.prev.transactor, s);
	}

	/** 作废: 结束所有未办环节 */
	private void cancel(OaServer.Request req, OaServer.Reply reply) {
		Step s = ownStep(req, reply);
		String explain = req.in.readString();
		if (s == null)
			return;
		for (Step o : openSteps(s.inst))
			close(o, o == s ? "作废" : "", o == s ? explain : "");
		s.inst.state = 2;
	}

	/** 删除: 连同环节与附件一起删去 */
	private void delete(OaServer.Request req, OaServer.Reply reply) {
		req.in.readInt();
		Step s = ownStep(req, reply);
		if (s == null)
			return;
		synchronized (this) {
			steps.removeAll(stepsOf(s.inst));
			instances.remove(s.inst);
		}
		for (String[] a : s.inst.attachments)
			server.files.remove(FILE_DIR + a[1]);
	}

	private void hasten(OaServer.Request req, OaServer.Reply reply) {
		Step s = step(req.in.readLong());
		if (s == null || !s.open || s.inst.state != 1 || s.transactor.id == req.session.user.id)
			reply.state = STATE_INVALID;
		else
			s.urged = true;
	}

	/** 换人: 只有申请人可把未办环节交给另一用户 */
	private void change(OaServer.Request req, OaServer.Reply reply) {
		Step s = step(req.in.readLong());
		Seed.User user = server.seed.user(req.in.readInt());
		if (s == null || !s.open || user == null)
			reply.state = STATE_INVALID;
		else if (s.inst.applicant.id != req.session.user.id)
			reply.state = STATE_NO_RIGHTS;
		else {
			s.transactor = user;
			s.receiveTime = "";
			s.urged = false;
		}
	}

	/** 253: int 文件类型, String 文件名, 文件内容, 再按类型的附加字段; 应答为文件在 fileRoot 下的路径 */
	private void upload(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int fileType = req.in.readInt();
		String name = req.in.readString().replaceAll("[/\\\\]", "_");
		byte[] content = req.in.readBytes();
		Upload handler = UPLOADS.get(fileType);
		String path;
		synchronized (this) {
			path = "upload/" + (nextId++) + "/" + name;
		}
		if (handler == null || name.isEmpty()) {
			reply.state = STATE_INVALID;
			return;
		}
		handler.uploaded(req, path, name);
		server.files.put(FILE_DIR + path, content);
		reply.out.writeString(path);
	}

	/** 办公流程附件: long 实例或环节ID, String 字段名 */
	private void attach(OaServer.Request req, String path, String name) {
		Instance inst = instance(req.in.readLong());
		req.in.readString();
		if (inst == null)
			throw new IllegalArgumentException("no workflow");
		inst.attachments.add(new String[] { name, path });
	}
}
