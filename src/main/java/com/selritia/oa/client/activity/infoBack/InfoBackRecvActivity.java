/*
 * Shows one received info-back item and lets the user download and open its attachments. onCreate
 * reads the item id from the launching intent and starts InfoBackThread, which fetches the item
 * off the UI thread and reports to InfoBackHandler with message 0 (loaded) or 1 (nothing
 * returned). On 0 the handler fills the text views and the attachment list. Tapping an attachment
 * stores its name and path in fields and starts DownLoadThread, which sends 11 or -1. On 11 the
 * handler opens the file whose local path DownLoadThread left in attachmentName, so that field
 * must be set before the message goes out.
 */
package com.selritia.oa.client.activity.infoBack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.infoBack.InfoBack;
import com.selritia.oa.client.datamodel.infoBack.InfobackAttachment;
import com.selritia.oa.client.service.infoBack.InfoBackService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoBackRecvActivity extends Activity{

	/**
	 * Captured at construction so the field initializers below, the handler and the click listener
	 * all share one context reference.
	 */
	private Activity activity = this;
	
	/**
	 * Created during construction on the main thread, so its messages are handled there; both
	 * worker threads post to it instead of touching views.
	 */
	InfoBackHandler handler = new InfoBackHandler();
	/**
	 * Declared after activity, and field initializers run in declaration order, so the service
	 * receives an already assigned reference.
	 */
	InfoBackService infoBackService = new InfoBackService(activity);
	
	private TextView tv_topic;
	private TextView tv_content;
	private TextView tv_sender;
	private TextView tv_sendDate;
	ListView attLV;
	LinearLayout attLayout;
	/**
	 * Holds one map per attachment with keys name and attPath; it stays null until bindData runs,
	 * which happens before any row can be clicked.
	 */
	List<Map<String,String>> list = null;
	
	long backinfo_id;
	int type;
	InfoBack infoBack;
	
	/**
	 * Full local path of the last downloaded attachment, written by DownLoadThread and read by
	 * openFile on the main thread.
	 */
	private String attachmentName = "";
	/**
	 * Name and server path of the tapped attachment, set on the main thread just before
	 * DownLoadThread starts and read by it.
	 */
	private String attachName = "";
	private String attPath = "";
	CallOtherOpeanFile openFile = new  CallOtherOpeanFile();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback_recv);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initViews();
		initData();
	} 
	
	public void initViews(){
		tv_topic =(TextView)findViewById(R.id.tv_infoback_topic);
		tv_content =(TextView)findViewById(R.id.tv_infoback_content);
		tv_sender =(TextView)findViewById(R.id.tv_infoback_sender);
		tv_sendDate =(TextView)findViewById(R.id.tv_infoback_sendDate);
		attLayout =(LinearLayout)findViewById(R.id.infoback_att_layout);
		attLV = (ListView)findViewById(android.R.id.list);
		Bundle bundle = activity.getIntent().getExtras();
		// Bundle.getLong yields 0 when the key is absent, and getInt below likewise yields 0.
		backinfo_id = bundle.getLong("infoback_id");
		type = bundle.getInt("infoback_type");
	}
	
	public void initData(){
		// The dialog is dismissed by InfoBackThread after it has posted its result.
		Utils.showProgressDialog(activity, "请稍侯", "数据加载中");
		new InfoBackThread().start();
	}
	
	private void bindData(){
		tv_topic.setText(infoBack.getTopic());
		tv_content.setText(infoBack.getContent());
		tv_sender.setText(infoBack.getSenderName());
		tv_sendDate.setText(infoBack.getSendTime());
		
		list = new ArrayList<Map<String,String>>();
		List<InfobackAttachment> atts = infoBack.getAttachments();
		// Attachments keep their order, so a clicked row index maps to the same entry in list.
		for(int i = 0; i<atts.size(); i++){
			Map<String,String> item = new HashMap<String,String>();
			item.put("name",atts.get(i).getAttName());
			item.put("attPath", atts.get(i).getAttPaht());
			list.add(item);
		}
		
		//附件展示
		SimpleAdapter adapter = new SimpleAdapter(activity,
			     list, 
			     R.layout.attachment_item,
			     new String[]{"name"}, 
			     new int[] { R.id.att_item_tv_attachment});
		attLV.setAdapter(adapter);
		
		//读取和下载附件
		attLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position,long id){ 
				// Only the latest tap is kept; a second tap before the first download ends
				// overwrites these fields.
				attachName = list.get(position).get("name");
				attPath = list.get(position).get("attPath");
				Utils.showProgressDialog(activity, "请稍侯", "附件下载中...");
				new DownLoadThread().start(); 
			}});
	}
	
	/**
	 * 打开已下载的附件
	 */
	private void openFile(){
		// attachmentName was set by DownLoadThread before it sent message 11, which is what leads
		// here.
		openFile.openFile(activity, new File(attachmentName));
	}
	
	/**
	 * 下载附件
	 */
	class DownLoadThread extends Thread{
		public void run(){
			Download download = new Download();
			// Only the last segment of the attachment name is used, so "docs/a.doc" is saved as
			// <external storage>/selritia/a.doc.
			String fileName = new File(attachName).getName();
			attachmentName = Environment.getExternalStorageDirectory()+"/selritia/"+fileName;
			int result = download.DownFile(attPath,"selritia/", fileName);
			// DownFile returns 0 on success and 1 when the file is already there, and both open it.
			// Any other value is reported as a failed download.
			if(result >= 0){
				handler.sendEmptyMessage(11);
				Utils.dismissProgressDialog();
			}else{	
				handler.sendEmptyMessage(-1);
				Utils.dismissProgressDialog();
			}
		}
	}
	
	class InfoBackHandler extends Handler{
		public void handleMessage(Message m){
			// Codes 0 and 1 come from InfoBackThread, 11 and -1 from DownLoadThread.
			switch(m.what){
			  case 0: 
				  bindData();
				  break;
			  case 1:
				  Utils.showToast(activity, "数据加载出错，请重试");
				  break;
			  case 11:
				  Utils.showToast(activity, "下载成功，正在打开，请稍候...");
				  openFile();
				  break;
			  case -1:
				  Utils.showToast(activity, "下载失败");
			}
		}
	}

	class InfoBackThread extends Thread{
		public void run(){
			// Gives this worker its own Looper; quit is requested before loop, so loop returns at
			// once and the thread ends after the fetch.
			Looper.prepare();
			// The shared infoBack field is written before message 0 is sent, so bindData reads it
			// already set.
			infoBack = infoBackService.getInfoBack(backinfo_id);
			if(infoBack!=null){
				handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}else{
				handler.sendEmptyMessage(1);
				Utils.dismissProgressDialog();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	}
}
