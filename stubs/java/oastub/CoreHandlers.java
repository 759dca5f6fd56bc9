/*
 * OA 服务器替身: 登录、会话与用户信息的命令处理.
 */
package oastub;

public class CoreHandlers {

	public static void register(OaServer server) {
	}
}
