/*
 * Checks the per-row input rules of the combined form: required, length, integer, float, range,
 * URL, email and domain. Before each test the applicant creates a fresh instance of form 102
 * through WorkFlowService and opens it in the writing screen. The tests then type into rows and
 * inspect the EditText text and error, the App data slot, and the latest toast. Invalid input is
 * expected to be cleared, marked with an error and leave "null_error" in the slot, while valid
 * input is stored exactly as typed.
 */
package com.selritia.oa.client.activity.workflow;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 表单所依的检查: 必填、长度、整数、浮点、范围、URL、邮箱、域名(综合申请单各行, 见 stubs/data/workflow.json)
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFlowFormRulesTest {

	private WorkFlowApplyWriteActivity form;

	@Before
	public void openForm() {
		WfTestSupport.login(WorkFlowTest.APPLICANT);
		// A bare Activity serves only as context for the service. Each test gets its own new
		// instance, so no typed values carry over between tests.
		WorkflowItem item = new WorkFlowService(Robolectric.buildActivity(Activity.class).setup().get()).createWorkflow(102, 1, 1, 0, "检查");
		form = WfTestSupport.openForm(item.getWorkflowId(), item.getNodeId());
	}

	@Test
	public void requiredFieldBlocksSubmit() throws Exception {
		// Before anything is typed, the required row 0 already reads as "null_error".
		assertEquals("null_error", WfTestSupport.slot(form, 0));
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "必填项不能为空...".equals(ShadowToast.getTextOfLatestToast()));
		WfTestSupport.fillValidForm(form);
		// Row 0 is cleared after an otherwise valid fill, to show that a single empty required row
		// still blocks the submit.
		WfTestSupport.type(form, 0, "");
		assertEquals("null_error", WfTestSupport.slot(form, 0));
		// The earlier toast is reset so the wait below can only succeed on a new one.
		ShadowToast.reset();
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "必填项不能为空...".equals(ShadowToast.getTextOfLatestToast()));
		// A blocked submit must not move on to the completion screen.
		assertNull(WfTestSupport.started(form, WorkFlowApplyCompleteActivity.class));
	}

	@Test
	public void lengthIsCut() {
		// Fourteen characters are cut to the row's first ten, "abcdefghij", and the field is
		// flagged with an error.
		WfTestSupport.type(form, 1, "abcdefghijklmn");
		assertEquals("abcdefghij", WfTestSupport.text(form, 1).getText().toString());
		assertNotNull(WfTestSupport.text(form, 1).getError());
	}

	@Test
	public void formatAndRangeChecks() {
		// Each case holds a row index, an input to reject and an input to accept. For example, row
		// 4 rejects 150 as out of range and accepts 80.
		String[][] cases = {
				// 行, 不合格, 合格
				{ "1", "9abc", "cg01" },
				{ "2", "3.5", "3" },
				{ "3", "1.2.3", "12.5" },
				{ "4", "150", "80" },
				{ "5", "oa example", "http://oa.example.com/a" },
				{ "6", "oa@", "oa@example.com" },
				{ "7", "oa..com", "oa.example.com" } };
		for (String[] c : cases) {
			int row = Integer.parseInt(c[0]);
			EditText et = WfTestSupport.text(form, row);
			WfTestSupport.type(form, row, c[1]);
			// The rejected input serves as the assertion message, so a failure names the case.
			assertEquals(c[1], "", et.getText().toString());
			assertNotNull(c[1], et.getError());
			assertEquals(c[1], "null_error", WfTestSupport.slot(form, row));
			WfTestSupport.type(form, row, c[2]);
			// After a valid entry, the slot holds exactly the typed text.
			assertEquals(c[2], c[2], WfTestSupport.slot(form, row));
		}
	}
}
