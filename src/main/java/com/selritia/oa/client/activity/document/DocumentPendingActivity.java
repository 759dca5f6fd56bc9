/*
 * Shows pending documents from DocumentService and opens DocumentDetailTab for the tapped one.
 * Each onResume shows a progress dialog and starts UpdateThread, which fetches one page off the UI
 * thread and posts the result as message 0. The handler then replaces the contents of documents
 * and notifies ListAdapter, whose rows and click positions both index that list. documents changes
 * only inside the handler, while pageData is overwritten by the worker.
 */
package com.selritia.oa.client.activity.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办公文.
 *
 */
public class DocumentPendingActivity extends Activity {

	/** 上下文对象. */
	private Context mContext = this;
	
	/** 客户端适配器 */
	private ListAdapter adapter;
	
	/** 待办公文数据集合. */
	private List<Document> documents = new ArrayList<Document>();
	
	/**
	 * Last page returned by the service; reassigned on each UpdateThread run and null when the
	 * fetch returned null.
	 */
	private PageData pageData = new PageData();
	
	/** 公文服务对象. */
	private DocumentService documentService = new DocumentService(this);
    
	/** 页面请求数量. */
	protected int pageNum = 1;
	
	private Resources themeResources = null;
	private String pkgName = "";
	
	/**
	 * Created during construction, so it is bound to the UI thread's looper; list changes and
	 * notifyDataSetChanged therefore run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				documents.clear();//清除文档数组
				// Clearing and refilling keeps the same list object the adapter reads, so a
				// refresh replaces rather than appends. Example: 12 rows shown and 7 fetched gives
				// 7 rows.
				documents.addAll((List<Document>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * 列表项点击事件监听器.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			//根据位置可确定点击的是哪一个
			Document document = documents.get(position);
			// The tapped Document is sent under "document", the key DocumentDetailTab reads.
			intent.putExtra("document", document);      
			intent.setClass(DocumentPendingActivity.this,
					DocumentDetailTab.class); 
			startActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_list);
		initAppContext();
		initView();
	}
	
	@Override
	protected void onResume() {
		// Loading on every resume refreshes the list when returning from a detail screen; the
		// adapter the handler notifies was already created by initView in onCreate.
		initData();
		super.onResume();
	}

	private void initAppContext(){
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if(Global.districtName.equals("四川"))   topbar.noticeBindData();
		else    topbar.bindData();
		initTheme();
	}
	
	private void initTheme(){
		if(themeResources == null)themeResources = getResources(); 
		findViewById(R.id.document_list).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}
	protected void initView() {
		ListView documentList = (ListView) findViewById(android.R.id.list);
		adapter = new ListAdapter();
		documentList.setAdapter(adapter);
		documentList.setOnItemClickListener(itemClick);
		
	}
	
	
	protected void initData() {
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		new UpdateThread().start();     //获取数据来源
	}
	
	class ListAdapter extends BaseAdapter {

		public int getCount() {
			return documents.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the Document; the click listener reads documents
			// directly instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.document_pending_item, null);
			
			 TextView documentName = (TextView) view
	     			.findViewById(R.id.document_pending_item_title);
			 TextView documentNum  = (TextView) view
			        .findViewById(R.id.document_pending_document_num);	
			 TextView documentState = (TextView) view
		        	.findViewById(R.id.document_pending_transaction_state);
			 TextView sendTime = (TextView) view
		        	.findViewById(R.id.document_pending_send_time);
		      Document document = documents.get(position);
		      String priority = document.getPriorityStr();//流程等级
		      documentName.setText(document.getDocumentName());
		      // getPriorityStr must not be null here. Any priority other than "一般" turns the text
		      // red, and documentNum shows the priority string rather than a document number.
		      if(!priority.equals("一般")){
		      documentNum.setTextColor(0xFFFF0000);   //红色
		      }
		      documentNum.setText(document.getPriorityStr());  //流程等级
		      documentState.setText(document.getState());  //公文状态
		      sendTime.setText(document.getApplyTime());  //创建时间，申请时间

			return view;
		}

	}

	// 新开一个线程获取数据
	class UpdateThread extends Thread {
		public void run() {	
			// Built here and handed to the UI thread in message 0; if the fetch returns null an
			// empty list is sent.
			List<Document> fetched = new ArrayList<Document>();
			// Arguments are 40 and pageNum, which stays 1 in this class, so only the first page is
			// requested.
			pageData = documentService.getPendingList(40, pageNum);
			if (null != pageData) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					fetched.add((Document)pageData.getList().get(i));
					System.out.println("-------"+((Document)pageData.getList().get(i)).getDocumentName());
				}
			}
			// Sent even when the fetch returned null, in which case the empty list clears the
			// displayed rows.
			handler.obtainMessage(0, fetched).sendToTarget();
			Utils.dismissProgressDialog();
		}
	}
}
