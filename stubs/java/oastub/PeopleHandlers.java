/*
 * OA 服务器替身(stand-in): 通讯录(单位、部门、职位、用户)与家校联系(类别、班组、家长)的命令处理.
 * 单位、部门、用户取自 core.json, 家校联系取自 people.json.
 */
package oastub;

import com.selritia.oa.client.command.patriarchContact.PatriarchContactCommand;
import com.selritia.oa.client.command.user.UserCommand;
import com.selritia.oa.client.util.io.StreamReader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PeopleHandlers {

	/** stubs/data/people.json */
	public static class PeopleSeed {
		public List<Type> types = new ArrayList<>();
		public List<Group> groups = new ArrayList<>();
		public List<Patriarch> patriarchs = new ArrayList<>();
	}

	public static class Type {
		public int id;
		public String name;
	}

	public static class Group {
		public long id;
		public int typeId;
		/** 上级班组, -1 为顶级 */
		public long parentId = -1;
		public String name;
	}

	public static class Patriarch {
		public long id;
		public String name;
		public String phone;
		public long groupId;
		/** 用户状态 0 未知, 1 付费, 2 一般体验, 3 特殊体验 */
		public int state;
	}

	/**
	 * 应答中的 telephone 为手机号(种子的 phone), phone 为办公电话(种子的 telephone)
	 */
	public static void register(OaServer server) {
		Seed seed = server.seed;
		PeopleSeed people = OaServer.load("people.json", PeopleSeed.class);

		server.on(UserCommand.CMD_UNIT_LIST, true, (req, reply) -> {
			int unitId = req.in.readInt();
			int sign = req.in.readInt();
			Seed.Unit base = seed.unit(unitId == -1 ? req.session.user.unitId : unitId);
			List<Seed.Unit> units = new ArrayList<>();
			if (sign != 0)
				units.add(base);
			for (Seed.Unit u : seed.units)
				if (u.superId == base.id)
					units.add(u);
			reply.out.writeInt(base.superId);
			OaServer.writePage(reply.out, units, req.in.readInt(), req.in.readInt(), (out, u) -> {
				out.writeInt(u.id);
				out.writeString(u.name);
			});
		});

		// 上级为部门时取其下级部门, 为单位(0 为本人单位)时取单位的顶级部门
		server.on(UserCommand.CMD_USER_DEPARTMENT_LIST, true, (req, reply) -> {
			int parentId = req.in.readInt();
			Seed.Department parent = seed.department(parentId);
			int unitId = parentId == 0 ? req.session.user.unitId : parentId;
			List<Seed.Department> list = filter(seed.departments,
					d -> parent != null ? d.superId == parentId : d.unitId == unitId && d.superId == -1);
			OaServer.writePage(reply.out, list, 0, 1, (out, d) -> {
				out.writeInt(d.id);
				out.writeString(d.name);
				out.writeString(d.encoding);
			});
		});

		server.on(UserCommand.CMD_USER_USER_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			int depId = req.in.readInt();
			boolean needPhone = req.in.readBoolean();
			List<Seed.User> list = filter(seed.users, u -> u.departmentId == depId && (!needPhone || !empty(u.phone)));
			OaServer.writePage(reply.out, list, pageSize, pageNum, (out, u) -> {
				out.writeInt(u.id);
				out.writeString(u.name);
				out.writeString("0");
				out.writeString(u.phone);
			});
			Seed.Department dep = seed.department(depId);
			Seed.Department pre = dep == null ? null : seed.department(dep.superId);
			reply.out.writeInt(pre == null ? -1 : pre.id);
			reply.out.writeString(pre == null ? "" : pre.name);
		});

		server.on(UserCommand.CMD_USER_SEARCH, true, (req, reply) -> {
			StreamReader in = req.in;
			int unitId = in.readInt();
			int depId = in.readInt();
			String content = in.readString();
			int pageSize = in.readInt();
			int pageNum = in.readInt();
			boolean needPhone = in.readBoolean();
			boolean getPhone = in.readBoolean();
			boolean getIcon = in.readBoolean();
			boolean subDep = in.readBoolean();
			List<Seed.User> list = filter(seed.users, u -> (unitId <= 0 || u.unitId == unitId)
					&& (depId == -1 || u.departmentId == depId || subDep && under(seed, u.departmentId, depId))
					&& u.name.contains(content) && (!needPhone || !empty(u.phone)));
			OaServer.writePage(reply.out, list, pageSize, pageNum, (out, u) -> {
				out.writeInt(u.id);
				out.writeString(u.name);
				out.writeString("0");
				out.writeString(getPhone ? u.phone : "");
				Seed.Department d = seed.department(u.departmentId);
				out.writeString(d == null ? "" : d.name);
				Seed.Job j = seed.job(u.jobId);
				out.writeString(j == null ? "" : j.name);
				out.writeString(getIcon ? photoUrl(server, u) : "");
			});
		});

		server.on(UserCommand.CMD_USER_INFO, true, (req, reply) -> {
			Seed.User u = seed.user(req.in.readInt());
			if (u == null) {
				reply.state = 102;
				return;
			}
			Seed.Department d = seed.department(u.departmentId);
			Seed.Job j = seed.job(u.jobId);
			for (String s : new String[] { u.name, u.account, u.sex, d == null ? "" : d.name, j == null ? "" : j.name,
					u.number, u.phone, u.telephone, u.mail, u.entryTime, photoUrl(server, u) })
				reply.out.writeString(s);
		});

		server.on(UserCommand.CMD_GET_JOB_RANK, true, (req, reply) -> {
			reply.out.writeInt(seed.jobRanks.size());
			for (Seed.JobRank r : seed.jobRanks) {
				reply.out.writeInt(r.id);
				reply.out.writeString(r.name);
			}
		});

		server.on(UserCommand.CMD_GET_JOB_LIST, true, (req, reply) -> {
			int rankId = req.in.readInt();
			List<Seed.Job> list = filter(seed.jobs, j -> rankId == -1 || j.jobRankId == rankId);
			OaServer.writePage(reply.out, list, req.in.readInt(), req.in.readInt(), (out, j) -> {
				out.writeInt(j.id);
				out.writeString(j.name);
			});
		});

		// 条件位: 1 单位, 2 部门, 4 职位, 8 职位等级
		server.on(UserCommand.CMD_SEARCH_USER_LIST, true, (req, reply) -> {
			StreamReader in = req.in;
			int pageSize = in.readInt();
			int pageNum = in.readInt();
			in.readInt(); // 查询类型, 替身不区分
			int cond = in.readInt();
			int unitId = (cond & 1) != 0 ? in.readInt() : 0;
			int depId = (cond & 2) != 0 ? in.readInt() : 0;
			int jobId = (cond & 4) != 0 ? in.readInt() : 0;
			int rankId = (cond & 8) != 0 ? in.readInt() : 0;
			List<Seed.User> list = filter(seed.users, u -> ((cond & 1) == 0 || u.unitId == unitId)
					&& ((cond & 2) == 0 || u.departmentId == depId) && ((cond & 4) == 0 || u.jobId == jobId)
					&& ((cond & 8) == 0 || seed.job(u.jobId) != null && seed.job(u.jobId).jobRankId == rankId));
			OaServer.writePage(reply.out, list, pageSize, pageNum, (out, u) -> {
				out.writeInt(u.id);
				out.writeString(u.name);
			});
		});

		server.on(PatriarchContactCommand.GET_TYPE_LIST, true, (req, reply) -> {
			reply.out.writeInt(people.types.size());
			for (Type t : people.types) {
				reply.out.writeInt(t.id);
				reply.out.writeString(t.name);
			}
		});

		// groupId 为 -1 时取该类别的全部班组, 否则取其下级班组(类别 0 不限)
		server.on(PatriarchContactCommand.GET_NEXT_GROUP, true, (req, reply) -> {
			int typeId = req.in.readInt();
			long groupId = req.in.readLong();
			int flag = req.in.readInt();
			List<Group> list = filter(people.groups,
					g -> (typeId == 0 || g.typeId == typeId) && (groupId == -1 || g.parentId == groupId));
			reply.out.writeInt(list.size());
			for (Group g : list) {
				if ((flag & 2) != 0)
					reply.out.writeLong(g.id);
				if ((flag & 4) != 0)
					reply.out.writeString(g.name);
				if ((flag & 8) != 0)
					reply.out.writeLong(g.parentId);
			}
		});

		// groupId 0 为该类别全部; flag 1 时含下级班组的联系人
		server.on(PatriarchContactCommand.GET_PATRIARCHCONTACT_LIST, true, (req, reply) -> {
			StreamReader in = req.in;
			long groupId = in.readLong();
			int typeId = in.readInt();
			int state = in.readInt();
			String name = in.readString();
			String phone = in.readString();
			int flag = in.readInt();
			List<Patriarch> list = filter(people.patriarchs, p -> {
				Group g = group(people, p.groupId);
				return g.typeId == typeId && (state == -1 || p.state == state)
						&& p.name.contains(name) && p.phone.contains(phone)
						&& (groupId == 0 || p.groupId == groupId || flag == 1 && groupUnder(people, g, groupId));
			});
			OaServer.writePage(reply.out, list, in.readInt(), in.readInt(), (out, p) -> {
				out.writeLong(p.id);
				out.writeString(p.name);
				out.writeString(p.phone);
			});
		});
	}

	static <T> List<T> filter(List<T> all, Predicate<T> test) {
		List<T> list = new ArrayList<>();
		for (T t : all)
			if (test.test(t))
				list.add(t);
		return list;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** 照片的完整地址, 无照片为 "" */
	static String photoUrl(OaServer server, Seed.User u) {
		return empty(u.photo) ? "" : server.httpBase() + CoreHandlers.FILE_ROOT + "/" + u.photo;
	}

	/** 部门 depId 是否在 ancestorId 之下 */
	static boolean under(Seed seed, int depId, int ancestorId) {
		for (Seed.Department d = seed.department(depId); d != null; d = seed.department(d.superId))
			if (d.superId == ancestorId)
				return true;
		return false;
	}

	static Group group(PeopleSeed people, long id) {
		for (Group g : people.groups)
			if (g.id == id)
				return g;
		return null;
	}

	static boolean groupUnder(PeopleSeed people, Group g, long ancestorId) {
		for (; g != null; g = group(people, g.parentId))
			if (g.parentId == ancestorId)
				return true;
		return false;
	}
}
