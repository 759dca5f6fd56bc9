/*
 * OA 服务器的替身(stand-in), 不是真实服务器: 在内存中保存 stubs/data 的种子数据,
 * 按客户端协议(大端; 包 = int 长度, int 命令码, int 类型 1 请求/2 应答, 包体)读取请求并由状态计算应答.
 * 协议端口与 HTTP 端口只监听 127.0.0.1.
 */
package oastub;

import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;
import com.selritia.oa.client.util.io.TypeUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class OaServer {

	/** 会话不存在或已结束 */
	public static final int STATE_NO_SESSION = 101;

	/** 一个命令码的处理: 从 req.in 读请求, 向 reply.out 写应答(结果状态之后的部分) */
	public interface Handler {
		void handle(Request req, Reply reply) throws Exception;
	}

	public static class Request {
		public final int command;
		public final StreamReader in;
		/** 请求带会话块时为其会话, 否则为 null */
		public final Session session;

		Request(int command, StreamReader in, Session session) {
			this.command = command;
			this.in = in;
			this.session = session;
		}
	}

	public static class Reply {
		public int state = 1;
		public final StreamWriter out = new StreamWriter();
	}

	public static class Session {
		public final String code = UUID.randomUUID().toString().replace("-", "");
		public final Seed.User user;
		/** 登录(1001)的系统 */
		public final Seed.Sys sys;

		Session(Seed.User user, Seed.Sys sys) {
			this.user = user;
			this.sys = sys;
		}
	}

	private static class Route {
		final boolean session;
		final Handler handler;

		Route(boolean session, Handler handler) {
			this.session = session;
			this.handler = handler;
		}
	}

	private final Map<Integer, Route> routes = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** HTTP 侧提供的文件: 路径(以 / 开头) -> 内容 */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** HTTP 侧每次请求时生成的内容(如地址列表, 要写实际端口): 路径 -> 生成器 */
	public final Map<String, Supplier<byte[]>> pages = new ConcurrentHashMap<>();
	/** 各模块的处理状态, 供别的模块(如 1009 的计数)取用 */
	private final Map<Class<?>, Object> modules = new ConcurrentHashMap<>();
	public final Seed seed;
	private ServerSocket serverSocket;
	private HttpServer http;

	public OaServer() {
		seed = load("core.json", Seed.class);
		CoreHandlers.register(this);
		SystemHandlers.register(this);
		ScheduleHandlers.register(this);
		ReportHandlers.register(this);
		PlanHandlers.register(this);
		ImHandlers.register(this);
		PeopleHandlers.register(this);
		MailHandlers.register(this);
		MessageHandlers.register(this);
		DispatchHandlers.register(this);
		WorkflowHandlers.register(this);
		UserWorkflowHandlers.register(this);
	}

	/** 读取 stubs/data 下的种子文件(json) */
	public static <T> T load(String name, Class<T> type) {
		InputStream in = OaServer.class.getResourceAsStream("/oastub/" + name);
		if (in == null)
			throw new IllegalStateException("missing seed " + name);
		return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
	}

	public <T> T attach(T module) {
		modules.put(module.getClass(), module);
		return module;
	}

	public <T> T module(Class<T> type) {
		return type.cast(modules.get(type));
	}

	/** 注册命令码; session 为 true 时请求包体以 80 字节会话块开头 */
	public void on(int command, boolean session, Handler handler) {
		routes.put(command, new Route(session, handler));
	}

	public Session openSession(Seed.User user, Seed.Sys sys) {
		Session s = new Session(user, sys);
		sessions.put(s.code, s);
		return s;
	}

	public void closeSession(Session s) {
		sessions.remove(s.code);
	}

	public int sessionCount() {
		return sessions.size();
	}

	public boolean isAlive(String code) {
		return sessions.containsKey(code);
	}

	/** 通用分页: 写 int 总数, int 本页条数, 再逐条写入 */
	public static <T> void writePage(StreamWriter out, List<T> all, int pageSize, int pageNum, Item<T> item) throws Exception {
		List<T> page = page(all, pageSize, pageNum);
		out.writeInt(all.size());
		out.writeInt(page.size());
		for (T t : page)
			item.write(out, t);
	}

	public static <T> List<T> page(List<T> all, int pageSize, int pageNum) {
		if (pageSize <= 0)
			return new ArrayList<>(all);
		int from = Math.max(0, (pageNum - 1) * pageSize);
		if (from >= all.size())
			return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	public interface Item<T> {
		void write(StreamWriter out, T t) throws Exception;
	}

	/** 在 127.0.0.1 上启动; 端口为 0 时取空闲端口 */
	public void start(int port, int httpPort) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket(port, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] data = pages.containsKey(path) ? pages.get(path).get() : files.get(path);
			if (data == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, data.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(data);
				}
			}
			exchange.close();
		});
		http.start();
		Thread t = new Thread(this::acceptLoop, "oa-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** HTTP 侧的根地址, 如 http://127.0.0.1:8080 */
	public String httpBase() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		http.stop(0);
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket), "oa-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] packet = new byte[TypeUtils.byte2int(head)];
				System.arraycopy(head, 0, packet, 0, 4);
				in.readFully(packet, 4, packet.length - 4);
				out.write(dispatch(packet));
				out.flush();
			}
		} catch (IOException e) {
			// 连接关闭
		}
	}

	/** 处理一个请求包, 返回应答包 */
	public byte[] dispatch(byte[] packet) {
		StreamReader in = new StreamReader(packet);
		in.skip(4);
		int command = in.readInt();
		in.readInt();
		Reply reply = new Reply();
		Route route = routes.get(command);
		try {
			if (route == null) {
				reply.state = 404;
			} else {
				Session session = null;
				if (route.session) {
					byte[] code = in.readBytes();
					in.skip(80 - 4 - code.length);
					session = sessions.get(new String(code, StandardCharsets.UTF_8));
				}
				if (route.session && session == null)
					reply.state = STATE_NO_SESSION;
				else
					route.handler.handle(new Request(command, in, session), reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply();
			reply.state = 500;
		}
		StreamWriter body = new StreamWriter();
		body.writeInt(reply.state);
		body.write(reply.out.toByteArray());
		StreamWriter w = new StreamWriter();
		byte[] b = body.toByteArray();
		w.writeInt(12 + b.length);
		w.writeInt(command);
		w.writeInt(2);
		w.write(b);
		return w.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		OaServer server = new OaServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9000, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("OA stand-in on 127.0.0.1:" + server.getPort() + ", http " + server.httpBase());
		Thread.currentThread().join();
	}
}
