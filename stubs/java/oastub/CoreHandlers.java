/*
 * OA 服务器替身(stand-in): 系统查找、登录、会话与用户信息的命令处理, HTTP 侧的地址列表与用户照片.
 */
package oastub;

import com.selritia.oa.client.command.system.LoginCommand;
import com.selritia.oa.client.command.user.UserInfoCommand;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class CoreHandlers {

	/** 与字符串资源 system_url 的路径一致 */
	public static final String ADDRESS_LIST = "/address.xml";
	/** 文件根目录(1005)在 HTTP 侧的路径 */
	public static final String FILE_ROOT = "/files";

	public static void register(OaServer server) {
		Seed seed = server.seed;
		server.pages.put(ADDRESS_LIST, () -> addressList(server));
		for (Seed.User u : seed.users)
			server.files.put(FILE_ROOT + "/" + u.photo, photo(u.id));

		// 按名称搜索系统
		server.on(LoginCommand.CMD_SEARCH_SYSTEM_LIST, false, (req, reply) -> {
			long districtId = req.in.readLong();
			String name = req.in.readString();
			req.in.readInt();
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			List<Seed.Sys> found = new ArrayList<>();
			for (Seed.Sys s : seed.systems)
				if (s.name.contains(name) && (districtId == -1 || inDistrict(seed, s.districtId, districtId)))
					found.add(s);
			OaServer.writePage(reply.out, found, pageSize, pageNum, (out, s) -> {
				out.writeLong(s.id);
				out.writeString(s.name);
			});
		});
		// 登录(系统 Id)
		server.on(1001, false, (req, reply) -> {
			long sysId = req.in.readLong();
			Seed.Sys sys = null;
			for (Seed.Sys s : seed.systems)
				if (s.id == sysId)
					sys = s;
			login(server, sys, req.in, reply.out);
		});
		// 登录(系统名称)
		server.on(LoginCommand.CMD_USER_LOGIN, false, (req, reply) -> {
			String name = req.in.readString();
			Seed.Sys sys = null;
			for (Seed.Sys s : seed.systems)
				if (s.name.equals(name))
					sys = s;
			login(server, sys, req.in, reply.out);
		});
		// 下级地区列表
		server.on(LoginCommand.CMD_LOGIN_AREA, false, (req, reply) -> {
			long areaId = req.in.readLong();
			long superId = -1;
			List<Seed.District> subs = new ArrayList<>();
			for (Seed.District d : seed.districts) {
				if (d.id == areaId)
					superId = d.superId;
				if (d.superId == areaId)
					subs.add(d);
			}
			reply.out.writeLong(superId);
			reply.out.writeInt(subs.size());
			for (Seed.District d : subs) {
				reply.out.writeLong(d.id);
				reply.out.writeString(d.name);
			}
		});
		// 地区下的系统列表
		server.on(LoginCommand.CMD_LOGIN_SYS, false, (req, reply) -> {
			long areaId = req.in.readLong();
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			List<Seed.Sys> found = new ArrayList<>();
			for (Seed.Sys s : seed.systems)
				if (areaId == -1 || inDistrict(seed, s.districtId, areaId))
					found.add(s);
			OaServer.writePage(reply.out, found, pageSize, pageNum, (out, s) -> {
				out.writeLong(s.id);
				out.writeString(s.name);
				out.writeString(server.httpBase() + s.site);
				out.writeString(s.modules);
			});
		});
		// 文件根目录: 客户端补上 "/"
		server.on(LoginCommand.CMD_FILE_ROOT, true, (req, reply) -> reply.out.writeString(server.httpBase() + FILE_ROOT));
		// 退出: 结束会话
		server.on(1003, true, (req, reply) -> server.closeSession(req.session));
		// 心跳: 会话在时为 1, 否则 OaServer 回 101
		server.on(1002, true, (req, reply) -> {
		});

		// 用户信息: userId 小于等于 0 为当前会话的用户
		server.on(UserInfoCommand.CMD_USER_INFO, true, (req, reply) -> {
			Seed.User u = req.session.user;
			Seed.Department d = seed.department(u.departmentId);
			Seed.Job j = seed.job(u.jobId);
			StreamWriter out = reply.out;
			out.writeInt(u.id);
			out.writeString(u.name);
			out.writeInt(u.unitId);
			out.writeString(seed.unit(u.unitId).name);
			out.writeInt(d.id);
			out.writeString(d.name);
			out.writeInt(j.id);
			out.writeString(j.name);
		});
		server.on(UserInfoCommand.CMD_USER_OTHER_INFO, true, (req, reply) -> {
			Seed.User u = user(seed, req);
			writeFields(reply.out, req.in.readInt(), u.nationId, u.nation, u.degreeId, u.degree, u.partyId, u.party);
		});
		server.on(UserInfoCommand.CMD_USER_INFO_DETAIL, true, (req, reply) -> {
			Seed.User u = user(seed, req);
			Seed.Job j = seed.job(u.jobId);
			Seed.JobRank r = seed.jobRank(j.jobRankId);
			writeFields(reply.out, req.in.readInt(), u.id, u.name, u.account, u.sex, u.unitId, seed.unit(u.unitId).name,
					u.departmentId, seed.department(u.departmentId).name, j.id, j.name, u.number, u.telephone, u.phone,
					u.mail, u.entryTime, photoUrl(server, u), r.id, r.name, hide(u.phone));
		});
		server.on(UserInfoCommand.CMD_USER_AUTHORITY, true, (req, reply) -> {
			Seed.User u = user(seed, req);
			StringBuilder sb = new StringBuilder();
			for (String code : req.in.readString().split(","))
				sb.append(sb.length() == 0 ? "" : ",").append(u.authorities.contains(Integer.valueOf(code.trim())) ? 1 : 0);
			reply.out.writeString(sb.toString());
		});
		server.on(UserInfoCommand.CMD_CHANGE_PASSWORD, true, (req, reply) -> {
			Seed.User u = user(seed, req);
			String old = req.in.readString();
			String now = req.in.readString();
			if (u.password.equalsIgnoreCase(old))
				u.password = now;
			else
				reply.state = 26002;
		});
		server.on(UserInfoCommand.CMD_USER_ICON_PATH, true, (req, reply) -> reply.out.writeString(photoUrl(server, user(seed, req))));
		server.on(UserInfoCommand.CMD_USER_INFO_LIST, true, (req, reply) -> {
			Seed.User u = user(seed, req);
			reply.out.writeInt(1);
			reply.out.writeInt(u.departmentId);
			reply.out.writeString(seed.department(u.departmentId).name);
			reply.out.writeInt(u.jobId);
			reply.out.writeString(seed.job(u.jobId).name);
		});
	}

	/** 读请求中的 userId: 小于等于 0 为会话用户 */
	private static Seed.User user(Seed seed, OaServer.Request req) {
		int id = req.in.readInt();
		return id <= 0 ? req.session.user : seed.user(id);
	}

	/** 按 flag 的位依次写出请求的字段: Integer 为 int, 其余为字符串 */
	private static void writeFields(StreamWriter out, int flag, Object... values) {
		for (int i = 0; i < values.length; i++)
			if ((flag & (1 << i)) != 0) {
				if (values[i] instanceof Integer)
					out.writeInt((Integer) values[i]);
				else
					out.writeString((String) values[i]);
			}
	}

	/** 照片的完整地址(路径含 /Picture/, 通讯录据此取缓存名), 无则 "" */
	private static String photoUrl(OaServer server, Seed.User u) {
		return u.photo == null ? "" : server.httpBase() + FILE_ROOT + "/" + u.photo;
	}

	/** 隐藏中间四位的手机号 */
	private static String hide(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 读用户名与口令(客户端 MD5 后), 写 bool 成功, 会话编码, 错误信息 */
	private static void login(OaServer server, Seed.Sys sys, StreamReader in, StreamWriter out) {
		String account = in.readString();
		String password = in.readString();
		Seed.User user = server.seed.userByAccount(account);
		String error = null;
		if (sys == null)
			error = "系统不存在";
		else if (user == null || !user.password.equalsIgnoreCase(password))
			error = "用户名或密码错误";
		out.writeBoolean(error == null);
		out.writeString(error == null ? server.openSession(user, sys).code : "");
		out.writeString(error == null ? "" : error);
	}

	/** 地区 id 是否为 area 或其下级 */
	private static boolean inDistrict(Seed seed, long id, long area) {
		while (id != -1) {
			if (id == area)
				return true;
			long sup = -1;
			for (Seed.District d : seed.districts)
				if (d.id == id)
					sup = d.superId;
			id = sup;
		}
		return false;
	}

	/** 每个顶级地区一行 Sys, 端口为实际的协议端口 */
	private static byte[] addressList(OaServer server) {
		StringBuilder sb = new StringBuilder("<Syss>\n");
		for (Seed.District d : server.seed.districts)
			if (d.superId == -1)
				sb.append("<Sys name=\"").append(d.name).append("\" address=\"127.0.0.1\" port=\"").append(server.getPort())
						.append("\" versionCode=\"").append(server.seed.versionCode).append("\" updateMessageUrl=\"")
						.append(server.seed.updateMessageUrl).append("\"/>\n");
		return sb.append("</Syss>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 占位照片: 1x1 的 PNG, 颜色随用户 */
	private static byte[] photo(int id) {
		try {
			BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, 0x336699 + id * 0x101010);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
