/*
 * OA 服务器替身(stand-in), 不是真实服务器: 短信箱、公告与留言箱.
 * 种子数据 stubs/data/message.json; 状态在内存中, 应答由状态与请求计算.
 * 1009 的角标计数可由 MessageHandlers.of(server) 的 unread* 方法取得.
 */
package oastub;

import com.selritia.oa.client.command.infoBack.InfoBackCommand;
import com.selritia.oa.client.command.message.MessageCommand;
import com.selritia.oa.client.command.notice.NoticeCommand;
import com.selritia.oa.client.util.io.StreamReader;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MessageHandlers {

	/** 无效的数据内容 */
	static final int STATE_INVALID = 501;
	/** 读取数据出错(记录不存在) */
	static final int STATE_NOT_FOUND = 102;
	/** 没有权限 */
	static final int STATE_NO_RIGHT = 10;
	/** 发送短信的权限码 */
	static final int AUTH_SMS_SEND = 211001;

	public static class Attachment {
		public String name;
		public String text;
	}

	public static class Notice {
		public long id;
		public String title;
		public String time;
		public String author;
		public String content;
		public int format;
		public String type;
		public String priority;
		public Attachment attachment;
		public Set<Integer> readBy = new HashSet<>();
	}

	/** 一次平台发送; 定时时间未到前只在发送人的待发送列表中 */
	public static class Sms {
		public long id;
		public int senderId;
		public String content;
		public String sendTime;
		public List<Integer> userIds = new ArrayList<>();
		public List<Long> contactIds = new ArrayList<>();
		public List<String> phones = new ArrayList<>();
		public Set<Integer> readBy = new HashSet<>();
	}

	public static class Reply {
		public int senderId;
		public String time;
		public String content;
		public boolean open;
	}

	public static class InfoBack {
		public long id;
		public int senderId;
		public int receiverId;
		public String topic;
		public String content;
		public String sendTime;
		public List<Attachment> attachments = new ArrayList<>();
		public List<Reply> replies = new ArrayList<>();
		/** 有未看的新回复的用户 */
		public Set<Integer> unseenBy = new HashSet<>();
	}

	public static class Data {
		public List<Notice> notices = new ArrayList<>();
		public List<Sms> sms = new ArrayList<>();
		public List<InfoBack> infoBacks = new ArrayList<>();
	}

	private static final Map<OaServer, MessageHandlers> INSTANCES = new WeakHashMap<>();

	final Data data;
	private final Seed seed;
	/** 家校联系的家长(people.json), 短信可发给他们 */
	private final List<PeopleHandlers.Patriarch> patriarchs;
	private long nextSmsId = 1;

	MessageHandlers(Seed seed) {
		this.seed = seed;
		data = OaServer.load("message.json", Data.class);
		patriarchs = OaServer.load("people.json", PeopleHandlers.PeopleSeed.class).patriarchs;
		for (Sms s : data.sms)
			nextSmsId = Math.max(nextSmsId, s.id + 1);
		for (InfoBack b : data.infoBacks)
			for (Reply r : b.replies)
				if (r.senderId != b.senderId)
					b.unseenBy.add(b.senderId);
	}

	/** 该替身服务器的短信/公告/留言状态 */
	public static synchronized MessageHandlers of(OaServer server) {
		return INSTANCES.get(server);
	}

	public static void register(OaServer server) {
		MessageHandlers h = new MessageHandlers(server.seed);
		synchronized (MessageHandlers.class) {
			INSTANCES.put(server, h);
		}
		for (Notice n : h.data.notices)
			if (n.attachment != null)
				server.files.put(CoreHandlers.FILE_ROOT + "/" + noticePath(n), bytes(n.attachment));
		for (InfoBack b : h.data.infoBacks)
			for (Attachment a : b.attachments)
				server.files.put(infoBackPath(b, a), bytes(a));

		server.on(NoticeCommand.CMD_NOTICE_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt(), pageNum = req.in.readInt();
			int user = req.session.user.id;
			synchronized (h) {
				OaServer.writePage(reply.out, h.data.notices, pageSize, pageNum, (out, n) -> {
					out.writeLong(n.id);
					out.writeString(n.title);
					out.writeString(n.time);
					out.writeBoolean(n.readBy.contains(user));
				});
			}
		});
		server.on(NoticeCommand.CMD_NOTICE_GET, true, (req, reply) -> {
			long id = req.in.readLong();
			synchronized (h) {
				Notice n = h.notice(id);
				if (n == null) {
					reply.state = STATE_NOT_FOUND;
					return;
				}
				n.readBy.add(req.session.user.id);
				reply.out.writeString(n.title);
				reply.out.writeString(n.time);
				reply.out.writeString(n.author);
				reply.out.writeString(n.attachment == null ? "" : noticePath(n).replace('/', '\\'));
				reply.out.writeString(n.content);
				reply.out.writeInt(n.format);
				reply.out.writeString(n.type);
				reply.out.writeString(n.priority);
			}
		});

		server.on(MessageCommand.CMD_MESSAGE_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt(), pageNum = req.in.readInt(), type = req.in.readInt();
			int user = req.session.user.id;
			synchronized (h) {
				String now = now();
				List<Sms> box = new ArrayList<>();
				for (int i = h.data.sms.size() - 1; i >= 0; i--) {
					Sms s = h.data.sms.get(i);
					boolean due = s.sendTime.compareTo(now) <= 0;
					if (type == MessageCommand.TYPE_RECV ? due && h.receivers(s).contains(user)
							: s.senderId == user && due == (type == MessageCommand.TYPE_SEND))
						box.add(s);
				}
				OaServer.writePage(reply.out, box, pageSize, pageNum, (out, s) -> {
					Seed.User sender = h.seed.user(s.senderId);
					out.writeLong(s.id);
					out.writeString(sender == null ? "" : sender.name);
					out.writeString(sender == null ? "" : sender.phone);
					out.writeString(h.receiverNames(s));
					out.writeString(String.join(",", h.receiverPhones(s)));
					out.writeString(s.sendTime);
					out.writeString(s.content);
					if (type == MessageCommand.TYPE_RECV) {
						out.writeString(s.readBy.contains(user) ? "已读" : "未读");
						s.readBy.add(user);
					} else
						out.writeString(type == MessageCommand.TYPE_SEND ? "已发送" : "待发送");
				});
			}
		});
		server.on(MessageCommand.CMD_MESSAGE_SEND, true, (req, reply) -> {
			Sms s = new Sms();
			s.senderId = req.session.user.id;
			s.content = req.in.readString();
			String time = req.in.readString();
			try {
				for (String p : split(req.in.readString()))
					s.phones.add(digits(p));
				for (String u : split(req.in.readString()))
					s.userIds.add(Integer.parseInt(u));
				for (String c : split(req.in.readString()))
					s.contactIds.add(Long.parseLong(c));
				s.sendTime = time.isEmpty() ? now() : format().format(format().parse(time));
			} catch (NumberFormatException | ParseException e) {
				reply.state = STATE_INVALID;
				return;
			}
			synchronized (h) {
				if (!req.session.user.authorities.contains(AUTH_SMS_SEND))
					reply.state = STATE_NO_RIGHT;
				else if (s.content.trim().isEmpty() || s.phones.size() + s.userIds.size() + s.contactIds.size() == 0
						|| !h.known(s))
					reply.state = STATE_INVALID;
				else {
					s.id = h.nextSmsId++;
					h.data.sms.add(s);
				}
			}
		});

		server.on(InfoBackCommand.CMD_INFOBACK_SEND_LIST, true, (req, reply) -> {
			int pageSize = req.in.readInt(), pageNum = req.in.readInt();
			int user = req.session.user.id;
			synchronized (h) {
				List<InfoBack> mine = new ArrayList<>();
				for (int i = h.data.infoBacks.size() - 1; i >= 0; i--)
					if (h.data.infoBacks.get(i).senderId == user)
						mine.add(h.data.infoBacks.get(i));
				OaServer.writePage(reply.out, mine, pageSize, pageNum, (out, b) -> {
					out.writeLong(b.id);
					out.writeString(b.topic);
					out.writeString(answered(b) ? "已回复" : "未回复");
					out.writeString(b.sendTime);
				});
			}
		});
		server.on(InfoBackCommand.CMD_INFOBACK_GET, true, (req, reply) -> {
			synchronized (h) {
				InfoBack b = h.infoBack(req, reply, false);
				if (b == null)
					return;
				reply.out.writeString(b.topic);
				reply.out.writeString(b.content);
				reply.out.writeString(h.name(b.senderId));
				reply.out.writeString(b.sendTime);
				reply.out.writeInt(b.attachments.size());
				for (Attachment a : b.attachments) {
					reply.out.writeString(a.name);
					reply.out.writeString(server.httpBase() + infoBackPath(b, a));
				}
			}
		});
		server.on(InfoBackCommand.CMD_INFOBACK_REPLY_LIST, true, (req, reply) -> {
			int user = req.session.user.id;
			synchronized (h) {
				InfoBack b = h.infoBack(req, reply, false);
				if (b == null)
					return;
				List<Reply> shown = new ArrayList<>();
				for (Reply r : b.replies)
					if (r.open || party(b, user))
						shown.add(r);
				b.unseenBy.remove(user);
				OaServer.writePage(reply.out, shown, 0, 1, (out, r) -> {
					out.writeString(h.name(r.senderId));
					out.writeString(r.time);
					out.writeString(r.content);
				});
			}
		});
		server.on(InfoBackCommand.CMD_INFOBACK_REPLY, true, (req, reply) -> {
			int user = req.session.user.id;
			synchronized (h) {
				InfoBack b = h.infoBack(req, reply, true);
				if (b == null)
					return;
				Reply r = new Reply();
				r.senderId = user;
				r.open = req.in.readBoolean();
				r.content = req.in.readString();
				r.time = now();
				if (r.content.trim().isEmpty()) {
					reply.state = STATE_INVALID;
					return;
				}
				b.replies.add(r);
				for (int party : new int[] { b.senderId, b.receiverId })
					if (party != user)
						b.unseenBy.add(party);
			}
		});
	}

	/** 未读公告数 */
	public synchronized int unreadNotices(int userId) {
		int n = 0;
		for (Notice notice : data.notices)
			if (!notice.readBy.contains(userId))
				n++;
		return n;
	}

	/** 已到时间、未读的收到短信数 */
	public synchronized int unreadMessages(int userId) {
		String now = now();
		int n = 0;
		for (Sms s : data.sms)
			if (s.sendTime.compareTo(now) <= 0 && receivers(s).contains(userId) && !s.readBy.contains(userId))
				n++;
		return n;
	}

	/** 自己的留言(留言箱所列)中有未看新回复的数 */
	public synchronized int unreadInfoBacks(int userId) {
		int n = 0;
		for (InfoBack b : data.infoBacks)
			if (b.senderId == userId && b.unseenBy.contains(userId))
				n++;
		return n;
	}

	/** 最新的 count 条公告(种子中按新到旧排列) */
	public synchronized List<Notice> latestNotices(int count) {
		return new ArrayList<>(data.notices.subList(0, Math.min(count, data.notices.size())));
	}

	private Notice notice(long id) {
		for (Notice n : data.notices)
			if (n.id == id)
				return n;
		return null;
	}

	/**
	 * 读请求中的留言编号并查找; 不存在或无权查看时置状态并返回 null.
	 * 留言双方可看可回复; 其他人只可看有公开回复的留言.
	 */
	private InfoBack infoBack(OaServer.Request req, OaServer.Reply reply, boolean replying) {
		long id = req.in.readLong();
		int user = req.session.user.id;
		for (InfoBack b : data.infoBacks)
			if (b.id == id) {
				boolean open = false;
				for (Reply r : b.replies)
					open |= r.open;
				if (party(b, user) || (open && !replying))
					return b;
				reply.state = STATE_NO_RIGHT;
				return null;
			}
		reply.state = STATE_NOT_FOUND;
		return null;
	}

	private static boolean party(InfoBack b, int user) {
		return b.senderId == user || b.receiverId == user;
	}

	private static boolean answered(InfoBack b) {
		for (Reply r : b.replies)
			if (r.senderId != b.senderId)
				return true;
		return false;
	}

	/** 收到此短信的 OA 用户: 所选用户, 以及号码属于某用户者 */
	private Set<Integer> receivers(Sms s) {
		Set<Integer> ids = new HashSet<>(s.userIds);
		for (String p : s.phones)
			for (Seed.User u : seed.users)
				if (p.equals(u.phone))
					ids.add(u.id);
		return ids;
	}

	private boolean known(Sms s) {
		for (int id : s.userIds)
			if (seed.user(id) == null)
				return false;
		for (long id : s.contactIds)
			if (contact(id) == null)
				return false;
		return true;
	}

	private PeopleHandlers.Patriarch contact(long id) {
		for (PeopleHandlers.Patriarch c : patriarchs)
			if (c.id == id)
				return c;
		return null;
	}

	private String name(int userId) {
		Seed.User u = seed.user(userId);
		return u == null ? "" : u.name;
	}

	private String receiverNames(Sms s) {
		List<String> names = new ArrayList<>();
		for (int id : s.userIds)
			names.add(name(id));
		for (long id : s.contactIds)
			names.add(contact(id).name);
		names.addAll(s.phones);
		return String.join(",", names);
	}

	private List<String> receiverPhones(Sms s) {
		List<String> phones = new ArrayList<>();
		for (int id : s.userIds)
			phones.add(seed.user(id).phone);
		for (long id : s.contactIds)
			phones.add(contact(id).phone);
		phones.addAll(s.phones);
		return phones;
	}

	private static String noticePath(Notice n) {
		return "notice/" + n.id + "/" + n.attachment.name;
	}

	private static String infoBackPath(InfoBack b, Attachment a) {
		return "/infoback/" + b.id + "/" + a.name;
	}

	private static byte[] bytes(Attachment a) {
		return a.text.getBytes(StandardCharsets.UTF_8);
	}

	private static List<String> split(String csv) {
		List<String> parts = new ArrayList<>();
		for (String p : csv.split(","))
			if (!p.trim().isEmpty())
				parts.add(p.trim());
		return parts;
	}

	private static String digits(String phone) {
		if (!phone.matches("\\d+"))
			throw new NumberFormatException(phone);
		return phone;
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		return f;
	}

	private static String now() {
		return format().format(new Date());
	}
}
