/*
 * OA 服务器替身: 系统信息(205)、系统配置(254)、OA 系统公用参数(255)、待办计数(1009)与版本(1004),
 * 取自 stubs/data/system.json; 更新说明(地址列表的 updateMessageUrl)与安装包经 HTTP 侧提供.
 */
package oastub;

import com.selritia.oa.client.command.common.CommonCommand;
import com.selritia.oa.client.command.system.LoginCommand;
import com.selritia.oa.client.command.system.PendingCommand;
import com.selritia.oa.client.command.system.VersionCommand;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

public class SystemHandlers {

	static class Entry {
		int id;
		String name;
	}

	/** 254 标志 1 的值: 是否学校系统, 也是短信发送方式 */
	int setupInfo;
	String updateNote;
	int systemFlag;
	String systemStartTime;
	int dataCycle;
	List<Entry> nations = new ArrayList<>();
	List<Entry> educations = new ArrayList<>();
	List<Entry> parties = new ArrayList<>();

	public static void register(OaServer server) {
		SystemHandlers h = OaServer.load("system.json", SystemHandlers.class);
		server.files.put("/" + server.seed.updateMessageUrl, h.updateNote.getBytes(StandardCharsets.UTF_8));
		// The installer stored here is only the two bytes of the text "OA", not a real Android
		// package, so a client that downloads it through the update address sent in the version
		// reply cannot install it.
		server.files.put("/update/OA.apk", "OA".getBytes(StandardCharsets.UTF_8));
		server.on(LoginCommand.CMD_GET_SYSTEM_INFO_NEW, true, (req, reply) -> {
			long sysId = req.in.readLong();
			int flag = req.in.readInt();
			Seed.Sys sys = req.session.sys;
			for (Seed.Sys s : server.seed.systems)
				if (s.id == sysId)
					sys = s;
			if ((flag & 0x01) != 0)
				reply.out.writeLong(sys.id);
			if ((flag & 0x02) != 0)
				reply.out.writeString(sys.name);
			if ((flag & 0x04) != 0)
				reply.out.writeString(sys.site);
			if ((flag & 0x08) != 0)
				reply.out.writeString(sys.modules);
			if ((flag & 0x10) != 0)
				reply.out.writeBoolean(sys.hasYXT);
		});
		server.on(PendingCommand.CMD_SYSTEM_PENDING, true, (req, reply) -> {
			int me = req.session.user.id;
			MessageHandlers messages = MessageHandlers.of(server);
			reply.out.writeInt(messages.unreadNotices(me));
			reply.out.writeInt(MailHandlers.of(server).unreadMails(me));
			reply.out.writeInt(messages.unreadMessages(me));
			reply.out.writeInt(server.module(DispatchHandlers.class).pendingCount(me));
			reply.out.writeInt(messages.unreadInfoBacks(me));
			// 客户端总是读 3 条公告
			List<MessageHandlers.Notice> notices = messages.latestNotices(3);
			for (int i = 0; i < 3; i++) {
				MessageHandlers.Notice n = i < notices.size() ? notices.get(i) : new MessageHandlers.Notice();
				reply.out.writeLong(n.id);
				reply.out.writeString(n.title);
				reply.out.writeString(n.time);
			}
		});
		// 登录界面检查版本时还没有会话
		server.on(VersionCommand.CMD_VERSION_GET, false, (req, reply) -> {
			reply.out.writeInt(server.seed.versionCode);
			reply.out.writeString(server.httpBase() + "/update/OA.apk");
		});
		server.on(CommonCommand.CMD_SYSTEM_CONFIGURATION, true, (req, reply) -> {
			int flag = req.in.readInt();
			if (flag == 1) {
				reply.out.writeInt(h.setupInfo);
				return;
			}
			if ((flag & 0x01) != 0)
				reply.out.writeInt(h.systemFlag);
			if ((flag & 0x02) != 0)
				reply.out.writeString(h.systemStartTime);
			if ((flag & 0x04) != 0)
				reply.out.writeInt(h.dataCycle);
		});
		server.on(CommonCommand.CMD_OA_SYSTEM_DATA, true, (req, reply) -> {
			int flag = req.in.readInt();
			List<List<Entry>> sets = List.of(h.nations, h.educations, h.parties);
			for (int i = 0; i < sets.size(); i++) {
				if ((flag & (1 << i)) == 0)
					continue;
				reply.out.writeInt(sets.get(i).size());
				for (Entry e : sets.get(i)) {
					reply.out.writeInt(e.id);
					reply.out.writeString(e.name);
				}
			}
		});
	}
}
