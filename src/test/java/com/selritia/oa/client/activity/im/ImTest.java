/*
 * Checks instant messaging end to end. ImListActivity serves as the contact list and, when started
 * with a receiverId extra, as a chat screen. One user sends a message; after a re-login the other
 * user's list finds it as unread in the local ImDbControler database. Opening the chat clears the
 * unread entry and the "(1)" suffix. ImTimerTask's static task is stopped in tearDown before the
 * server.
 */
package com.selritia.oa.client.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.system.ImTimerTask;
import com.selritia.oa.client.db.im.ImDbControler;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		// ImTimerTask holds a static task that outlives the activities; stopping it first keeps it
		// from running against a stopped server or into the next test.
		ImTimerTask.stopTask();
		OaTestSupport.stop(server);
	}

	/** 张伟发给李娜; 李娜的轮询取回, 列表显示未读, 打开聊天后为已读 */
	@Test
	public void chatIsDeliveredOnTheNextPoll() throws Exception {
		ActivityController<ImListActivity> home = Robolectric.buildActivity(ImListActivity.class).setup();
		ImListActivity list = home.get();
		// The contact list shows five entries, and its first row opens a chat with receiverId 2.
		OaTestSupport.waitFor(() -> list.getListAdapter().getCount() == 5);
		shadowOf(list.getListView()).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("receiverId", -1));
		ImListActivity chat = Robolectric.buildActivity(ImListActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.im_chat_edit)).setText("下午开会");
		chat.findViewById(R.id.im_chat_send).performClick();
		OaTestSupport.waitFor(() -> chat.getListAdapter().getCount() == 1);
		// 回到列表: 显示刚发的消息
		home.pause().stop().restart().start().resume();
		OaTestSupport.waitFor(() -> "下午开会".equals(((Map<?, ?>) list.getListAdapter().getItem(0)).get("content")));
		list.finish();

		OaTestSupport.login("lina", OaTestSupport.PASSWORD);
		ImDbControler db = new ImDbControler(RuntimeEnvironment.getApplication());
		ActivityController<ImListActivity> back = Robolectric.buildActivity(ImListActivity.class).setup();
		ImListActivity lina = back.get();
		// Both conditions must hold: one unread row stored for the new user and the sender's name
		// in the list suffixed with "(1)".
		OaTestSupport.waitFor(() -> db.getUnRead(UserInfo.userId).size() == 1
				&& ((Map<?, ?>) lina.getListAdapter().getItem(0)).get("name").toString().endsWith("(1)"));
		shadowOf(lina.getListView()).performItemClick(0);
		ImListActivity talk = Robolectric.buildActivity(ImListActivity.class, shadowOf(lina).getNextStartedActivity()).setup().get();
		assertTrue(((Map<?, ?>) talk.getListAdapter().getItem(0)).get("content").equals("下午开会"));
		// Opening the chat marks its messages read, so the unread query for the same user comes
		// back empty.
		assertTrue(db.getUnRead(UserInfo.userId).isEmpty());
		// 回到列表: 未读数已清
		back.pause().stop().restart().start().resume();
		// After the reload the name appears without the "(1)" suffix, showing the unread count was
		// cleared.
		OaTestSupport.waitFor(() -> "张伟".equals(((Map<?, ?>) lina.getListAdapter().getItem(0)).get("name")));
	}
}
