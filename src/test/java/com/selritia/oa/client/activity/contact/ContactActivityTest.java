/*
 * Robolectric tests of the contact list and the user detail screen against a stub OaServer that is
 * started and logged in before each test and stopped after it. Results arrive asynchronously, so
 * each step polls with waitFor until the list reaches the expected count before asserting.
 * Global.pageSize is static and shared across tests, so the first test shrinks it to force paging
 * and tearDown restores it.
 */
package com.selritia.oa.client.activity.contact;

import static com.selritia.oa.client.PeopleSupport.scrollToEnd;
import static com.selritia.oa.client.PeopleSupport.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.PeopleSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.user.DepartmentActivity;
import com.selritia.oa.client.config.Global;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import oastub.OaServer;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
		// Restores the default page size so later tests get whole pages, not the 2-row pages set
		// below.
		Global.pageSize = 20;
	}

	/** 通讯录: 本单位同事分页列出; 按姓名搜; 按部门(含子部门)搜; 换单位 */
	@Test
	public void searchesColleaguesByUnitDepartmentAndName() throws Exception {
		// With 2 rows per page the first load shows 2 colleagues, and scrolling to the end loads
		// the remaining one, giving 3.
		Global.pageSize = 2;
		ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 2);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 3);
		assertEquals("王芳", text(list, 2, R.id.contact_user_name));
		assertEquals("文秘组", text(list, 2, R.id.contact_user_dep));

		((EditText) activity.findViewById(R.id.contact_search_edit)).setText("李");
		activity.findViewById(R.id.contact_search_bt).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("李娜", text(list, 0, R.id.contact_user_name));

		((EditText) activity.findViewById(R.id.contact_search_edit)).setText("");
		activity.findViewById(R.id.contact_search_bt).performClick();
		waitFor(() -> list.getCount() == 2);
		activity.findViewById(R.id.contact_department_text).performClick();
		// The department label starts DepartmentActivity; receiveResult feeds back department 10
		// "办公室" as if it were picked there, and the list is expected to narrow to 1 row.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DepartmentActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("departmentId", 10).putExtra("departmentName", "办公室"));
		waitFor(() -> list.getCount() == 1);
		assertEquals("办公室", ((TextView) activity.findViewById(R.id.contact_department_text)).getText().toString());
		activity.findViewById(R.id.iv).performClick();
		waitFor(() -> list.getCount() == 2);
		assertEquals("王芳", text(list, 1, R.id.contact_user_name));

		activity.findViewById(R.id.contact_unit_text).performClick();
		started = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("unitId", 2).putExtra("unitName", "示范市第一中学"));
		// Both the count and the first name are awaited, because the list already had 2 rows
		// before the unit change and a count alone could pass on stale data.
		waitFor(() -> list.getAdapter().getCount() == 2 && "刘洋".equals(text(list, 0, R.id.contact_user_name)));
		assertEquals("所有部门", ((TextView) activity.findViewById(R.id.contact_department_text)).getText().toString());
	}

	/** 上一次搜索还在加载时再按搜索, 新的搜索仍会执行 */
	@Test
	public void searchPressedWhileLoadingStillRuns() throws Exception {
		ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
		ListView list = activity.getListView();
		// At the default page size all 3 colleagues fit on one page.
		waitFor(() -> list.getCount() == 3);
		EditText edit = activity.findViewById(R.id.contact_search_edit);
		edit.setText("李");
		activity.findViewById(R.id.contact_search_bt).performClick();
		// The empty search is pressed before the "李" results arrive; ending at 3 rows rather than
		// 1 shows the later search was not dropped.
		edit.setText("");
		activity.findViewById(R.id.contact_search_bt).performClick();
		waitFor(() -> list.getCount() == 3);
	}

	/** 同事照片经 HTTP 取来显示在列表中 */
	@Test
	public void showsPhotosFromTheServer() throws Exception {
		// Marks external storage as mounted so the downloaded photo can be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
		ListView list = activity.getListView();
		File saved = new File(Environment.getExternalStorageDirectory(), "selritia/download/3.png");
		// Waits for row 2's icon to hold a bitmap 1 pixel wide and for the saved copy to exist.
		waitFor(() -> list.getCount() == 3 && photoWidth(list, 2) == 1 && saved.exists());
	}

	private static int photoWidth(ListView list, int position) {
		// Builds a fresh row view with no view to reuse; the cast assumes the icon holds a
		// BitmapDrawable by then.
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.contact_icon_img);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	/** 点同事看详细信息, 可拨打电话、发短信 */
	@Test
	public void showsDetailsAndCalls() throws Exception {
		ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
		ListView list = contact.getListView();
		waitFor(() -> list.getCount() == 3);
		// Clicking row 1's body is expected to start the detail screen with userId 2.
		list.getAdapter().getView(1, null, list).findViewById(R.id.contact_item_body).performClick();
		Intent started = shadowOf(contact).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("userId", 0));

		// The detail activity is built from the captured intent so it receives the same userId
		// extra; its info text fills in asynchronously.
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started).setup().get();
		TextView info = (TextView) detail.findViewById(R.id.user_detail_info);
		waitFor(() -> info.getText().length() > 0);
		assertTrue(info.getText().toString().contains("人事科"));
		detail.findViewById(R.id.user_detail_call).performClick();
		// The call and SMS buttons are expected to start intents whose data are tel: and smsto:
		// URIs for the same number.
		assertEquals("tel:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.user_detail_sms).performClick();
		assertEquals("smsto:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
