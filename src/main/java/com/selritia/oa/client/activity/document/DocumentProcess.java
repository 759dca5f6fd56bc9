/*
 * Lists the processing steps of one document, one row per OptionNode showing node name, transact
 * time and transactor. The id comes from the "docId" extra; UpdateThread fetches the steps through
 * DocumentService, replaces nodes and sends message 0 to the inherited handler. ListAdapter reads
 * nodes on every call, so it shows whatever list nodes currently refers to.
 */
package com.selritia.oa.client.activity.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.document.OptionNode;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class DocumentProcess extends BaseActivity {

	private long docId;
	private DocumentService documentService = new DocumentService(this);
	private PageData pageData = new PageData();
	private Context mContext = this;
	/**
	 * Replaced as a whole by the worker rather than modified; starts empty so the adapter reports
	 * zero rows before data arrives.
	 */
	private List<OptionNode> nodes = new ArrayList<OptionNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.process_list);
		activity = this;
		// -1 marks a missing extra, and UpdateThread then skips the fetch.
		docId = getIntent().getLongExtra("docId", -1L);
		initData();
		initView();
	}

	/*
	 * (non-Javadoc)
	 * @see com.selritia.oa.client.activity.common.BaseActivity#initView()
	 */
	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selritia.oa.client.activity.common.BaseActivity#getThread()
	 */
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nodes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the OptionNode.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.document_transact_process_item, null);
			TextView nodeName = (TextView) view
					.findViewById(R.id.document_transact_process_item_name);
			TextView transactorTime = (TextView) view
					.findViewById(R.id.document_transact_process_item_time);
			TextView transactorName = (TextView) view
					.findViewById(R.id.document_transact_process_item_user);
			OptionNode option = nodes.get(position);
			nodeName.setText(option.getNodeName());
			transactorTime.setText(option.getTransactTime());
			transactorName.setText(option.getTransactor());
			return view;
		}

	}

	class UpdateThread extends Thread {
		public void run() {
			// Without an id, or when the service returns null, nodes keeps its previous list, yet
			// message 0 is still sent and the progress dialog dismissed.
			if (docId != -1) {
				pageData = documentService.getProcressList(docId);
				if (pageData != null) {
					nodes = pageData.getList();
				}
			}
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
