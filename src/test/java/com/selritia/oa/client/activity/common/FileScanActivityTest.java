/*
 * Robolectric tests for the two file pickers. Each test creates an empty docs/report.doc under
 * external storage and drives the list by clicking rows matched on their "name" map entry. It then
 * checks that the picked file is stored in Variable's static fields and that the activity is
 * finishing.
 */
package com.selritia.oa.client.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * 附件和正文选择：浏览到子目录，点中文件后结果交给Variable并关闭界面.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScanActivityTest {

	private File doc;

	/**
	 * Ignores the results of mkdirs and createNewFile, so an existing folder or file is reused;
	 * keeps the file in doc for the later equality checks.
	 */
	private File storage() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		doc = new File(dir, "report.doc");
		doc.createNewFile();
		return dir;
	}

	/**
	 * Clicks the first row whose "name" matches, passing the position as the id too; a missing row
	 * throws so a renamed entry fails loudly.
	 */
	private static void tap(ListActivity activity, String name) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void pickedFilesAreAppendedToTheAttachments() throws Exception {
		storage();
		FileScanActivity.initFileScan();
		// Two picks in fresh activities: the count is expected to be 1 then 2, the second pick
		// lands at fileArray[1], and Variable.file holds the latest one.
		for (int n = 1; n <= 2; n++) {
			FileScanActivity activity = Robolectric.setupActivity(FileScanActivity.class);
			tap(activity, "docs");
			tap(activity, "report.doc");
			assertTrue(activity.isFinishing());
			assertEquals(n, Variable.fileNum);
		}
		assertEquals(doc, Variable.fileArray[1]);
		assertEquals(doc, Variable.file);
	}

	@Test
	public void pickedBodyReplacesTheDocumentContent() throws Exception {
		storage();
		FileScanActivity2.initFileScan();
		FileScanActivity2 activity = Robolectric.setupActivity(FileScanActivity2.class);
		tap(activity, "docs");
		// Going down, up through the parent-directory row, and down again checks that "docs" is
		// listed again after returning.
		tap(activity, "返回上一级目录");
		tap(activity, "docs");
		tap(activity, "report.doc");
		assertTrue(activity.isFinishing());
		assertEquals("report.doc", Variable.contentName);
		assertEquals(doc, Variable.contentFile);
		// A second initFileScan is expected to clear the picked body name back to "".
		FileScanActivity2.initFileScan();
		assertEquals("", Variable.contentName);
	}
}
