/*
 * Lists documents by type name and opens DocumentWriteActivity for the tapped one. Loading is done
 * by UpdateThread, which merges the pageData already held with the service's apply list and passes
 * the merged data plus matching rows to showRows. The list, adapter, pageData, activity and
 * showRows it uses are not declared here and come from BaseActivity.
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
 * @see BaseActivity
 */
public class DocumentApplyActivity extends BaseActivity {

	/** 公文服务对象. */
	private DocumentService documentService = new DocumentService(this);
	
	/**
	 * Theme resources from Global; initTheme falls back to this app's resources when none are set.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_list);
		// activity must be set before onListItemClick can use it as the Intent's source context.
		activity = this;
		initAppContext();
		initView();
		initData();
	}

	private void initAppContext(){
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The top bar is bound with noticeBindData for the district "四川" and with bindData
		// otherwise; initTheme is chained from here so the background is applied during onCreate.
		if(Global.districtName.equals("四川"))   topbar.noticeBindData();
		else    topbar.bindData();
		initTheme();
	}
	
	private void initTheme(){
		if(themeResources == null)themeResources = getResources(); 
		findViewById(R.id.document_list).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see com.selritia.oa.client.activity.common.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		// Rows map the key "name" to the item's name view; UpdateThread must fill each row map
		// under that same key.
		adapter = new SimpleAdapter(this, list,
				R.layout.document_apply_item, new String[]{ "name" }, new int[]{
						R.id.document_apply_item_name});
		setListAdapter(adapter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selritia.oa.client.activity.common.BaseActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		Document document = (Document) pageData.getList().get(position);
		// Passing the Document through putExtra requires Document to be Serializable or
		// Parcelable.
		intent.putExtra("document", document);
		intent.setClass(activity, DocumentWriteActivity.class);
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.scale_rotate, R.anim.my_alpha_action);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selritia.oa.client.activity.common.BaseActivity#getThread()
	 */
	@Override
	protected Thread getThread() {
		// A new Thread is returned on each call because a Java Thread can be started only once.
		return new UpdateThread();
	}

	/**
	 * @see Thread 更新公文发布列表.
	 */
	class UpdateThread extends Thread {
		/**
		 * Runs off the UI thread, so the rows are built here and swapped in on the UI thread,
		 * where the view is refreshed through handler.
		 */
		public void run() {
			// When the apply list is null nothing is passed to showRows and the current rows
			// remain, but the progress dialog is still dismissed.
			if (null != documentService.getApplyList()) {
				final PageData fetched = new PageData();
				// Held pageData is added first, so fetched items follow those already present.
				// Example: 5 held plus 3 fetched gives 8 rows, the new ones at indexes 5 to 7.
				fetched.addPageData(pageData);
				fetched.addPageData(documentService.getApplyList());
				// The rows are rebuilt from all of fetched so that row i always maps to pageData
				// item i.
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < fetched.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name",
							((Document) fetched.getList().get(i)).getTypeName());
					rows.add(map);
				}
				showRows(fetched, rows);
			}
			Utils.dismissProgressDialog();
		}
	}
}
