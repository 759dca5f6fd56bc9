/*
 * Lists the documents the user has handled, page by page, and opens a tapped one in
 * DocumentDetailTab. onCreate sets up the window, top bar and themed background, then initView
 * binds a SimpleAdapter over the row maps in list, and initData starts loading. Each page comes
 * from load(), which subclasses override to query a different list. The thread from getThread
 * joins the pages already in pageData with the new one, builds every row off the UI thread, and
 * hands both to showRows so the rows and pageData change together.
 */
package com.selritia.oa.client.activity.document;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公文查询: 经手的公文, 分页; 点击只读查看
 */
public class DocumentSearchActivity extends BaseActivity {

	/**
	 * Protected so that DocumentSuperviseActivity can use the same service in its own load().
	 */
	protected DocumentService documentService = new DocumentService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_list);
		new TopBar(this).bindData();
		// When no theme is loaded, Global.themeResources is null and the app's own resources are
		// used; the "bg" drawable is then looked up by name under Global.pkgName.
		Resources themeResources = Global.themeResources == null ? getResources() : Global.themeResources;
		findViewById(R.id.document_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, Global.pkgName)));
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		// The map keys pair with the view ids in order, so "priority" is shown in the
		// document-number view and "time" in the send-time view.
		adapter = new SimpleAdapter(this, list, R.layout.document_pending_item,
				new String[] { "name", "priority", "state", "time" }, new int[] { R.id.document_pending_item_title,
						R.id.document_pending_document_num, R.id.document_pending_transaction_state,
						R.id.document_pending_send_time });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity, DocumentDetailTab.class);
		// The position indexes pageData directly, which only works because getThread builds the
		// rows in the same order as pageData's list.
		intent.putExtra("document", (Document) pageData.getList().get(position));
		intent.putExtra("search", "search");
		startActivity(intent);
	}

	/** 取一页数据 */
	protected PageData load(int pageSize, int pageNum) {
		// Returns page pageNum of size pageSize from the handled-documents query.
		return documentService.getSearchList(pageSize, pageNum);
	}

	@Override
	protected Thread getThread() {
		return new Thread() {
			@Override
			public void run() {
				// 已加载的数据加上新的一页, 在本线程生成各行, 再到UI线程换入列表
				final PageData fetched = new PageData();
				// The earlier pages go in first and the new page after them, so the rows are
				// rebuilt from the whole list each time; with a page size of 10, loading page 3
				// yields 30 rows.
				fetched.addPageData(pageData);
				fetched.addPageData(load(Global.pageSize, pageNum));
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (Object o : fetched.getList()) {
					Document d = (Document) o;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", d.getDocumentName());
					map.put("priority", d.getPriorityStr());
					map.put("state", d.getState());
					map.put("time", d.getApplyTime());
					rows.add(map);
				}
				// The merged data and its rows are handed over together, so the list never shows
				// rows that do not match pageData.
				showRows(fetched, rows);
				// The progress dialog is dismissed from this worker thread once the rows are
				// handed over.
				Utils.dismissProgressDialog();
			}
		};
	}
}
