/*
 * OA 服务器替身: 即时聊天(1118-1120). 消息保存在内存中, 收信人下次轮询(1120)时取走.
 */
package oastub;

import com.selritia.oa.client.command.im.ImCommand;
import com.selritia.oa.client.command.system.ImTimerCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImHandlers {

	static class Msg {
		int from, to;
		String content, time;
		boolean delivered;
	}

	private final List<Msg> messages = new CopyOnWriteArrayList<>();

	public static void register(OaServer server) {
		ImHandlers h = new ImHandlers();
		server.on(ImCommand.CMD_IM_LIST, true, (req, reply) -> {
			int me = req.session.user.id;
			List<Seed.User> others = new ArrayList<>();
			for (Seed.User u : server.seed.users)
				if (u.id != me)
					others.add(u);
			OaServer.writePage(reply.out, others, req.in.readInt(), req.in.readInt(), (out, u) -> {
				Msg last = null;
				for (Msg m : h.messages)
					if ((m.from == me && m.to == u.id) || (m.from == u.id && m.to == me))
						last = m;
				out.writeInt(u.id);
				out.writeString(u.name);
				out.writeInt(last == null ? 0 : 1);
				if (last != null) {
					out.writeString(last.content);
					out.writeString(last.time);
				}
			});
		});
		server.on(ImCommand.CMD_IM_SEND, true, (req, reply) -> {
			Msg m = new Msg();
			m.from = req.session.user.id;
			m.to = req.in.readInt();
			m.content = req.in.readString();
			m.time = req.in.readString();
			boolean ok = server.seed.user(m.to) != null && m.to != m.from;
			if (ok)
				h.messages.add(m);
			reply.out.writeBoolean(ok);
		});
		server.on(ImTimerCommand.CMD_IM_GET, true, (req, reply) -> {
			int me = req.session.user.id;
			List<Msg> fresh = new ArrayList<>();
			for (Msg m : h.messages)
				if (m.to == me && !m.delivered) {
					m.delivered = true;
					fresh.add(m);
				}
			reply.out.writeInt(fresh.size());
			for (Msg m : fresh) {
				reply.out.writeInt(m.from);
				reply.out.writeString(server.seed.user(m.from).name);
				reply.out.writeString(m.content);
				reply.out.writeString(m.time);
			}
		});
	}
}
