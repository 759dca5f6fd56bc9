/*
 * Tests the unit, department, user and workflow pickers against a stub server. Their results go
 * into static fields of Variable (unit, department, user list, copy departments, index), and
 * Global.pageSize changes how users are paged. For that reason setUp clears the user and
 * department selections. tearDown restores pageSize 20 and resets the unit and department fields
 * to -1 and empty. Each test opens a picker, waits for its asynchronous load to reach an expected
 * row count, clicks rows and submits, then checks the result intent, the broadcast or Variable.
 */
package com.selritia.oa.client.activity.user;

import static com.selritia.oa.client.PeopleSupport.scrollToEnd;
import static com.selritia.oa.client.PeopleSupport.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.PeopleSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.contact.TreeView;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.SysDataList;
import com.selritia.oa.client.util.workflow.UserSysDataList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import oastub.OaServer;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
		Global.pageSize = 20;
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
		Variable.unitId = -1;
		Variable.unitName = "";
		Variable.departmentId = -1;
		Variable.departmentName = "";
	}

	/** 选单位: 结果回给调用者并记入 Variable */
	@Test
	public void picksAUnit() throws Exception {
		Activity unit = Robolectric.setupActivity(UnitActivity.class);
		ListView list = ((UnitActivity) unit).getListView();
		waitFor(() -> list.getCount() == 3);
		// Clicks the second of the three units, which must return unitId 2 and set
		// Variable.unitName straight away.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(unit).getResultCode());
		assertEquals(2, shadowOf(unit).getResultIntent().getIntExtra("unitId", 0));
		assertEquals("示范市第一中学", Variable.unitName);
	}

	/** 部门树: 展开时取子部门, 收起时移除, 选中末级部门返回 */
	@Test
	public void picksADepartmentFromTheLazyTree() throws Exception {
		// Unit id 1 selects which unit's departments the tree loads; it starts with three rows.
		Variable.unitId = 1;
		DepartmentActivity activity = Robolectric.setupActivity(DepartmentActivity.class);
		TreeView tree = (TreeView) activity.findViewById(R.id.department_tree);
		waitFor(() -> tree.getAdapter() != null && tree.getCount() == 3);
		// Expanding row 0 adds its one child, raising the count from 3 to 4 and placing the child
		// at position 1; clicking row 0 again at the end collapses it back to 3.
		click(tree, 0);
		waitFor(() -> tree.getCount() == 4);
		click(tree, 1);
		activity.findViewById(R.id.department_tree_summit).performClick();
		assertEquals(13, shadowOf(activity).getResultIntent().getIntExtra("departmentId", 0));
		assertEquals("文秘组", Variable.departmentName);
		click(tree, 0);
		assertEquals(3, tree.getCount());
	}

	/**
	 * Passes a freshly rendered row view with the click, unlike the other list clicks here that
	 * pass null.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** 多选: 分页取到记录总数为止, 点选切换, 结果在 Variable.userList */
	@Test
	public void picksSeveralUsersPageByPage() throws Exception {
		// With a page size of 2, the three users arrive in two pages: 2 rows first, 3 after
		// scrolling to the end, and a further scroll leaves 3 once the total is reached.
		Global.pageSize = 2;
		UserSelectActivity activity = Robolectric.setupActivity(UserSelectActivity.class);
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 2);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 3);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 3);
		assertEquals("王芳", text(list, 2, R.id.user_select_item_name));
		// Clicks toggle: rows 0, 1 and 2 are selected, then row 1 is clicked again and deselected,
		// leaving 张伟 and 王芳.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.user_select_summit).performClick();
		assertEquals("张伟,王芳", Utils.listToNameString(Variable.userList));
	}

	/** 单选(经 UserListener 打开): 只留最后点的一人, 行号记入 Variable.index */
	@Test
	public void picksOneUserThroughTheListener() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The listener starts the picker; the test adds index 4 to that intent, and the value must
		// come back in Variable.index after submitting, while select-all stays hidden.
		new UserListener(host, 1, true, 1).onClick(null);
		Intent intent = shadowOf(host).getNextStartedActivity().putExtra("index", 4);
		UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, intent).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.user_select_all_new).getVisibility());
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 3);
		// In single mode the second click replaces the first, so only row 2's user remains,
		// identified here by telephone.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		activity.findViewById(R.id.user_select_summit).performClick();
		assertEquals(1, Variable.userList.size());
		assertEquals("13800000003", Variable.userList.get(0).getTelephone());
		assertEquals(4, Variable.index);
	}

	/** 全选先取完其余各页; 搜不到人时列表为空并提示 */
	@Test
	public void selectsAllAcrossPagesAndHandlesAnEmptySearch() throws Exception {
		Global.pageSize = 2;
		UserSelectActivity activity = Robolectric.setupActivity(UserSelectActivity.class);
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 2);
		// Select-all first loads the remaining page, raising the count from 2 to 3, and then lists
		// all three names in the name field.
		activity.findViewById(R.id.user_checkbox_new).performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("张伟,李娜,王芳", ((EditText) activity.findViewById(R.id.user_select_name_edit)).getText().toString());

		((EditText) activity.findViewById(R.id.user_select_search_bar_edit2)).setText("无此人");
		// A name with no match must empty the list and show the 没有数据... toast.
		activity.findViewById(R.id.user_select_search).performClick();
		waitFor(() -> "没有数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
	}

	/** 工作流单选: 先点末行, 再搜到只剩一行并点它, 姓名框显示所点的人 */
	@Test
	public void singlePickAfterASearchThatShortensTheList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysDataList.class)
				.putExtra("displayType", 610).putExtra("flag", SysDataList.FLAG_SINGLE);
		Activity activity = Robolectric.buildActivity(SysDataList.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 3);
		// Row 2 is clicked before the search shortens the list to one row, so the later click on
		// row 0 must be resolved against the new list and show 张伟.
		list.performItemClick(null, 2, 2);
		((EditText) activity.findViewById(R.id.user_select_search_bar_edit2)).setText("张伟");
		activity.findViewById(R.id.user_select_search).performClick();
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("张伟", ((EditText) activity.findViewById(R.id.user_select_name_edit)).getText().toString());
	}

	/** 选部门: dep=2 放入抄送部门; 工作流表单项改为广播 */
	@Test
	public void picksDepartments() throws Exception {
		// With dep 2, clicking rows 0 and 2 fills Variable.copyDepartmentList with 办公室 and 人事科,
		// and the second entry's depId is "11".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitDepActivity.class).putExtra("dep", 2);
		UnitDepActivity activity = Robolectric.buildActivity(UnitDepActivity.class, intent).setup().get();
		ListView list = activity.getListView();
		waitFor(() -> list.getCount() == 4);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		activity.findViewById(R.id.unit_dep_summit).performClick();
		assertEquals("办公室,人事科", Utils.listToDepartment(Variable.copyDepartmentList));
		assertEquals("11", Variable.copyDepartmentList.get(1).get("depId"));

		// Reusing the intent with flag 1, workFlow, number 7 and displayType 620 makes the screen
		// answer by broadcast. Rows 0 and 1 are clicked. The last broadcast's action is
		// "Receiver--7", and it carries 文秘组 with id 13 and the displayType.
		intent.putExtra("flag", 1).putExtra("workFlow", "workFlow").putExtra("number", 7).putExtra("displayType", 620);
		activity = Robolectric.buildActivity(UnitDepActivity.class, intent).setup().get();
		ListView list2 = activity.getListView();
		waitFor(() -> list2.getCount() == 4);
		list2.performItemClick(null, 0, 0);
		list2.performItemClick(null, 1, 1);
		activity.findViewById(R.id.unit_dep_summit).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent result = sent.get(sent.size() - 1);
		assertEquals("Receiver--7", result.getAction());
		assertEquals("13", result.getStringExtra("objectId"));
		assertEquals("文秘组", result.getStringExtra("objectName"));
		assertEquals(620, result.getIntExtra("displayType", 0));
	}

	/** 工作流选择界面在部门树选过部门后打开(搜索栏此前从未建立) */
	@Test
	public void workflowPickerOpensAfterTheDepartmentTree() throws Exception {
		// Only Variable.departmentName is set, as the tree would set it; both SysDataList with
		// displayType 650 and UserSysDataList with 434 must show it on creation.
		Variable.departmentName = "人事科";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysDataList.class).putExtra("displayType", 650);
		Activity activity = Robolectric.buildActivity(SysDataList.class, intent).setup().get();
		assertEquals("人事科", ((TextView) activity.findViewById(R.id.user_select_department)).getText().toString());
		// Reuses the same intent, retargeted with setClass and given a new displayType.
		activity = Robolectric.buildActivity(UserSysDataList.class, intent.setClass(activity, UserSysDataList.class).putExtra("displayType", 434)).setup().get();
		assertEquals("人事科", ((TextView) activity.findViewById(R.id.user_select_department)).getText().toString());
	}
}
