/*
 * Exercises the outgoing-document screens against the stub server. write fills the draft screen
 * and presses send; its flags choose the typed number, whether the single candidate transactor is
 * ticked and whether duplicate numbers are allowed. Callers then wait either for the screen to
 * finish or for an error toast. Tests switch accounts with Flow.as to check the next transactor's
 * pending list, detail screen and process list, and they read list and module state through
 * DocumentService.
 */
package com.selritia.oa.client.activity.document;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static com.selritia.oa.client.OaTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.dispatch.Flow;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.service.document.DocumentService;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/**
 * 发文: 张伟拟稿(局发文, 流程 拟稿 -> 核稿(刘洋、李娜, 单选) -> 签发(张伟)), 刘洋核稿后送回张伟签发.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	/**
	 * This is the number the module fills in for the first draft, since later tests look for it in
	 * the detail text. It is built from the current year so it matches the number the module
	 * generates.
	 */
	private static final String FIRST_NUM = "示教发〔" + Calendar.getInstance().get(Calendar.YEAR) + "〕15号";

	private OaServer server;
	private DocumentService service;

	@Before
	public void setUp() throws Exception {
		server = Flow.start("zhangwei");
		service = new DocumentService(null);
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	/** 拟稿(局发文): 文号由模块填好, 可改; pickLiu 为 false 时不选办理人 */
	private DocumentWriteActivity write(String docNum, boolean pickLiu, boolean allowSameNum) throws Exception {
		// Only the type id is set on this Document; it picks the document type the draft screen
		// writes.
		Document type = new Document();
		type.setTypeId(1);
		ActivityController<DocumentWriteActivity> c = Robolectric.buildActivity(DocumentWriteActivity.class,
				new Intent().putExtra("document", type)).setup();
		DocumentWriteActivity a = c.get();
		TableLayout single = a.findViewById(R.id.document_write_transactor_layy_single);
		EditText num = a.findViewById(R.id.document_write_edit4);
		// The candidate row and the pre-filled number both load asynchronously; waiting for both
		// means the optional number override and the candidate click act on loaded views.
		waitFor(() -> single.getChildCount() == 1 && num.getText().length() > 0);
		CheckBox liu = (CheckBox) ((TableRow) single.getChildAt(0)).getChildAt(0);
		assertEquals("刘洋", liu.getText().toString());
		if (pickLiu)
			liu.performClick();
		if (docNum != null)
			num.setText(docNum);
		((CheckBox) a.findViewById(R.id.doc_num_checkbox)).setChecked(allowSameNum);
		((EditText) a.findViewById(R.id.document_write_edit1)).setText("办公室");
		((EditText) a.findViewById(R.id.document_write_edit5)).setText("关于秋季开学的通知");
		// 选正文(FileScanActivity2)后回到本界面
		a.findViewById(R.id.document_write_doc_select).performClick();
		// Writing Variable.contentFile and contentName and then cycling the lifecycle makes the
		// screen come back as if the file picker had returned a chosen body file.
		File doc = File.createTempFile("draft", ".doc");
		Variable.contentFile = doc;
		Variable.contentName = doc.getName();
		c.pause().stop().restart().start().resume();
		// button3 is the send button; callers wait on its result, either the screen finishing or a
		// toast.
		a.findViewById(R.id.document_write_button3).performClick();
		return a;
	}

	private Document pending() {
		// Returns the first pending document on the first page of 10. It assumes at least one is
		// pending and fails the test if the list is empty.
		return (Document) service.getPendingList(10, 1).getList().get(0);
	}

	@Test
	public void moduleOpensThePendingTabWhenThereArePending() throws Exception {
		DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class, new Intent().putExtra("num", 1)).setup().get();
		// With a non-zero "num" the host opens tab index 1, the pending tab.
		assertEquals(1, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void applyListHoldsTheTypesTheUserMayWrite() throws Exception {
		DocumentApplyActivity a = Robolectric.setupActivity(DocumentApplyActivity.class);
		// The default account may write two document types; clicking position 1 starts the write
		// screen with that type's Document as the "document" extra.
		waitFor(() -> a.getListAdapter().getCount() == 2);
		a.getListView().performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentWriteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("便函", ((Document) next.getSerializableExtra("document")).getTypeName());
		Flow.as("wangfang");
		// Another account may write only one type, so the apply list depends on the logged-in
		// user.
		assertEquals(1, service.getApplyList().getList().size());
	}

	@Test
	public void writtenDocumentIsPendingForTheChosenTransactor() throws Exception {
		DocumentWriteActivity a = write(null, true, false);
		waitFor(a::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		Flow.as("liuyang");
		DocumentPendingActivity p = Robolectric.setupActivity(DocumentPendingActivity.class);
		ListView list = p.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("关于秋季开学的通知", text(list.getAdapter().getView(0, null, list), R.id.document_pending_item_title));
		// The record count and the visible row both show one pending document for the chosen
		// transactor.
		assertEquals(1, service.getPendingList(10, 1).getRecordCount());
		// 文号模块的当前号前进
		assertEquals(16, ((com.selritia.oa.client.datamodel.document.Module) service.getModuleListNew(63).getList().get(0)).getCurrentNum());
	}

	@Test
	public void takenNumberIsRefusedUnlessDuplicatesAreAllowed() throws Exception {
		// The first draft takes FIRST_NUM. Typing the same number again with duplicates disallowed
		// gives the "already exists" toast and leaves the screen open, and the third attempt goes
		// through only because allowSameNum is true.
		waitFor(write(null, true, false)::isFinishing);
		DocumentWriteActivity a = write(FIRST_NUM, true, false);
		waitFor(() -> ShadowToast.showedToast("文件号已存在"));
		assertFalse(a.isFinishing());
		waitFor(write(FIRST_NUM, true, true)::isFinishing);
	}

	@Test
	public void writingWithoutTransactorIsNotSent() throws Exception {
		DocumentWriteActivity a = write(null, false, false);
		waitFor(() -> "请选择办理人".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// 张伟有直接发送权限: 直接发送栏显示, 勾选后收起办理人一栏
		assertEquals(View.VISIBLE, a.findViewById(R.id.document_send_straight_lay).getVisibility());
		a.findViewById(R.id.document_write_checkbox2).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.doc_ly2).getVisibility());
		Flow.as("liuyang");
		// The refused draft never reached anyone, so the candidate's pending count is 0.
		assertEquals(0, service.getPendingList(10, 1).getRecordCount());
	}

	@Test
	public void transactingMovesTheDocumentToTheNextNodeAndIntoItsProcess() throws Exception {
		waitFor(write(null, true, false)::isFinishing);
		Flow.as("liuyang");
		DocumentDetailActivity a = Robolectric.buildActivity(DocumentDetailActivity.class,
				new Intent().putExtra("document", pending())).setup().get();
		// The transact area only turns visible after the detail loads for the current transactor.
		waitFor(() -> a.findViewById(R.id.document_detail_transact).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.document_detail_info).contains(FIRST_NUM));
		// The next-node spinner offers the signing node first, since review is followed by signing
		// in this flow.
		assertEquals("签发", ((Spinner) a.findViewById(R.id.document_detail_node)).getItemAtPosition(0));
		LinearLayout members = a.findViewById(R.id.document_detail_members);
		// The members layout for the chosen node is filled asynchronously with one checkbox, the
		// signer.
		waitFor(() -> members.getChildCount() == 1);
		((CheckBox) members.getChildAt(0)).setChecked(true);
		((EditText) a.findViewById(R.id.document_detail_opinion)).setText("已核");
		a.findViewById(R.id.document_detail_send).performClick();
		waitFor(a::isFinishing);

		Flow.as("zhangwei");
		Document d = pending();
		DocumentProcess process = Robolectric.buildActivity(DocumentProcess.class,
				new Intent().putExtra("docId", d.getDocumentId())).setup().get();
		// The process list holds two entries after review, and the second joins the reviewer's
		// name and opinion.
		waitFor(() -> process.getListAdapter().getCount() == 2);
		assertEquals("刘洋：已核", text(process.getListAdapter().getView(1, null, null), R.id.document_transact_process_item_user));
	}

	@Test
	public void searchAndSuperviseOpenDocumentsReadOnly() throws Exception {
		waitFor(write(null, true, false)::isFinishing);
		DocumentSuperviseActivity s = Robolectric.setupActivity(DocumentSuperviseActivity.class);
		// The supervise and search lists each show the single document written above.
		waitFor(() -> s.getListAdapter().getCount() == 1);
		DocumentSearchActivity q = Robolectric.setupActivity(DocumentSearchActivity.class);
		waitFor(() -> q.getListAdapter().getCount() == 1);
		q.getListView().performItemClick(null, 0, 0);
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(DocumentDetailTab.class.getName(), next.getComponent().getClassName());
		// Search starts the tab host; retargeting the same intent at DocumentDetailActivity builds
		// the detail page with the same extras.
		next.setClass(q, DocumentDetailActivity.class);
		Flow.as("liuyang");
		DocumentDetailActivity a = Robolectric.buildActivity(DocumentDetailActivity.class, next).setup().get();
		waitFor(() -> text(a, R.id.document_detail_info).contains(FIRST_NUM));
		// Opened from search, the detail screen keeps its transact area GONE even though the info
		// text is loaded.
		assertEquals(View.GONE, a.findViewById(R.id.document_detail_transact).getVisibility());
	}
}
