/*
 * Lists the replies to one info-back item and lets the user post a new reply. The item id arrives
 * as the infoback_id extra, with -1 when absent. UpdateThread fetches the reply list off the UI
 * thread and, on the UI thread, copies it into infobacks, which ListAdapter renders row by row.
 * The send button starts sendThread, which rejects blank text. Otherwise it sends the reply with
 * the isOpen flag kept in step with the checkbox, forwards the service result to ResultHandler,
 * and on result 1 reloads the list and clears the input.
 */
package com.selritia.oa.client.activity.infoBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.ResultHandler;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.infoBack.InfoBack;
import com.selritia.oa.client.service.infoBack.InfoBackService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class InfoBackReplyListActivity extends BaseActivity {

	
	InfoBackService infoBackService = new InfoBackService(this);

	/**
	 * Backing data for ListAdapter; it is only changed on the UI thread inside UpdateThread's
	 * runnable.
	 */
	List<InfoBack> infobacks = new ArrayList<InfoBack>();
	
	/** 发送回复 */
	private ProgressDialog mProgressDialog;
	private ResultHandler mResultHandler;
	/**
	 * Id of the item whose replies are shown; it is used for every reply sent and every reload.
	 */
	private long infobackId;
	
	/**控件**/
	 private TextView nameText; 
	 private TextView timeText; 
	 private TextView contentText;
	 
	 private EditText edit;
	 private CheckBox cb;
	 private Button summit;
	 private Button refresh;
	 private TextView currentUserText;
	 
	 private String content = "";
	 /**
	  * Sent as the flag of each reply; it starts true and follows the checkbox.
	  */
	 private boolean isOpen =true;
	
	 /**消息处理***/
	 private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// This handler is built at field initialization on the main thread, so sendThread
			// posts here to show toasts and touch the EditText: 102 means blank input, 1 means the
			// reply was accepted.
			switch(msg.what){
				case 102:
					Utils.showToast(activity, "请输入内容");
					break;
				case 1:
					edit.setText("");
					break;
			}
		}
		 
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoback_reply_list);
		ActivityOperate.getAppManager().addActivity(this);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		// Set before ResultHandler is built, since that constructor receives it.
		activity = this;
		Intent in = getIntent();
		infobackId = in.getLongExtra("infoback_id", -1);
		mResultHandler = new ResultHandler(activity);
		initData();
		initView();
		init();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}
	
	/**
	 * 初始化控件数据。
	 */
	private void init(){
		
		cb = (CheckBox)findViewById(R.id.info_reply_checkbox);
		edit = (EditText)findViewById(R.id.et_infoback_talk);
		summit = (Button)findViewById(R.id.btn_infoback_send);
		// The checkbox starts from isOpen, so a new reply is flagged true unless the user unchecks
		// it.
		cb.setChecked(isOpen);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isOpen = true;
				}else{
					isOpen = false;
				}
			}
		});
		
		summit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Shown here and dismissed by sendThread on both paths, blank or sent.
				mProgressDialog = ProgressDialog.show(activity, "请稍侯", "正在发送中...");		
				new sendThread().start();
			}
		});
	}
	
	@Override
	protected Thread getThread() {
		// Returns a fresh thread on each call, since a Thread instance can be started only once.
		return new UpdateThread();
	}
	
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infobacks.size();
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the InfoBack; getView looks rows up in
			// infobacks by index.
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each call inflates a new row; the name, time and content fields are reassigned here,
			// so after a pass they refer to the last row built.
			View tempview = null;
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tempview = inflater.inflate(R.layout.infoback_reply_list_item,null);
			nameText = (TextView) tempview.findViewById(R.id.infoback_reply_name);
			timeText = (TextView) tempview.findViewById(R.id.infoback_reply_time);
			contentText = (TextView) tempview.findViewById(R.id.info_back_reply_content);
			InfoBack infoBack = infobacks.get(arg0);
			nameText.setText(infoBack.getSenderName());
			timeText.setText(infoBack.getSendTime());
			contentText.setText(infoBack.getContent());
			return tempview;
		}
	}
	
	class UpdateThread extends Thread{
		public void run(){
			// The network fetch runs on this worker thread; only the list updates move to the UI
			// thread.
			final PageData page = infoBackService.getInfoBackReplyList(infobackId);
			// On the UI thread both lists are emptied first, so each reload rebuilds infobacks
			// from the latest reply list only, and the adapter is told in the same pass.
			runOnUiThread(new Runnable() {
				public void run() {
					infobacks.clear();
					pageData.getList().clear();
					pageData.addPageData(page);
					List ls = pageData.getList();
					for(int i = 0;i<ls.size();i++){
						infobacks.add((InfoBack)ls.get(i));
					}
					// handleMessage is called directly, not sent, so the base handler's case 0
					// runs right here on the UI thread after infobacks is filled.
					handler.handleMessage(handler.obtainMessage(0));
				}
			});
			Utils.dismissProgressDialog();
		}
	}
	
	class sendThread extends Thread{
		public void run(){
			content = edit.getText().toString();
			// Whitespace-only text counts as empty: no request is made and message 102 shows the
			// prompt.
			if(content.trim().equals("")){
				mHandler.sendEmptyMessage(102);
				mProgressDialog.dismiss();
			}else{
			int result = infoBackService.sendReply(infobackId, isOpen, content);
			mProgressDialog.dismiss();
			// The raw service result is forwarded to ResultHandler's handler as the message code.
			mResultHandler.mResultHandler.sendEmptyMessage(result);
				// Only result 1 is treated as success here: the list is reloaded and message 1
				// clears the input on the main thread.
				if(result == 1){
					new UpdateThread().start();
					mHandler.sendEmptyMessage(1);
				}
			}
		}
			
	}
}
