/*
 * Runs the client's login, session and user-info services over the real Transport against an
 * in-process server that is started before each test and stopped after it. Each test logs in
 * first, because login is what fills the static UserInfo and Global fields and opens the session.
 * Later calls in that test read those fields and rely on that session.
 */
package com.selritia.oa.client.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.command.system.LoginCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.transport.Transport;
import com.selritia.oa.client.util.NewMD5;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 登录(LoginActivity 的顺序)经真实的 Transport/Connector 对进程内的服务器替身.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		// A new server is started for every test, so one test's logout or password change never
		// meets another test's session.
		server = OaTestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	@Test
	public void loginGivesSessionUntilExit() throws Exception {
		// A password other than OaTestSupport.PASSWORD is refused, and the reply carries the error
		// text shown to the user.
		OnlineInfo refused = OaTestSupport.login(OaTestSupport.USER, "654321");
		assertFalse(refused.isLoginState());
		assertEquals("用户名或密码错误", refused.getErrorMessage());

		assertTrue(OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD).isLoginState());
		assertEquals("张伟", UserInfo.userName);
		assertEquals("办公室", UserInfo.departmentName);
		// The server sends the base URL plus "/files" with no trailing slash, so the trailing "/"
		// here must be added by the client.
		assertEquals(server.httpBase() + "/files/", Global.fileRoot);
		assertEquals("中共党员", UserInfo.userParty);
		// Passing -1 selects the session user. 0x7FFFF sets the low 19 bits, one per detail field,
		// so every field is requested, including the rank name and the masked phone.
		User detail = new UserInfoService().getUserInfoDetail(-1, 0x7FFFF);
		assertEquals("科级", detail.getRankName());
		// The masked phone keeps the first three and the last four digits of an 11-digit number.
		assertEquals("138****0001", detail.getPhoneHide());
		assertTrue(new StateService().state());

		LoginService loginService = new LoginService();
		assertTrue(loginService.exit());
		assertFalse(new StateService().state());
		// Once the session is closed, a command that needs a session comes back with result state
		// 101, and getFileRoot then reports false.
		assertEquals(101, new Transport().submit(new LoginCommand(LoginCommand.CMD_FILE_ROOT)).getResultState());
		assertFalse(loginService.getFileRoot());
	}

	@Test
	public void changePasswordChecksOldOne() throws Exception {
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);
		UserInfoService service = new UserInfoService();
		String newMd5 = NewMD5.MD5Encode("abc789");
		// Both passwords are sent as MD5 hashes. A wrong old hash gives 26002 and leaves the
		// password unchanged, while a correct one gives 1.
		assertEquals(26002, service.changePassword(-1, NewMD5.MD5Encode("000000"), newMd5));
		assertEquals(1, service.changePassword(-1, NewMD5.MD5Encode(OaTestSupport.PASSWORD), newMd5));
		assertFalse(OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD).isLoginState());
		assertTrue(OaTestSupport.login(OaTestSupport.USER, "abc789").isLoginState());
	}

	@Test
	public void authorityFollowsTheUser() throws Exception {
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);
		// The codes are trimmed on the server, so the space after the comma is harmless. The reply
		// holds one flag per code, in request order.
		assertEquals("1,1", new UserInfoService().getUserAuthority(-1, "219001, 219002"));
		// Logging in again replaces the session user, so the authority check that follows is made
		// for the second account.
		OaTestSupport.login("zhaolei", OaTestSupport.PASSWORD);
		assertEquals("0", new UserInfoService().getUserAuthority(-1, "212001"));
	}
}
