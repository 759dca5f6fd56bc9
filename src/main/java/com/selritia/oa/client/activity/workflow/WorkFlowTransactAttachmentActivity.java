/*
 * Parses a JSON list of attachments from the "attachment" extra and lists each attachment's name.
 * A tapped attachment is downloaded into a selritia folder on external storage and then opened.
 * UpdateThread parses the list and posts the rows to the UI thread. DownloadThread checks where
 * the file would land, calls Download.DownFile and sends the result code to WarnHandler, which
 * shows a toast and opens the file for codes 0 and 1. attachmentName is shared: the download
 * thread sets it before sending the code, and openFile reads it on the UI thread.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：公文管理--->工作流管理--->办理流程--->附件列表---->下载文件
 * 
 */
public class WorkFlowTransactAttachmentActivity extends ListActivity{

	/**
	 * Each row keeps "personName" as the shown attachment name and "fileName" as its path on the
	 * server.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Activity activity = this;
	
	private DispatchService service = new DispatchService(activity);
	private PageData pageData = new PageData();
	private UpdateHandler handler = new UpdateHandler();
	private WarnHandler wHandler = new WarnHandler();
	private ProgressDialog progressDialog;
    private int pageNum = Global.pageNum;
    
    private String attachmentName = "";
    
    CallOtherOpeanFile openFile = new CallOtherOpeanFile();
    
    /*传递过来的附件字段*/
	private String attachmentsStr;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow_transact_attachment);
        
        TopBar topbar = new TopBar(this);
        topbar.bindData();
        
        Intent intent = getIntent();
        
        /*附件字段*/
    	attachmentsStr = intent.getStringExtra("attachment");
    	
        initView();
        initData();
    }
    
    private void initView() {  
    	//为ListView设置adapter  
        adapter = new SimpleAdapter(this, list,R.layout.workflow_transact_attachment_item,
                new String[] { "personName" },
                new int[] { R.id.workflow_transact_attachment_item_personname});
        setListAdapter(adapter);
	}
	    
    private void initData(){
    	Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
    	
    	new UpdateThread().start();
    }
    
    class UpdateThread extends Thread{
    	public void run(){
    		initAttachmentData();
			handler.sendEmptyMessage(0);	
    		Utils.dismissProgressDialog();
    	}
    }
    
    class UpdateHandler extends Handler{
    	public void handleMessage(Message msg){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    class WarnHandler extends Handler {
    	public void handleMessage(Message msg) {
    		// Codes are the return values of Download.DownFile, plus -1 when the name resolves
    		// outside the base folder. 0 opens the file; 1 (already exists) shows a toast and
    		// opens the file already there.
    		switch (msg.what) {
			case -1: 
				Toast.makeText(WorkFlowTransactAttachmentActivity.this.activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;				
			case -2: 
				Toast.makeText(WorkFlowTransactAttachmentActivity.this.activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;
			case  0:
				Toast.makeText(WorkFlowTransactAttachmentActivity.this.activity, "正在打开，请稍侯...", Toast.LENGTH_LONG).show();
				openFile();
				break;
			case  1:
				Toast.makeText(WorkFlowTransactAttachmentActivity.this.activity, "文件已存在", Toast.LENGTH_SHORT).show();
				openFile();
				break;
			}			
		}
	};
 
	/**
     * 初始化附件数据
     */
    private void initAttachmentData() {

    	// Gson must find string values under "attachmentName" and "attachmentPath". A JSON number
    	// would be parsed as a Double and fail the String casts below.
    	List<Map<String, Object>> attList = StringToList(attachmentsStr);
    	// Rows are built on the worker thread and only added to list on the UI thread, so the
    	// adapter's data never changes from another thread.
    	final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    	for(int i = 0; i < attList.size(); ++i){
    		
    		Map<String, Object> temp = attList.get(i);
    		
    		Map<String, String> map = new HashMap<String, String>();
    		
    		map.put("personName", (String) temp.get("attachmentName"));
    		map.put("fileName", (String) temp.get("attachmentPath"));
    		rows.add(map);  
    	}
    	
    	// 附件行在界面线程加入列表, 并在同一次处理中通知适配器
    	runOnUiThread(new Runnable() {
    		public void run() {
    			list.addAll(rows);
    			adapter.notifyDataSetChanged();
    		}
    	});
    }

    //重写onListItemClick 按项点击事件，点击下载
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// The shown name doubles as the local file name, and the stored path is appended to
		// Global.fileRoot for the download URL.
		String fileName = list.get(position).get("personName");
		String path = list.get(position).get("fileName");

		Utils.showProgressDialog(activity, "请稍候", "附件下载中...");
	    new DownloadThread(path, fileName).start();
    }

    //开线程下载文件
 	class DownloadThread extends Thread{
 		String path;
 		String name;
 		
 		public DownloadThread(String path, String name){
 			this.path = path;
 			this.name = name;
 		}
 		
 		public void run() {
 			Download download = new Download();
 			
 			File baseDir = new File(Environment.getExternalStorageDirectory(), "selritia");
 			// The display name becomes the local file name. A name like "../x" resolves outside
 			// selritia/ and is rejected with code -1 before any download. String.valueOf turns a
 			// null name into "null".
 			if (!isInsideFolder(baseDir, new File(baseDir, String.valueOf(name)))) {
 				Utils.dismissProgressDialog();
 				wHandler.sendEmptyMessage(-1);
 				return;
 			}
 			
 			//Environment.getExternalStorageDirectory():获取sdcard目录
 			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + name;
 			
 			// The integer result is sent unchanged as the message code, so WarnHandler's cases
 			// must match the values DownFile returns.
 			int result = download.DownFile(Global.fileRoot + path, "selritia/", name);
 			
 			// The dialog closes before the code is sent, so the toast appears without the dialog
 			// on top.
 			Utils.dismissProgressDialog();
 			wHandler.sendEmptyMessage(result);
 		}
 	 }
 	
	/**
	 * 打开文件
	 */
	private void openFile() {
		 openFile.openFile(activity, new File(attachmentName));
	}
	
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			// The trailing separator keeps a sibling such as "selritia2/a" from matching the
			// prefix "selritia". It also rejects the base folder itself, for example when the name
			// is empty.
			String basePath = base.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and links before the prefix test. For example, with
			// base /sdcard/selritia, the name "a.pdf" gives /sdcard/selritia/a.pdf, which starts
			// with "/sdcard/selritia/" and passes. The name "../x" gives /sdcard/x and fails.
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
    /**
     * 将字符类型转换成list类型
     */
    private ArrayList<Map<String, Object>> StringToList (String Str){
    	Gson gson = new Gson();
    	// The anonymous TypeToken subclass keeps the generic element type, so Gson builds maps for
    	// each JSON object rather than failing on an erased List.
    	Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
    
    	// Gson builds an ArrayList for a List type, which the ArrayList return type depends on. A
    	// JSON null or an empty string gives null here.
    	return gson.fromJson(Str, listType);
    }
}
