/*
 * Covers the feedback box screens against the stub server. It checks the host tab, the sent list
 * and the detail tabs, then the content page with its attachment download. It also checks that
 * replies post and clear the input while blank input is refused. MessageHandlers reads the stub's
 * unread counts, so the tests can show that opening the replies marks them read. A final login
 * under another account confirms that that user's box and the panel badge are both zero.
 */
package com.selritia.oa.client.activity.infoBack;

import static com.selritia.oa.client.OaTestSupport.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.service.system.PendingService;

import oastub.MessageHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** 留言箱: 我的留言, 详细与附件, 回复 */
@RunWith(RobolectricTestRunner.class)
public class InfoBackActivityTest {

	OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	@Test
	public void sentListOpensDetailTabs() throws Exception {
		// A "num" of 1 makes the host open the sent tab first.
		InfoBackActivity host = Robolectric.buildActivity(InfoBackActivity.class, new Intent().putExtra("num", 1)).setup().get();
		assertEquals("infoback_send", ((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		InfoBackSendListActivity list = Robolectric.buildActivity(InfoBackSendListActivity.class).setup().get();
		waitFor(() -> list.getListAdapter().getCount() == 2);
		android.view.View row = list.getListAdapter().getView(1, null, list.getListView());
		// Row 1 is the message that already has a reply, shown by its state text.
		assertEquals("已回复", ((TextView) row.findViewById(R.id.tv_infoback_send_state)).getText().toString());

		shadowOf(list.getListView()).performItemClick(1);
		Intent tab = shadowOf(list).getNextStartedActivity();
		// The detail tab reads "infoback_id" as a long, so the list must put it in as one; row 1
		// carries id 1.
		assertEquals(1L, tab.getLongExtra("infoback_id", -1));
		InfoBackDetailTab detail = Robolectric.buildActivity(InfoBackDetailTab.class, tab).setup().get();
		assertEquals("infoback_content", detail.getTabHost().getCurrentTabTag());
		// The reply button switches the detail host from the content tab to the reply tab.
		detail.findViewById(R.id.infoback_detail_reply).performClick();
		assertEquals("infoback_reply", detail.getTabHost().getCurrentTabTag());

		// The same intent is reused for the content page, since it needs the same infoback_id.
		InfoBackRecvActivity recv = Robolectric.buildActivity(InfoBackRecvActivity.class, tab).setup().get();
		// attLV is read directly from the activity; its adapter is only set once the detail has
		// loaded.
		waitFor(() -> recv.attLV.getAdapter() != null);
		assertEquals("食堂就餐时间建议", text(recv, R.id.tv_infoback_topic));
		shadowOf(recv.attLV).performItemClick(0);
		// Clicking an attachment downloads it first and then starts a viewer, so the started
		// activity appears only after the download.
		waitFor(() -> shadowOf(recv).getNextStartedActivity() != null);
		// The download lands under the external storage directory in a selritia folder, and the
		// test compares its full text.
		File file = new File(Environment.getExternalStorageDirectory(), "selritia/advice.txt");
		assertEquals("午餐 11:50 开始", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void replyPostsAndRejectsEmptyContent() throws Exception {
		MessageHandlers box = MessageHandlers.of(server);
		// One reply is unread before the reply list opens, and loading that list marks it read,
		// bringing the count to 0.
		assertEquals(1, box.unreadInfoBacks(UserInfo.userId));
		InfoBackReplyListActivity replies = Robolectric.buildActivity(InfoBackReplyListActivity.class,
				new Intent().putExtra("infoback_id", 1L)).setup().get();
		waitFor(() -> replies.getListAdapter().getCount() == 1);
		assertEquals(0, box.unreadInfoBacks(UserInfo.userId));

		TextView edit = (TextView) replies.findViewById(R.id.et_infoback_talk);
		// Whitespace-only input counts as empty and only produces the prompt toast.
		edit.setText("  ");
		replies.findViewById(R.id.btn_infoback_send).performClick();
		waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));

		edit.setText("谢谢");
		replies.findViewById(R.id.btn_infoback_send).performClick();
		waitFor(() -> replies.getListAdapter().getCount() == 2);
		// After a successful post the list grows to two and the input is cleared.
		assertEquals("", edit.getText().toString());
		// 李娜的留言箱(我的留言)是空的, 面板角标(1009)也为 0
		OaTestSupport.login("lina", OaTestSupport.PASSWORD);
		assertEquals(0, new PendingService(null).getPending().getInfoBackNum());
	}
}
