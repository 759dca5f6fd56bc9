/*
 * OA 服务器的替身(stand-in): 邮件. 每个用户的收件箱与已发送保存在内存中(种子 stubs/data/mail.json);
 * 发送时为发件人和每个收件人各存一条记录, 上传的附件放在 HTTP 侧文件根 /files/ 下.
 * 1009 的邮件角标可由 MailHandlers.of(server).unreadMails(userId) 取得.
 */
package oastub;

import com.selritia.oa.client.command.mail.MailCommand;
import com.selritia.oa.client.util.io.StreamWriter;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MailHandlers {

	/** 邮件不存在或不在该用户的信箱中 */
	public static final int STATE_NOT_FOUND = 102;
	/** 收件人无效 */
	public static final int STATE_BAD_RECEIVER = 501;
	/** 转发的原附件不存在 */
	public static final int STATE_NO_ATTACHMENT = 602;
	/** 只有发件人可看阅读情况 */
	public static final int STATE_NO_RIGHT = 10;

	public static class Mail {
		public long id;
		public int senderId;
		public List<Integer> receivers = new ArrayList<>();
		public String title;
		public int contentType;
		public String content;
		public String sendTime;
		/** 种子附件: 文件名 -> 文本内容 */
		public Map<String, String> files = new LinkedHashMap<>();
		/** 附件在文件根下的路径, 以反斜杠分隔, 如 mail\3\a.txt */
		transient List<String> attachments = new ArrayList<>();
	}

	public static class MailSeed {
		public List<Mail> mails = new ArrayList<>();
	}

	/** 信箱中的一条记录: 发件人的已发送或收件人的收件箱 */
	static class Record {
		long id;
		Mail mail;
		int userId;
		boolean sent;
		boolean read;
		String readTime = "";
		boolean deleted;
	}

	private static final Map<OaServer, MailHandlers> BOXES = Collections.synchronizedMap(new WeakHashMap<>());

	private final OaServer server;
	private final List<Record> records = new ArrayList<>();
	private long nextMailId = 1;

	private MailHandlers(OaServer server) {
		this.server = server;
	}

	public static MailHandlers of(OaServer server) {
		return BOXES.get(server);
	}

	/** 用户收件箱中的未读邮件数(待办数) */
	public synchronized int unreadMails(int userId) {
		int n = 0;
		for (Record r : box(userId, false))
			n += r.read ? 0 : 1;
		return n;
	}

	public static void register(OaServer server) {
		MailHandlers boxes = new MailHandlers(server);
		BOXES.put(server, boxes);
		for (Mail m : OaServer.load("mail.json", MailSeed.class).mails) {
			for (Map.Entry<String, String> f : m.files.entrySet())
				boxes.store(m, f.getKey(), f.getValue().getBytes(StandardCharsets.UTF_8));
			boxes.deliver(m);
		}
		server.on(MailCommand.CMD_MAIL_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			boolean sent = req.in.readInt() == 0;
			synchronized (boxes) {
				List<Record> box = boxes.box(req.session.user.id, sent);
				Collections.reverse(box);
				OaServer.writePage(reply.out, box, pageSize, pageNum, (out, r) -> {
					out.writeLong(r.mail.id);
					out.writeLong(r.id);
					out.writeString(boxes.name(r.mail.senderId));
					out.writeString(boxes.names(r.mail.receivers));
					out.writeString(r.mail.title);
					out.writeString(r.mail.sendTime);
					out.writeString(boxes.isRead(r) ? "已阅读" : "未阅读");
				});
			}
		});
		server.on(MailCommand.CMD_MAIL_GET, true, (req, reply) -> {
			long mailId = req.in.readLong();
			synchronized (boxes) {
				List<Record> mine = boxes.mine(req.session.user.id, mailId);
				if (mine.isEmpty()) {
					reply.state = STATE_NOT_FOUND;
					return;
				}
				for (Record r : mine)
					if (!r.read) {
						r.read = true;
						r.readTime = now();
					}
				Mail m = mine.get(0).mail;
				StreamWriter out = reply.out;
				out.writeString(m.title);
				out.writeInt(m.senderId);
				out.writeString(boxes.name(m.senderId));
				out.writeString(boxes.names(m.receivers));
				out.writeString("");// 抄送
				out.writeString("");// 密送
				out.writeString(m.sendTime);
				out.writeInt(m.contentType);
				out.writeString(m.content);
				out.writeString(String.join(":", m.attachments));
			}
		});
		server.on(MailCommand.CMD_MAIL_DELETE, true, (req, reply) -> {
			long mailId = req.in.readLong();
			synchronized (boxes) {
				List<Record> mine = boxes.mine(req.session.user.id, mailId);
				for (Record r : mine)
					r.deleted = true;
				if (mine.isEmpty())
					reply.state = STATE_NOT_FOUND;
			}
		});
		server.on(MailCommand.CMD_MAIL_RECEIVER_DETAIL, true, (req, reply) -> {
			int pageSize = req.in.readInt();
			int pageNum = req.in.readInt();
			long recordId = req.in.readLong();
			synchronized (boxes) {
				Record sent = null;
				for (Record r : boxes.records)
					if (r.id == recordId && r.sent && r.userId == req.session.user.id)
						sent = r;
				if (sent == null) {
					reply.state = STATE_NO_RIGHT;
					return;
				}
				List<Record> receivers = new ArrayList<>();
				List<Integer> readed = new ArrayList<>();
				List<Integer> unread = new ArrayList<>();
				for (Record r : boxes.records)
					if (r.mail == sent.mail && !r.sent) {
						receivers.add(r);
						(r.read ? readed : unread).add(r.userId);
					}
				reply.out.writeInt(readed.size());
				reply.out.writeInt(unread.size());
				reply.out.writeString(boxes.names(readed));
				reply.out.writeString(boxes.names(unread));
				OaServer.writePage(reply.out, receivers, pageSize, pageNum, (out, r) -> {
					out.writeString(boxes.name(r.userId));
					out.writeInt(r.deleted ? 32 : r.read ? 2 : 0);
					out.writeString(r.readTime);
				});
			}
		});
		server.on(MailCommand.CMD_MAIL_RELATED_PERSONNEL, true, (req, reply) -> {
			long mailId = req.in.readLong();
			int flag = req.in.readInt();
			int me = req.session.user.id;
			synchronized (boxes) {
				List<Record> mine = boxes.mine(me, mailId);
				if (mine.isEmpty()) {
					reply.state = STATE_NOT_FOUND;
					return;
				}
				Mail m = mine.get(0).mail;
				List<Integer> others = new ArrayList<>(m.receivers);
				others.remove(Integer.valueOf(me));
				if ((flag & MailCommand.FLAG_SENDER) != 0) {
					reply.out.writeString(String.valueOf(m.senderId));
					reply.out.writeString(boxes.name(m.senderId));
				}
				if ((flag & MailCommand.FLAG_RECEIVER) != 0) {
					reply.out.writeString(join(others));
					reply.out.writeString(boxes.names(others));
				}
				for (int bit : new int[] { MailCommand.FLAG_COPY, MailCommand.FLAG_SECRET })
					if ((flag & bit) != 0) {
						reply.out.writeString("");
						reply.out.writeString("");
					}
			}
		});
		OaServer.Handler send = (req, reply) -> {
			Mail m = new Mail();
			m.senderId = req.session.user.id;
			m.title = req.in.readString();
			String ids = req.in.readString();
			m.contentType = req.in.readInt();
			m.content = req.in.readString();
			m.sendTime = now();
			for (String id : ids.split(",")) {
				if (!id.trim().matches("\\d+") || server.seed.user(Integer.parseInt(id.trim())) == null) {
					reply.state = STATE_BAD_RECEIVER;
					return;
				}
				if (!m.receivers.contains(Integer.parseInt(id.trim())))
					m.receivers.add(Integer.parseInt(id.trim()));
			}
			synchronized (boxes) {
				m.id = boxes.nextMailId++;
				if (req.command == MailCommand.CMD_MAIL_TRANSPOND) {
					for (int i = req.in.readInt(); i > 0; i--) {
						String path = req.in.readString();
						byte[] data = server.files.get(url(path));
						if (data == null) {
							reply.state = STATE_NO_ATTACHMENT;
							return;
						}
						boxes.store(m, path.substring(path.lastIndexOf('\\') + 1), data);
					}
				}
				for (int i = req.in.readInt(); i > 0; i--)
					boxes.store(m, req.in.readString(), req.in.readBytes());
				boxes.deliver(m);
			}
		};
		server.on(MailCommand.CMD_MAIL_SEND, true, send);
		server.on(MailCommand.CMD_MAIL_TRANSPOND, true, send);
	}

	/** 附件存到文件根下 mail\编号\文件名 */
	private void store(Mail m, String name, byte[] data) {
		String path = "mail\\" + m.id + "\\" + name;
		server.files.put(url(path), data);
		m.attachments.add(path);
	}

	/** 发件人的已发送与每个收件人的收件箱各存一条记录 */
	private void deliver(Mail m) {
		nextMailId = Math.max(nextMailId, m.id + 1);
		add(m, m.senderId, true);
		for (int receiver : m.receivers)
			add(m, receiver, false);
	}

	private void add(Mail m, int userId, boolean sent) {
		Record r = new Record();
		r.id = records.size() + 1;
		r.mail = m;
		r.userId = userId;
		r.sent = sent;
		r.read = sent;
		records.add(r);
	}

	private List<Record> box(int userId, boolean sent) {
		List<Record> box = new ArrayList<>();
		for (Record r : records)
			if (r.userId == userId && r.sent == sent && !r.deleted)
				box.add(r);
		return box;
	}

	private List<Record> mine(int userId, long mailId) {
		List<Record> mine = new ArrayList<>();
		for (Record r : records)
			if (r.userId == userId && r.mail.id == mailId && !r.deleted)
				mine.add(r);
		return mine;
	}

	/** 收件人读了为已阅读; 已发送的邮件在所有收件人都读了之后为已阅读 */
	private boolean isRead(Record r) {
		if (!r.sent)
			return r.read;
		for (Record o : records)
			if (o.mail == r.mail && !o.sent && !o.read)
				return false;
		return true;
	}

	private String name(int userId) {
		Seed.User u = server.seed.user(userId);
		return u == null ? "" : u.name;
	}

	private String names(List<Integer> ids) {
		List<String> names = new ArrayList<>();
		for (int id : ids)
			names.add(name(id));
		return String.join(",", names);
	}

	private static String join(List<Integer> ids) {
		List<String> s = new ArrayList<>();
		for (int id : ids)
			s.add(String.valueOf(id));
		return String.join(",", s);
	}

	private static String url(String path) {
		return CoreHandlers.FILE_ROOT + "/" + path.replace('\\', '/');
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
