/*
 * Robolectric tests cover the parent-contact picker against a stub server. One test pages through
 * contacts, filters by state and selects all, so that Variable.patriarchList can feed messaging.
 * The other goes through ClassGroupTreeActivity to pick a class group and then refilters the
 * contact list. Selection, page size and the chosen group are static, so setUp and tearDown reset
 * them through initUser, Global.pageSize and the Variable group fields.
 */
package com.selritia.oa.client.activity.patriarchContact;

import static com.selritia.oa.client.PeopleSupport.scrollToEnd;
import static com.selritia.oa.client.PeopleSupport.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.PeopleSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.contact.TreeView;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oastub.OaServer;

@RunWith(RobolectricTestRunner.class)
public class PatriarchContactActivityTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
		// Resets the static selection so that picks from earlier tests do not carry over.
		PatriarchContactActivity.initUser();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
		Global.pageSize = 20;
		PatriarchContactActivity.initUser();
		Variable.groupId = 0;
		Variable.groupName = "";
	}

	/** 家长联系人: 按类别、状态列出(分页), 全选取完各页, 结果交给短信 */
	@Test
	public void picksParentsByTypeAndState() throws Exception {
		// With three rows per page, six rows need a scroll to the end to load page two.
		Global.pageSize = 3;
		PatriarchContactActivity activity = Robolectric.setupActivity(PatriarchContactActivity.class);
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 3);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 6);
		Spinner state = (Spinner) activity.findViewById(R.id.user_state_sp);
		// State index 2 narrows the list to three contacts.
		OaTestSupport.choose(state, 2);
		waitFor(() -> list.getCount() == 3);
		assertEquals("何敏", text(list, 2, R.id.user_select_item_name));

		OaTestSupport.choose(state, 0);
		waitFor(() -> list.getCount() == 3);
		// Select-all fetches every remaining page, so the list grows from 3 to all 7 before
		// submit.
		activity.findViewById(R.id.user_checkbox_new).performClick();
		waitFor(() -> list.getCount() == 7);
		activity.findViewById(R.id.user_select_summit).performClick();
		assertEquals(7, Variable.patriarchList.size());
		// Phones are joined in list order; the first 11 characters are the first parent's number.
		assertEquals("13800001001", Utils.listToPatriarchPhoneString(Variable.patriarchList).substring(0, 11));
	}

	/** 班组树: 类别的顶级班组, 展开取下级, 选中的班组筛选联系人 */
	@Test
	public void picksAClassFromTheTree() throws Exception {
		PatriarchContactActivity contacts = Robolectric.setupActivity(PatriarchContactActivity.class);
		ListView list = contacts.getListView();
		waitFor(() -> list.getCount() == 7);
		contacts.findViewById(R.id.group_sp_lay).performClick();
		Intent started = shadowOf(contacts).getNextStartedActivity();
		// The group picker is started with the current category's typeId, which is 1 here.
		assertEquals(1, started.getIntExtra("typeId", 0));

		ClassGroupTreeActivity activity = Robolectric.buildActivity(ClassGroupTreeActivity.class, started).setup().get();
		TreeView tree = (TreeView) activity.findViewById(R.id.class_group_tree);
		waitFor(() -> tree.getAdapter() != null && tree.getCount() == 2);
		// Clicking the first top-level group expands it and adds its two children (2 to 4 rows);
		// position 2 is then a child.
		tree.performItemClick(null, 0, 0);
		waitFor(() -> tree.getCount() == 4);
		tree.performItemClick(null, 2, 2);
		activity.findViewById(R.id.class_group_tree_summit).performClick();
		// Submit writes the chosen group's id and name into the static Variable fields.
		assertEquals(12, Variable.groupId);
		assertEquals("一(2)班", Variable.groupName);

		// Delivering RESULT_OK back to the contact list makes it filter by that group, which
		// leaves two contacts.
		shadowOf(contacts).receiveResult(started, Activity.RESULT_OK, null);
		waitFor(() -> list.getCount() == 2);
		assertEquals("冯涛", text(list, 0, R.id.user_select_item_name));
	}
}
