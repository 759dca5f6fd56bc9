/*
 * Shows the pages of info-back items the user has sent and opens a tapped item in
 * InfoBackDetailTab. initView binds a SimpleAdapter to the inherited list, mapping each row's
 * topic, state and sendTime keys onto the item layout. UpdateThread, returned from getThread,
 * fetches the next page, builds those row maps and hands both to showRows. onListItemClick finds
 * the tapped item in pageData by row position.
 */
package com.selritia.oa.client.activity.infoBack;

import android.content.Intent;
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
import com.selritia.oa.client.datamodel.infoBack.InfoBack;
import com.selritia.oa.client.service.infoBack.InfoBackService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoBackSendListActivity extends BaseActivity {
	InfoBackService service = new InfoBackService(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infobacks);
		activity = this;
		TopBar topBar = new TopBar(activity);
		topBar.bindData();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		// Row maps also carry an id key, which this adapter does not display.
		adapter = new SimpleAdapter(this,
			     list, 
			     R.layout.infoback_send_item,
			     new String[]{"topic", "state", "sendTime"}, 
			     new int[] {R.id.tv_infoback_send_topic, R.id.tv_infoback_send_state,R.id.tv_infoback_send_senderTime });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		InfoBack infoback = (InfoBack) pageData.getList().get(position);
		Intent intent = new Intent(this, InfoBackDetailTab.class);
		// Only the item id is passed to the detail screen, under the infoback_id key.
		intent.putExtra("infoback_id", infoback.getInfoBackId());
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		// A new thread on each call, since a Thread instance can start only once.
		return new UpdateThread();
	}

	protected class UpdateThread extends Thread {
		@Override
		public void run() {
			// Fetches page pageNum at Global.pageSize onto a copy of pageData. The rows are then
			// rebuilt from all of it and both are swapped in on the UI thread, so row positions
			// match pageData.
			final PageData fetched = new PageData();
			// Earlier pages are copied first, so if pageData holds 2 items and the new page brings
			// 3, rows ends up with 5 maps in that order.
			fetched.addPageData(pageData);
			fetched.addPageData(service.getSendList(Global.pageSize,pageNum));

			final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < fetched.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				InfoBack infoback = (InfoBack) fetched.getList().get(i);
				// The id is stored as text because the row map holds only strings.
				map.put("id", String.valueOf(infoback.getInfoBackId()));
				map.put("topic", infoback.getTopic());
				map.put("state", infoback.getState());
				map.put("sendTime", infoback.getSendTime());
				rows.add(map);
			}
			showRows(fetched, rows);
			// Dismissed from this worker once showRows has been called.
			Utils.dismissProgressDialog();
		}
	}
}
