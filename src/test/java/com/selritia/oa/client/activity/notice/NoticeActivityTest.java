package com.selritia.oa.client.activity.notice;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;

import oastub.MessageHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** 公告: 列表(未读加粗), 详细, 附件 */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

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
	public void listDetailAndAttachment() throws Exception {
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
				new Intent().putExtra("num", 3)).setup().get();
		waitFor(() -> notices.getListAdapter().getCount() == 3);
		assertEquals(3, MessageHandlers.of(server).unreadNotices(UserInfo.userId));
		// 未读加粗: 只有加粗时设置了字体
		assertNotNull(title(notices, 0).getTypeface());

		shadowOf(notices.getListView()).performItemClick(0);
		// 先出现的是加载中的进度框
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("元旦放假安排", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("元旦放假一天。\n请各部门做好值班安排。"));
		assertEquals(2, MessageHandlers.of(server).unreadNotices(UserInfo.userId));
		assertNull(title(notices, 0).getTypeface());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "selritia/duty.txt");
		waitFor(() -> shadowOf(notices).getNextStartedActivity() != null);
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("王晓明"));
	}

	private static TextView title(NoticeActivity a, int row) {
		return (TextView) a.getListAdapter().getView(row, null, a.getListView()).findViewById(R.id.notice_item_title);
	}
}
