/*
 * OA 服务器的替身(stand-in): 工作流程(22201-22299)与其附件上传(253, 文件类型 22201).
 * 类型、优先级、流程定义(节点与表单项)、印章(口令为客户端 NewMD5 的结果, 图片为 base64)来自
 * stubs/data/userworkflow.json; 流程文件与其办理环节在内存中, 提交、退回、撤回、作废、删除时流转.
 */
package oastub;

import com.selritia.oa.client.command.userworkflow.UserWorkflowCommand;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserWorkflowHandlers {

	/** 参数不合法(必填项为空, 印章口令不符, 无此环节) */
	static final int STATE_INVALID = 501;
	/** 上传附件的文件类型 */
	static final int FILE_TYPE = 22201;

	public static class Data {
		/** 用户ID -> 权限位(1 可更换办理人, 2 可自定义标题); 未列出的用户为 defaultCompetence */
		public Map<String, Integer> competence = new HashMap<>();
		public int defaultCompetence;
		public List<IdName> types = new ArrayList<>();
		public List<IdName> priorities = new ArrayList<>();
		public List<Definition> definitions = new ArrayList<>();
		public List<IdName> signetTypes = new ArrayList<>();
		public List<Signet> signets = new ArrayList<>();
	}

	public static class IdName {
		public int id;
		public String name;
	}

	public static class Definition {
		public int id;
		public int typeId;
		public String name;
		/** HTML 模板, {nameStr} 处填入表单值 */
		public String content;
		public List<Item> items = new ArrayList<>();
		/** 第一个为开始节点 */
		public List<Node> nodes = new ArrayList<>();
	}

	public static class Node {
		public int id;
		public String name;
		/** 0 串行, 1 并行 */
		public int flag;
		public int isChangeTransactor;
		public boolean canReturn;
		public List<Integer> transactors = new ArrayList<>();
		/** 本节点可填的表单项(nameStr) */
		public List<String> elements = new ArrayList<>();
		public List<Integer> next = new ArrayList<>();
	}

	public static class Item {
		public String name;
		public String nameStr;
		public String fatherName = "";
		public String fatherNameStr = "";
		public int displayType;
		public int checkType;
		public String defaultValue = "";
		public int inputType;
		public int fieldLength;
		public int maxLines;
		public String maxValue = "0";
		public String minValue = "0";
		/** 1 必填 */
		public int flag;
		public String allowType = "";
		public String rejectType = "";
		public int miniOption;
		public List<Map<String, String>> options = new ArrayList<>();
	}

	public static class Signet {
		public long id;
		public int typeId;
		public String name;
		public int owner;
		public String password;
		public String imageName;
		public String image;
	}

	static class Value {
		int type;
		String value;
		List<String[]> attachments = new ArrayList<>();
	}

	static class Flow {
		String num;
		Definition def;
		Seed.User applicant;
		String title;
		String applyTime;
		/** 1 流转中, 2 已归档, 3 已作废 */
		int state = 1;
		final Map<String, Value> values = new LinkedHashMap<>();
		final List<Step> steps = new ArrayList<>();
		final List<String[]> returns = new ArrayList<>();
		/** 上传的保存名 -> 路径 */
		final Map<String, String> uploads = new HashMap<>();
	}

	static class Step {
		int step;
		Node node;
		Seed.User transactor;
		String applyTime = now();
		String receiverTime = "";
		String transactTime = "";
		/** 1 通报, 2 退回, 4 催办, 8 委托 */
		int flag;
		boolean open = true;
		boolean accepted;
		/** 同一步骤同一节点的办理人数(串行多人需接受工作) */
		int group = 1;
	}

	private final OaServer server;
	private final Data data;
	private final List<Flow> flows = new ArrayList<>();
	private int serial = 1;

	private UserWorkflowHandlers(OaServer server) {
		this.server = server;
		this.data = OaServer.load("userworkflow.json", Data.class);
	}

	public static void register(OaServer server) {
		UserWorkflowHandlers h = new UserWorkflowHandlers(server);
		server.on(UserWorkflowCommand.CMD_SYS_CONFIG, true, (req, reply) -> {
			Integer bits = h.data.competence.get(req.session.user.id + "");
			reply.out.writeInt(bits == null ? h.data.defaultCompetence : bits);
		});
		server.on(UserWorkflowCommand.CMD_TYPE_LIST, true, (req, reply) ->
				OaServer.writePage(reply.out, h.data.types, 0, 1, UserWorkflowHandlers::writeIdName));
		server.on(UserWorkflowCommand.CMD_APPLY_LIST, true, h::applyList);
		server.on(UserWorkflowCommand.CMD_PRIORITY_LIST, true, (req, reply) -> {
			reply.out.writeInt(h.data.priorities.size());
			for (IdName p : h.data.priorities)
				writeIdName(reply.out, p);
		});
		server.on(UserWorkflowCommand.CMD_NODE_INFO, true, h::nodeInfo);
		server.on(UserWorkflowCommand.CMD_SEARCH, true, h::search);
		server.on(UserWorkflowCommand.CMD_PENDING, true, h::pending);
		server.on(UserWorkflowCommand.CMD_FLOW_INFO, true, h::flowInfo);
		server.on(UserWorkflowCommand.CMD_FLOW_NODE_INFO, true, h::flowNodeInfo);
		server.on(UserWorkflowCommand.CMD_FORM_ITEMS, true, h::formItems);
		server.on(UserWorkflowCommand.CMD_FLOW_DETAIL, true, h::flowDetail);
		server.on(UserWorkflowCommand.CMD_SIGNET_TYPES, true, (req, reply) ->
				h.signetPage(req, reply, h.data.signetTypes, -1));
		server.on(UserWorkflowCommand.CMD_SIGNETS, true, h::signets);
		server.on(UserWorkflowCommand.CMD_SIGNET_DETAIL, true, h::signetDetail);
		server.on(UserWorkflowCommand.CMD_CREATE, true, h::create);
		server.on(UserWorkflowCommand.CMD_SUBMIT, true, h::submit);
		server.on(UserWorkflowCommand.CMD_SUBMIT_NEXT, true, h::submitNext);
		server.on(UserWorkflowCommand.CMD_PROGRESS, true, h::progress);
		server.on(UserWorkflowCommand.CMD_RETURN_RECORDS, true, h::returnRecords);
		server.on(UserWorkflowCommand.CMD_RENAME, true, h::rename);
		server.on(UserWorkflowCommand.CMD_RETURN_INFO, true, h::returnInfo);
		server.on(UserWorkflowCommand.CMD_RETURN, true, h::doReturn);
		server.on(UserWorkflowCommand.CMD_RECALL_DETAIL, true, h::recallDetail);
		server.on(UserWorkflowCommand.CMD_RECALL, true, h::recall);
		server.on(UserWorkflowCommand.CMD_CANCEL, true, h::cancel);
		server.on(UserWorkflowCommand.CMD_DELETE, true, h::delete);
		server.on(UserWorkflowCommand.CMD_HASTEN, true, (req, reply) -> h.stepChange(req, reply, false));
		server.on(UserWorkflowCommand.CMD_CHANGE_TRANSACTOR, true, (req, reply) -> h.stepChange(req, reply, true));
		server.on(UserWorkflowCommand.CMD_ACCEPT, true, h::accept);
		WorkflowHandlers.UPLOADS.put(FILE_TYPE, h::uploaded);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static void writeIdName(StreamWriter out, IdName t) {
		out.writeInt(t.id);
		out.writeString(t.name);
	}

	private Flow flow(String num) {
		for (Flow f : flows)
			if (f.num.equals(num))
				return f;
		return null;
	}

	private Definition definition(int id) {
		for (Definition d : data.definitions)
			if (d.id == id)
				return d;
		return null;
	}

	private static Node node(Definition def, int id) {
		for (Node n : def.nodes)
			if (n.id == id)
				return n;
		return null;
	}

	/** 用户在该流程中待办的环节; nodeId 为 0 时为开始节点之后的申请环节 */
	private static Step openStep(Flow f, int step, int nodeId, Seed.User user) {
		for (Step s : f.steps)
			if (s.open && s.step == step && (nodeId == 0 || s.node.id == nodeId) && s.transactor.id == user.id)
				return s;
		return null;
	}

	private static List<Step> group(Flow f, Step s) {
		List<Step> list = new ArrayList<>();
		for (Step o : f.steps)
			if (o.step == s.step && o.node == s.node)
				list.add(o);
		return list;
	}

	private void applyList(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int type = req.in.readInt();
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		List<Definition> list = new ArrayList<>();
		for (Definition d : data.definitions)
			if (type == -1 || d.typeId == type)
				list.add(d);
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, d) -> {
			out.writeInt(d.id);
			out.writeString(d.name);
		});
	}

	/** 表单项记录, 与 UserWorkflowCommand.readFormItem 对应 */
	static void writeItem(StreamWriter out, Item i) {
		out.writeString(i.name);
		out.writeString(i.nameStr);
		out.writeString(i.fatherName);
		out.writeString(i.fatherNameStr);
		out.writeInt(i.displayType);
		out.writeInt(i.checkType);
		out.writeString(i.defaultValue);
		out.writeInt(i.inputType);
		out.writeInt(i.fieldLength);
		out.writeInt(i.maxLines);
		out.writeString(i.maxValue);
		out.writeString(i.minValue);
		out.writeInt(i.flag);
		out.writeString(i.allowType);
		out.writeString(i.rejectType);
		out.writeInt(i.miniOption);
		out.writeInt(i.options.size());
		for (Map<String, String> o : i.options) {
			out.writeString(o.get("key"));
			out.writeString(o.get("value"));
		}
	}

	/** 22204: int 流程定义ID, int 节点ID(0 为开始节点), int flag; 应答为节点可填的表单项 */
	private void nodeInfo(OaServer.Request req, OaServer.Reply reply) {
		Definition def = definition(req.in.readInt());
		int nodeId = req.in.readInt();
		Node node = def == null ? null : nodeId == 0 ? def.nodes.get(0) : node(def, nodeId);
		if (node == null) {
			reply.state = STATE_INVALID;
			return;
		}
		List<Item> items = new ArrayList<>();
		for (Item i : def.items)
			if (node.elements.contains(i.nameStr))
				items.add(i);
		reply.out.writeInt(items.size());
		for (Item i : items)
			writeItem(reply.out, i);
	}

	private synchronized void search(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		int type = req.in.readInt();
		String end = req.in.readString();
		String start = "";
		if (!end.isEmpty()) {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(end);
			d.setMonth(d.getMonth() - 1);
			start = new SimpleDateFormat("yyyy-MM-dd").format(d);
		}
		List<Flow> list = new ArrayList<>();
		for (Flow f : flows)
			if (f.state == type && takesPart(f, req.session.user)
					&& (end.isEmpty() || f.applyTime.compareTo(start) >= 0 && f.applyTime.compareTo(end) < 0))
				list.add(0, f);
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, f) -> {
			out.writeString(f.num);
			out.writeString(f.num);
			out.writeString(f.def.name);
			out.writeString(f.title);
			out.writeString(f.applyTime);
		});
	}

	private static boolean takesPart(Flow f, Seed.User user) {
		for (Step s : f.steps)
			if (s.transactor.id == user.id)
				return true;
		return false;
	}

	/** 22212: 当前用户的待办环节, 新的在前 */
	private synchronized void pending(OaServer.Request req, OaServer.Reply reply) throws Exception {
		int pageSize = req.in.readInt();
		int pageNum = req.in.readInt();
		List<Step> list = new ArrayList<>();
		Map<Step, Flow> owner = new HashMap<>();
		for (Flow f : flows)
			for (Step s : f.steps)
				if (f.state == 1 && s.open && s.transactor.id == req.session.user.id) {
					list.add(0, s);
					owner.put(s, f);
				}
		OaServer.writePage(reply.out, list, pageSize, pageNum, (out, s) -> {
			Flow f = owner.get(s);
			out.writeString(f.num);
			out.writeInt(s.step);
			out.writeInt(s.node.id);
			out.writeString(f.num);
			out.writeString(f.def.name);
			out.writeString(f.title);
			out.writeString(s.node.name);
			out.writeString(f.applicant.name);
			out.writeString(f.applyTime);
			out.writeInt((s.flag & 2) != 0 ? 2 : s.group > 1 && s.node.flag == 0 && !s.accepted ? 3 : 1);
		});
	}

	/** 22213: String 流水号, int flag, int flag3 [, int]; 应答 flowId, formId, 版本, 可作废/删除/撤回位, 表单HTML */
	private synchronized void flowInfo(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		if (f == null) {
			reply.state = STATE_INVALID;
			return;
		}
		boolean applicant = f.applicant.id == req.session.user.id;
		int flag2 = (applicant && f.state == 1 ? 2 : 0) | (applicant ? 4 : 0)
				| (f.state == 1 && !recallable(f, req.session.user).isEmpty() ? 8 : 0);
		reply.out.writeInt(f.def.id);
		reply.out.writeInt(f.def.id);
		reply.out.writeInt(1);
		reply.out.writeInt(flag2);
		reply.out.writeString(f.def.content);
	}

	/** 22214: 办理标志: flag 1 可催办, 2 可退回; flag2 1 不可接受工作, 2 多人办理 */
	private synchronized void flowNodeInfo(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		int step = req.in.readInt();
		int nodeId = req.in.readInt();
		Step s = f == null ? null : openStep(f, step, nodeId, req.session.user);
		if (s == null) {
			reply.state = STATE_INVALID;
			return;
		}
		reply.out.writeInt(1 | (s.node.canReturn && s.step > 1 ? 2 : 0));
		reply.out.writeInt((s.accepted ? 1 : 0) | (s.group > 1 && s.node.flag == 0 ? 2 : 0));
	}

	private void formItems(OaServer.Request req, OaServer.Reply reply) throws Exception {
		Flow f = flow(req.in.readString());
		if (f == null) {
			reply.state = STATE_INVALID;
			return;
		}
		OaServer.writePage(reply.out, f.def.items, req.in.readInt(), req.in.readInt(), UserWorkflowHandlers::writeItem);
	}

	/** 22223: 已填的值; 601/602 带附件(名称, fileRoot 下的路径) */
	private synchronized void flowDetail(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		if (f == null) {
			reply.state = STATE_INVALID;
			return;
		}
		reply.out.writeInt(f.values.size());
		for (Map.Entry<String, Value> e : f.values.entrySet()) {
			Value v = e.getValue();
			reply.out.writeInt(v.type);
			reply.out.writeString(e.getKey());
			reply.out.writeString(v.value);
			if (v.type == 601 || v.type == 602) {
				reply.out.writeInt(v.attachments.size());
				for (String[] a : v.attachments) {
					reply.out.writeString(a[0]);
					reply.out.writeString(a[1]);
				}
			}
		}
	}

	/** 印章类型或印章的分页表: long ID, String 名称; type 不为 -1 时只列该类型(0 为全部) */
	private void signetPage(OaServer.Request req, OaServer.Reply reply, List<?> all, long type) throws Exception {
		List<Object> list = new ArrayList<>();
		for (Object o : all)
			if (type <= 0 || ((Signet) o).typeId == type)
				list.add(o);
		OaServer.writePage(reply.out, list, req.in.readInt(), req.in.readInt(), (out, o) -> {
			if (o instanceof Signet) {
				out.writeLong(((Signet) o).id);
				out.writeString(((Signet) o).name);
			} else {
				out.writeLong(((IdName) o).id);
				out.writeString(((IdName) o).name);
			}
		});
	}

	private void signets(OaServer.Request req, OaServer.Reply reply) throws Exception {
		signetPage(req, reply, data.signets, req.in.readLong());
	}

	private Signet signet(long id) {
		for (Signet s : data.signets)
			if (s.id == id)
				return s;
		return null;
	}

	/** 22244: long 印章ID, int flag; 位1 口令(MD5), 位2 图片(文件名 + 内容) */
	private void signetDetail(OaServer.Request req, OaServer.Reply reply) {
		Signet s = signet(req.in.readLong());
		int flag = req.in.readInt();
		if (s == null) {
			reply.state = STATE_INVALID;
			return;
		}
		if ((flag & 1) != 0)
			reply.out.writeString(s.password);
		if ((flag & 2) != 0) {
			reply.out.writeString(s.imageName);
			reply.out.writeBytes(Base64.getDecoder().decode(s.image));
		}
	}

	/** 22251: int 流程定义, int 部门, int 岗位, int 优先级; 应答流水号, 开始节点, 步骤 1 */
	private synchronized void create(OaServer.Request req, OaServer.Reply reply) {
		Definition def = definition(req.in.readInt());
		if (def == null) {
			reply.out.writeString("");
			reply.out.writeInt(0);
			reply.out.writeInt(0);
			return;
		}
		Flow f = new Flow();
		f.num = "GZ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", serial++);
		f.def = def;
		f.applicant = req.session.user;
		f.title = def.name;
		f.applyTime = now();
		Step s = new Step();
		s.step = 1;
		s.node = def.nodes.get(0);
		s.transactor = req.session.user;
		s.accepted = true;
		f.steps.add(s);
		flows.add(f);
		reply.out.writeString(f.num);
		reply.out.writeInt(s.node.id);
		reply.out.writeInt(1);
	}

	/**
	 * 22253: 流水号, 步骤, 节点, 表单项{type, key, value, 名称表, 保存名表}; 检查必填项与印章口令,
	 * 保存值; 应答为下一步节点及其默认办理人, 空表为办理完成(最后节点时归档)
	 */
	private synchronized void submit(OaServer.Request req, OaServer.Reply reply) {
		StreamReader in = req.in;
		Flow f = flow(in.readString());
		int step = in.readInt();
		int nodeId = in.readInt();
		Step s = f == null || f.state != 1 ? null : openStep(f, step, nodeId, req.session.user);
		if (s == null) {
			reply.state = STATE_INVALID;
			return;
		}
		Map<String, Value> values = new LinkedHashMap<>();
		for (int i = in.readInt(); i > 0; i--) {
			Value v = new Value();
			v.type = in.readInt();
			String key = in.readString();
			v.value = in.readString();
			List<String> names = readStrings(in);
			List<String> saveNames = readStrings(in);
			if (v.type == 445 && !names.isEmpty()) {
				Signet signet = signet(Long.parseLong(names.get(0)));
				if (signet == null || saveNames.isEmpty() || !signet.password.equals(saveNames.get(0))) {
					reply.state = STATE_INVALID;
					return;
				}
				v.value = names.get(0);
			} else if (v.type == 601 || v.type == 602) {
				for (int j = 0; j < saveNames.size(); j++)
					if (f.uploads.containsKey(saveNames.get(j)))
						v.attachments.add(new String[] { j < names.size() ? names.get(j) : saveNames.get(j), f.uploads.get(saveNames.get(j)) });
				v.value = String.join(",", names);
			} else if (v.value.isEmpty() && !names.isEmpty())
				v.value = String.join(",", names);
			values.put(key, v);
		}
		for (Item item : f.def.items)
			if (s.node.elements.contains(item.nameStr) && (item.flag & 1) != 0
					&& (values.get(item.nameStr) == null || values.get(item.nameStr).value.isEmpty())) {
				reply.state = STATE_INVALID;
				return;
			}
		f.values.putAll(values);
		List<Node> next = new ArrayList<>();
		boolean last = true;
		for (Step o : group(f, s))
			if (o != s && o.open && s.node.flag == 1)
				last = false;
		if (last)
			for (Integer id : s.node.next)
				next.add(node(f.def, id));
		if (next.isEmpty()) {
			s.open = false;
			s.transactTime = now();
			if (last && s.node.next.isEmpty()) {
				f.state = 2;
				for (Step o : f.steps)
					o.open = false;
			}
		}
		reply.out.writeInt(next.size());
		for (Node n : next) {
			reply.out.writeInt(n.id);
			reply.out.writeString(n.name);
			reply.out.writeInt(n.flag);
			reply.out.writeInt(n.isChangeTransactor);
			reply.out.writeInt(n.transactors.size());
			for (Integer id : n.transactors) {
				Seed.User u = server.seed.user(id);
				reply.out.writeInt(u.id);
				reply.out.writeInt(u.departmentId);
				reply.out.writeInt(u.jobId);
				reply.out.writeString(u.name);
			}
		}
	}

	private static List<String> readStrings(StreamReader in) {
		List<String> list = new ArrayList<>();
		for (int i = in.readInt(); i > 0; i--)
			list.add(in.readString());
		return list;
	}

	/**
	 * 22254: 流水号, 步骤, 节点(申请时为 1, 0), 节点{nodeId, flag, isChangeTransactor, 办理人};
	 * 办理人 "" 为节点默认办理人, 否则为 "用户_部门_岗位" 或 "用户" 的逗号表
	 */
	private synchronized void submitNext(OaServer.Request req, OaServer.Reply reply) {
		StreamReader in = req.in;
		Flow f = flow(in.readString());
		int step = in.readInt();
		Step s = f == null ? null : openStep(f, step, in.readInt(), req.session.user);
		if (s == null) {
			reply.out.writeInt(0);
			return;
		}
		List<Step> created = new ArrayList<>();
		for (int i = in.readInt(); i > 0; i--) {
			Node n = node(f.def, in.readInt());
			in.readInt();
			in.readInt();
			String transactor = in.readString();
			if (n == null || !s.node.next.contains(n.id)) {
				reply.out.writeInt(0);
				return;
			}
			List<Seed.User> users = new ArrayList<>();
			if (transactor.trim().isEmpty())
				for (Integer id : n.transactors)
					users.add(server.seed.user(id));
			else
				for (String t : transactor.split(","))
					users.add(server.seed.user(Integer.parseInt(t.trim().split("_")[0])));
			for (Seed.User u : users) {
				if (u == null) {
					reply.out.writeInt(0);
					return;
				}
				Step o = new Step();
				o.step = s.step + 1;
				o.node = n;
				o.transactor = u;
				o.group = users.size();
				created.add(o);
			}
		}
		if (created.isEmpty()) {
			reply.out.writeInt(0);
			return;
		}
		s.open = false;
		s.transactTime = now();
		f.steps.addAll(created);
		reply.out.writeInt(1);
	}

	/** 22261: 每个环节一行; 待办环节可催办, 申请人或有权限者可换人 */
	private synchronized void progress(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		if (f == null) {
			reply.state = STATE_INVALID;
			return;
		}
		Seed.User user = req.session.user;
		Integer bits = data.competence.get(user.id + "");
		boolean mayChange = f.applicant.id == user.id || ((bits == null ? data.defaultCompetence : bits) & 1) != 0;
		reply.out.writeInt(f.steps.size());
		for (Step s : f.steps) {
			reply.out.writeInt(s.step);
			reply.out.writeInt(s.node.id);
			reply.out.writeString(s.node.name);
			reply.out.writeString(s.applyTime);
			reply.out.writeString(s.receiverTime);
			reply.out.writeString(s.transactTime);
			reply.out.writeInt(s.transactor.id);
			reply.out.writeString(s.transactor.name);
			reply.out.writeInt(s.flag);
			boolean open = s.open && f.state == 1 && s.transactor.id != user.id;
			reply.out.writeBoolean(open);
			reply.out.writeBoolean(open && mayChange);
		}
	}

	private synchronized void returnRecords(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		List<String[]> list = f == null ? new ArrayList<>() : f.returns;
		reply.out.writeInt(list.size());
		for (int i = list.size() - 1; i >= 0; i--) {
			reply.out.writeString(list.get(i)[0]);
			reply.out.writeString(list.get(i)[1]);
		}
	}

	private synchronized void rename(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		String title = req.in.readString();
		boolean ok = f != null && f.applicant.id == req.session.user.id;
		if (ok)
			f.title = title;
		reply.out.writeInt(ok ? 1 : 0);
	}

	/** 22272: 本环节已办/未办的办理人, 可退回的先前节点(及上次退回到该节点的原因) */
	private synchronized void returnInfo(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		int step = req.in.readInt();
		Step s = f == null ? null : openStep(f, step, req.in.readInt(), req.session.user);
		if (s == null) {
			reply.state = STATE_INVALID;
			return;
		}
		List<Step> group = group(f, s);
		for (boolean done : new boolean[] { true, false }) {
			List<String> names = new ArrayList<>();
			for (Step o : group)
				if (o.open != done)
					names.add(o.transactor.name);
			reply.out.writeInt(names.size());
			for (String n : names)
				reply.out.writeString(n);
		}
		Map<Node, String> earlier = earlierNodes(f, s);
		reply.out.writeInt(earlier.size());
		for (Map.Entry<Node, String> e : earlier.entrySet()) {
			reply.out.writeInt(e.getKey().id);
			reply.out.writeString(e.getKey().name);
			reply.out.writeString(e.getValue());
		}
	}

	/** 当前环节之前办过的节点 -> 上次退回到它的原因 */
	private static Map<Node, String> earlierNodes(Flow f, Step s) {
		Map<Node, String> map = new LinkedHashMap<>();
		for (Step o : f.steps)
			if (!o.open && o.step < s.step && o.node != s.node && !map.containsKey(o.node)) {
				String reason = "";
				for (String[] r : f.returns)
					if (r[2].equals(o.node.id + ""))
						reason = r[1];
				map.put(o.node, reason);
			}
		return map;
	}

	/** 22273: 退回到所选的先前节点, 由其上次的办理人重办 */
	private synchronized void doReturn(OaServer.Request req, OaServer.Reply reply) {
		StreamReader in = req.in;
		Flow f = flow(in.readString());
		int step = in.readInt();
		Step s = f == null ? null : openStep(f, step, in.readInt(), req.session.user);
		Map<Node, String> earlier = s == null ? new HashMap<>() : earlierNodes(f, s);
		List<Step> created = new ArrayList<>();
		List<String[]> records = new ArrayList<>();
		for (int i = s == null ? 0 : in.readInt(); i > 0; i--) {
			Node n = node(f.def, in.readInt());
			String reason = in.readString();
			if (!earlier.containsKey(n)) {
				reply.out.writeInt(0);
				return;
			}
			Step last = null;
			for (Step o : f.steps)
				if (o.node == n && !o.open)
					last = o;
			Step o = new Step();
			o.step = s.step + 1;
			o.node = n;
			o.transactor = last.transactor;
			o.flag = 2;
			o.accepted = true;
			created.add(o);
			records.add(new String[] { now(), reason, n.id + "" });
		}
		if (created.isEmpty()) {
			reply.out.writeInt(0);
			return;
		}
		for (Step o : group(f, s)) {
			o.open = false;
			o.transactTime = now();
		}
		s.flag |= 2;
		f.steps.addAll(created);
		f.returns.addAll(records);
		reply.out.writeInt(1);
	}

	/** 用户办完的环节之后, 尚未有人办理的环节 */
	private static List<Step> recallable(Flow f, Seed.User user) {
		List<Step> list = new ArrayList<>();
		for (Step mine : f.steps)
			if (!mine.open && mine.transactor.id == user.id && (mine.flag & 2) == 0)
				for (Step o : f.steps)
					if (o.step == mine.step + 1 && o.open && !(o.accepted && (o.flag & 2) == 0 && o.receiverTime.length() > 0)
							&& mine.node.next.contains(o.node.id) && !list.contains(o))
						list.add(o);
		return list;
	}

	private synchronized void recallDetail(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		List<Step> list = f == null || f.state != 1 ? new ArrayList<>() : recallable(f, req.session.user);
		reply.out.writeInt(list.size());
		for (Step s : list) {
			reply.out.writeInt(s.step);
			reply.out.writeInt(s.node.id);
			reply.out.writeString(s.node.name);
		}
	}

	/** 22275: 撤回所选节点上的环节, 用户的环节重新待办 */
	private synchronized void recall(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		List<Integer> ids = new ArrayList<>();
		for (int i = req.in.readInt(); i > 0; i--)
			ids.add(req.in.readInt());
		List<Step> removed = new ArrayList<>();
		if (f != null && f.state == 1)
			for (Step s : recallable(f, req.session.user))
				if (ids.contains(s.node.id))
					removed.add(s);
		if (removed.isEmpty()) {
			reply.out.writeInt(0);
			return;
		}
		f.steps.removeAll(removed);
		int step = removed.get(0).step - 1;
		for (Step s : f.steps)
			if (s.step == step && s.transactor.id == req.session.user.id) {
				s.open = true;
				s.transactTime = "";
			}
		reply.out.writeInt(1);
	}

	/** 22276: 申请人作废流转中的流程 */
	private synchronized void cancel(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		String reason = req.in.readString();
		boolean ok = f != null && f.state == 1 && f.applicant.id == req.session.user.id;
		if (ok) {
			f.state = 3;
			f.returns.add(new String[] { now(), reason, "" });
			for (Step s : f.steps)
				s.open = false;
		}
		reply.out.writeInt(ok ? 1 : 0);
	}

	private synchronized void delete(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		boolean ok = f != null && f.applicant.id == req.session.user.id;
		if (ok)
			flows.remove(f);
		reply.out.writeInt(ok ? 1 : 0);
	}

	/** 22278 催办: 流水号, 步骤, 节点, 办理人; 22279 换人: 流水号, 步骤, 节点, 原办理人, 新办理人 */
	private synchronized void stepChange(OaServer.Request req, OaServer.Reply reply, boolean change) {
		Flow f = flow(req.in.readString());
		int step = req.in.readInt();
		int nodeId = req.in.readInt();
		int old = req.in.readInt();
		Seed.User user = change ? server.seed.user(req.in.readInt()) : null;
		for (Step s : f == null ? new ArrayList<Step>() : f.steps)
			if (s.open && s.step == step && s.node.id == nodeId && s.transactor.id == old && (!change || user != null)) {
				if (change) {
					s.transactor = user;
					s.flag |= 8;
					s.accepted = false;
					s.receiverTime = "";
				} else
					s.flag |= 4;
				reply.out.writeInt(1);
				return;
			}
		reply.out.writeInt(0);
	}

	/** 22280: 接受工作; 串行多人时其他人的同一环节撤去 */
	private synchronized void accept(OaServer.Request req, OaServer.Reply reply) {
		Flow f = flow(req.in.readString());
		int step = req.in.readInt();
		Step s = f == null ? null : openStep(f, step, req.in.readInt(), req.session.user);
		if (s == null) {
			reply.out.writeInt(0);
			return;
		}
		s.accepted = true;
		s.receiverTime = now();
		if (s.node.flag == 0)
			for (Step o : group(f, s))
				if (o != s && o.open && !o.accepted)
					f.steps.remove(o);
		s.group = group(f, s).size();
		reply.out.writeInt(1);
	}

	/** 253 文件类型 22201: String 流水号, int 步骤, int 节点, String 字段名 */
	private synchronized void uploaded(OaServer.Request req, String path, String name) {
		Flow f = flow(req.in.readString());
		if (f == null)
			throw new IllegalArgumentException("no flow");
		f.uploads.put(path.substring(path.lastIndexOf('/') + 1), path);
	}
}
