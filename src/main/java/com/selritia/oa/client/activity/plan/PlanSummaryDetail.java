/*
 * Shows one plan or summary record, chosen by the "id" extra of the launching intent. getData
 * fetches the record on a worker thread, and mHandler then fills the views on the UI thread
 * through setView. The content is shown in one of two ways: as a tappable link that downloads and
 * opens an office document, or as HTML in a WebView. Attachments are listed and each one is
 * downloaded when tapped. The button toggles the record's active state and posts code 10, which
 * reloads the record. onCreate must read the id and bind the views before getData runs.
 */
package com.selritia.oa.client.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.plan.Attachment;
import com.selritia.oa.client.datamodel.plan.PlanSummary;
import com.selritia.oa.client.service.plan.PlanSummaryService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.ui.MyListView;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSummaryDetail extends Activity{
	private Context mContext;
	/**
	 * Its views are filled by initView, which must run before setView or the handler will hit null
	 * fields.
	 */
	private ViewHolder holder = new ViewHolder();

	private PlanSummaryService service = new PlanSummaryService();
	/**
	 * Written by the worker thread in getData and read on the UI thread by setView and
	 * showButtons. It stays null until a load succeeds.
	 */
	private PlanSummary item = null;
	/**
	 * Stays 0 when the intent carries no "id" extra.
	 */
	private long id = 0;

	/**
	 * Only the DOC code is compared. Any other value, TXT included, is rendered as HTML in the
	 * WebView.
	 */
	private final int CONTENT_TYPE_TXT = 0;
	private final int CONTENT_TYPE_HTML = 1;
	private final int CONTENT_TYPE_DOC = 2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the id must be loaded and the holder bound before getData starts the
		// background fetch.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_summary_page_detail);
		ActivityOperate.getAppManager().addActivity(this);
		mContext = this;
		loadDataExtra();
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		getData();		
	}

	/**
	 * 获取传递过来的参数
	 */
	private void loadDataExtra() {
		Intent intent = getIntent();
		id = intent.getLongExtra("id", 0);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The worker always dismisses this dialog. When getDetail returns null no message is sent
		// and the views stay empty.
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				item = service.getDetail(id, 2047);
				if(item!=null){
					Utils.showLog("AAA", "item.getTitle():--"+item.getTitle());
					Utils.showLog("AAA", "item.getContent():--"+item.getContent());
					// Code 0 hands rendering to the UI thread, because views may only be touched
					// there.
					mHandler.sendEmptyMessage(0);
				}
				Utils.dismissProgressDialog();
			}
		};
		thread.start();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		holder.txt_title = (TextView) findViewById(R.id.plan_summary_content_title);
		holder.txt_department = (TextView) findViewById(R.id.txt_plan_summary_page_department);
		holder.txt_creater = (TextView) findViewById(R.id.txt_plan_summary_page_create_user);
		holder.txt_activity_state=(TextView) findViewById(R.id.txt_plan_summary_page_activity);
		holder.txt_category = (TextView) findViewById(R.id.txt_plan_summary_page_categroy);
		holder.txt_share_state = (TextView) findViewById(R.id.txt_plan_summary_page_share_state);
		holder.txt_type = (TextView) findViewById(R.id.txt_plan_summary_page_type);
		holder.list_attachment=(MyListView)findViewById(android.R.id.list);
		holder.layout_content = (LinearLayout) findViewById(R.id.layout_plan_summary_content);
		holder.btn_active = (Button) findViewById(R.id.plan_summary_page_btn_active);
		holder.btn_active.setOnClickListener(onClickListener);
		holder.list_attachment.setHaveScrollbar(false);
	}
	
	/**
	 * ui线程
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (item != null) {
					setView();
				}
				break;
				case 1:
					Toast.makeText(mContext, "正在打开，请稍侯...",Toast.LENGTH_LONG).show();
					openFile();
					break;
				// After reloading, control falls into default, which only breaks.
				case 10://修改页面重新获取数据
					getData();
				default:
					break;
			}// switch()
		}// handleMessage
	};// mHandler

	/**
	 * Shared by the attachment path in openFile and the document path in downloadFile.
	 */
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private void openFile() {
		Utils.showLog("AAA", "打开文件");
		// attachmentName was set by DownLoadThread before it posted code 1.
		openFile.openFile(mContext, new File(
				attachmentName));
	}
	
	private void setView() {
		holder.txt_title.setText(item.getTitle());
		holder.txt_department.setText(item.getDepartment());
		holder.txt_creater.setText(item.getCreateUserName());
		holder.txt_activity_state.setText(item.getActivityState());
		holder.txt_category.setText(item.getCategory());
		holder.txt_share_state.setText(item.getShareState());
		holder.txt_type.setText(getTypeString(item.getType()));
		if(item.getContentType()==CONTENT_TYPE_DOC){
			setContentDoc(item.getContent());
		}else{
			setContentWebView(item.getContent());
		}		
		// Cleared first so a reload after code 10 does not append duplicate attachment rows.
		attNames.clear();
		ArrayList<Attachment> attList = (ArrayList<Attachment>) item.getAttachmentList();
		if (attList != null && attList.size() > 0) {// 有附件
			Utils.showLog("AAA", "ATTACHMENT:SIZE:" + attList.size());
			for (int i = 0; i < attList.size(); i++) {
				// This local map shadows the item field only inside the loop. Each row keeps the
				// display name under "attName" and the server path under "path".
				Map<String, String> item = new HashMap<String, String>();
				item.put("attName", attList.get(i).getOldPath());
				item.put("path", attList.get(i).getNewPath());
				attNames.add(item);
			}
			// Rows are added in attList order, so a list position maps straight back to attList in
			// the click handler.
			initAttLayout(attList);
		}
		// Runs last because it reads the record's activity state to label the button.
		showButtons();
	}
		
	private String getActivityState(String s){
		String state="";
		Utils.showLog("AAA", "s----------------------tate:"+s);
		if(s.equals("NotEnabled")){
			state="未启用";
		}else if(s.equals("Active")){
			state="正在使用";
		}else if(s.equals("End")){
			state="已结束";
		}
		return state;
	}
	/**
	 * 设置office文档内容
	 * @param content
	 */
	private void setContentDoc(final String content){
		// Content is a document path. The label takes everything from the last dot, so
		// "plans/q3.docx" shows ".docx". A path with no dot makes lastIndexOf return -1, and
		// substring(-1) throws.
		holder.layout_content.removeAllViews();
		TextView tv=new TextView(mContext);
		String type=content.substring(content.lastIndexOf("."));
		tv.setText("详细内容文档"+type);
		tv.setTextColor(getResources().getColor(R.color.bright_blue));
		tv.setTextSize(18f);
		holder.layout_content.addView(tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap downloads the document again and then opens it.
				downloadFile(content);
				
			}
		});
		
	}
	
	private void downloadFile(final String url){
		Utils.showProgressDialog(mContext, "请稍候", "正在下载中...");
		Thread thread=new Thread(){
			@Override
			public void run() {
				// prepare() gives this worker thread its own message queue. The file is opened on
				// the UI thread, where its Toast can show, so nothing is queued here: the looper is
				// quit and loop() returns.
				Looper.prepare();
				// Keeps the text after the last slash, then strips any directory parts. For
				// example, "files/q3.docx" becomes "q3.docx".
				String name = localFileName(url.substring(url.lastIndexOf("/") + 1));
				Download download = new Download();
				// Built from the same folder and name that are passed to DownFile, so it points at
				// the file that DownFile writes.
				String filepath = Environment.getExternalStorageDirectory()
				+ "/examplecorp/" + name;
				// A URL with no usable file name counts as a failed download (-1); DownFile
				// returns 0 on success and 1 when the file is already there, and both open it.
				int DownFlag = name == null ? -1 : download.DownFile(url, "examplecorp/",
						name);
				
				Utils.showLog("AAA", "filepath:" + filepath);
				Utils.showLog("AAA", "RESULT:" + DownFlag);
				if (DownFlag >= 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							openFile.openFile(mContext, new File(
									filepath));
						}
					});
				}else{
					Utils.showToast(PlanSummaryDetail.this, "下载失败");
				}
				Looper.myLooper().quit();
				Utils.dismissProgressDialog();
				Looper.loop();
			}
		};
		thread.start();
	}
	
	/**
	 * 设置文本内容(html格式)
	 * @param content
	 */
	private void setContentWebView(final String content){
		// Removes whatever a previous load placed in the content area.
		holder.layout_content.removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.webview, null);
		holder.contentWebView = (WebView) view.findViewById(R.id.wevView_content);
		holder.contentWebView.setBackgroundColor(0);
		holder.contentWebView.setInitialScale(100);  
		WebSettings webSettings = holder.contentWebView.getSettings(); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		Utils.showLog("wf", "公告内容" + content);
		// Relative links and images in the HTML resolve against Global.WebServerPath, and
		// about:blank is used as the history URL.
		holder.contentWebView.loadDataWithBaseURL(Global.WebServerPath, content, "text/html", "UTF-8", "about:blank");
		holder.layout_content.addView(holder.contentWebView);		
	}
	
	/**
	 * Codes up to 5 index the plan array directly. Any larger code is shifted down by 10 into the
	 * summary array, so code 12 reads summary_time_type[2].
	 */
	private String getTypeString(int typeCode){
		String type="";
		if(typeCode<=5){
			String[] arry=getResources().getStringArray(R.array.plan_time_type);
			type=arry[typeCode];
		}else{
			String[] arry=getResources().getStringArray(R.array.summary_time_type);
			type=arry[typeCode-10];
		}
		return type;
	}
	

	private void initAttLayout(final ArrayList<Attachment> attList) {
		// Only the "attName" value is bound to the row text. The path stays unused in the map.
		SimpleAdapter adapter=new SimpleAdapter(getApplicationContext(), attNames,
				R.layout.attachment_item, new String[] { "attName", },
				new int[] { R.id.att_item_tv_attachment });
		holder.list_attachment.setAdapter(adapter);
		holder.list_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int positon,
					long rowid) {
				// Stored in fields because DownLoadThread reads them instead of taking parameters.
				attPath = attList.get(positon).getNewPath();
				attachName = attList.get(positon).getOldPath();
				Utils.showLog("AAA", "attachName:"+attachName);
				Utils.showLog("AAA", "attPath:"+attPath);
				Utils.showProgressDialog(mContext, "请稍候", "下载附件中");
				new DownLoadThread().start();
			}
		});
	}
		
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	private String attPath = "";
	private String attachName = "";
	private String attachmentName = "";

	/**
	 * File.getName drops directory parts, so "../x.pdf" yields "x.pdf". An empty name, ".", ".."
	 * or null yields null.
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String fileName = new File(name).getName();
		if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
			return null;
		}
		return fileName;
	}

	/**
	 * Downloads the attachment chosen in the click handler. A result of 0 posts code 1, which
	 * opens the file. Any other result is posted as its own code, so 1 also opens the file and -1
	 * is ignored.
	 */
	class DownLoadThread extends Thread {
		@Override
		public void run(){
			String fileName = localFileName(attachName);
			if (fileName == null) {
				// -1 matches no handler case, so an unusable name only closes the dialog.
				mHandler.sendEmptyMessage(-1);
				Utils.dismissProgressDialog();
				return;
			}
			Download download=new Download();
			 // Set before the message is posted, because openFile reads this field on the UI
			 // thread.
			 attachmentName = Environment.getExternalStorageDirectory()
					+ "/examplecorp/" + fileName;
			int RESULT = download.DownFile(attPath,
					"examplecorp/", fileName);
			Utils.showLog("AAA", "RESULT:" + RESULT);
			if(RESULT==0){
				mHandler.sendEmptyMessage(1);//打开文件
			}else{
				mHandler.sendEmptyMessage(RESULT);
			}
			Utils.dismissProgressDialog();
		}
	}
	
	private void showButtons(){
		// The state text is compared as shown. "未启用" (not enabled) makes the button enable the
		// record, and any other state makes it disable it.
		if(item.getActivityState().equals("未启用")){
			holder.btn_active.setText("启用");
			isActive=true;
		}else{
			holder.btn_active.setText("禁用");
			isActive=false;
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_summary_page_btn_active:
				summitData(isActive);
				break;
			}// switch()
		}// onClick()
	};
	
	/**
	 * Set by showButtons after each render and sent by the button to summitData.
	 */
	private boolean isActive=false;
	/**
	 * 设置计划总结的启用状态
	 */
	private void summitData(final boolean isActive) {
		// Sends the new state on a worker thread. A result of -1 means failure. Any other result
		// posts code 10, which reloads the record and relabels the button through showButtons.
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives this thread a looper so Utils.showToast can be called from it. The looper
				// is quit before loop(), so loop() returns at once.
				Looper.prepare();
				Utils.showLog("AAA", "id--:"+id+"======isActive:"+isActive);
				long result = service.setActive(id, isActive);
				Utils.showLog("AAA", "计划add:result:" + result);
				Utils.dismissProgressDialog();
				if (result != -1) {
					Utils.showToast((Activity)mContext, "设置成功");
					mHandler.sendEmptyMessage(10);
				} else {
					Utils.showToast((Activity)mContext, "设置失败");
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * 保存页面中各组件
	 */
	class ViewHolder {
		public LinearLayout layout_content;
		public WebView contentWebView;
		public TextView txt_title;
		public TextView txt_department;
		public TextView txt_category;
		public TextView txt_creater;
		public TextView txt_activity_state;
		public TextView txt_share_state;
		public TextView txt_type;
		public MyListView list_attachment;
		public Button btn_active;
	}
	



}
