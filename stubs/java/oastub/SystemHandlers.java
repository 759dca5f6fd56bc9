/*
 * OA 服务器替身: 系统配置(254)与 OA 系统公用参数(255), 取自 stubs/data/system.json.
 */
package oastub;

import com.selritia.oa.client.command.common.CommonCommand;

import java.util.ArrayList;
import java.util.List;

public class SystemHandlers {

	static class Entry {
		int id;
		String name;
	}

	/** 254 标志 1 的值: 是否学校系统, 也是短信发送方式 */
	int setupInfo;
	int systemFlag;
	String systemStartTime;
	int dataCycle;
	List<Entry> nations = new ArrayList<>();
	List<Entry> educations = new ArrayList<>();
	List<Entry> parties = new ArrayList<>();

	public static void register(OaServer server) {
		SystemHandlers h = OaServer.load("system.json", SystemHandlers.class);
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
