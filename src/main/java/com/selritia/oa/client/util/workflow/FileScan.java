/*
 * A list screen that browses external storage and lets the user pick a file. initData fills list
 * with maps for the SimpleAdapter. On each tap, onListItemClick clears the list, refills it for
 * the chosen directory or navigation row, then sends an empty message to the handler, which calls
 * notifyDataSetChanged. Parent directories are kept in tree, indexed by current, for the back
 * rows. A picked file goes to onFilePicked, which stores it in App fields, broadcasts its path and
 * finishes; subclasses can override this step.
 */
package com.selritia.oa.client.util.workflow;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileScan extends ListActivity {

	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); //获取数据数组   
	private SimpleAdapter adapter; //适配器    
	/**
	 * The handler refreshes the adapter after onListItemClick rebuilds the shared list.
	 */
	private UpdateHandler handler = new UpdateHandler();

	private File root = Environment.getExternalStorageDirectory(); //获取SD卡的根目录 
	private File level;//存放上一层目录值 
	/**
	 * Room for 20 ancestor directories; current is the index of the next slot to fill.
	 */
	private File[] tree = new File[20];//设置存放上一层目录的数组容量
	private int current = 0;//目录树的层次
	private App app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		//去除窗体的标题 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置当前的布局组件
		setContentView(R.layout.formitem_filescan);
		// The application object must be an App, or this cast throws.
		this.app = (App)getApplicationContext();
		//调用initData列出SD卡根目录中的文件       
		this.initData(this.root);
		//给adapter赋值
		this.adapter = new SimpleAdapter(this,this.list,R.layout.formitem_filescan_item,new String[]{"image","name"},new int[]{R.id.file_scan_item_image,R.id.file_scan_item_text});
		this.setListAdapter(this.adapter); 
	} 
	//定义用于读取SD卡目录文件列表的方法
	private void initData(File root){
		//得到根目录中文件的列表				 
		this.level = root;
		// listFiles returns null for an unreadable or non-directory path, which leaves the list
		// empty.
		File[] files = root.listFiles();
		if(files!=null){
			// Compared by reference against the starting root; only deeper levels get the two
			// navigation rows, which carry no "path" key.
			if (root!=this.root) {
				HashMap<String, String> map = new HashMap<String, String>(); 
				map.put("image", "2130837737");
				map.put("name", "返回根目录");
				this.list.add(map);
				HashMap<String, String> map1 = new HashMap<String, String>(); 
				map1.put("image", "2130837737");
				map1.put("name", "返回上一级目录");
				this.list.add(map1);
			}
			for(int i=0;i<files.length;i++){
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				String fileName = file.getName();
				//不显示文件和文件夹前面单'.'的文件
				if (!fileName.startsWith(".")) { 
					// Entries whose names start with '.' are hidden; all the rest get a "path"
					// that onListItemClick opens.
					map.put("path", file.toString());
					//判断是否为文件夹
					if(file.isDirectory()){
						map.put("image", "2130837739");
					}else{
						//文件  
						this.putImage(map,fileName);  
					} 
					map.put("name", fileName);
					//添加一个HashMap 
					this.list.add(map);
				}  
			} 
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> map = this.list.get(position);
		//清空当前列表
		this.list.clear();  

		// A row at position 0 without a path is "back to root"; tree[0] holds the root because the
		// first descent saves it there.
		if(position==0 && map.get("path")==null ){
			this.current = 0;  
			this.initData(this.tree[this.current]);

		 }else if (position==1 && map.get("path")==null) {
			// Steps back one slot to the directory saved just before the last descent.
			this.current = this.current-1;
			this.initData(this.tree[this.current]);
		}else{
			File file = new File(map.get("path"));
			if (file.isDirectory()) {
				// Saves the directory being left before going down, e.g. from root: tree[0] = root
				// and current becomes 1.
				this.tree[this.current] = this.level;
				this.current = this.current+1;
				this.initData(file);
			}else{
				this.onFilePicked(file);
			}
		}
		// The adapter wraps this same list object, so it only needs a notify once the list is
		// refilled.
		this.handler.sendEmptyMessage(0);
		 
	} 

	/**
	 * 选中文件：记入App并广播其路径（FileScanActivity等子类改为记入Variable）
	 */
	protected void onFilePicked(File file){
				// fileArray has 10 slots once initFileScan has run, and fileNum is the next free
				// one.
				this.app.fileArray[this.app.fileNum++] = file;
				this.app.file = file;
				this.app.fileName = file.getName();	
				//返回所需信息
				Intent intent = new Intent("Receiver--"+this.getIntent().getIntExtra("number", 999));
				intent.putExtra("filePath", file.getAbsolutePath());
				// 表单的附件项以显示类型(extra "id")认领回传的路径
				intent.putExtra("displayType", this.getIntent().getIntExtra("id", 0));
				sendBroadcast(intent);
			    this.finish();
	}
	
	//定义用于显示图片的方法
	private void putImage(HashMap<String, String> map,String fileName){  
		//首先得到文件的后缀
		int index = fileName.indexOf("."); 
		// A name without a dot gets the default icon; index stays -1, the loop below finds nothing
		// and type stays empty.
		if(index<0){
			map.put("image", "2130837742"); 
		}
		// Moves index to the last dot, so "a.tar.rar" gives ".rar".
		while(true){  
			int i = fileName.indexOf(".", index+1); 
			if(i>0){
				index = i;
			}else{
				break;
			}
		}
		Log.i("filescan", "fileName:"+fileName);
		Log.i("filescan", "index:"+index);
		String type = "";
		if(index>-1){
			type = fileName.substring(index);  
		}
		
		// Extensions are matched case-insensitively; anything unlisted falls to the default icon.
		if (type.equalsIgnoreCase(".png") ||
			type.equalsIgnoreCase(".gif") ||  
			type.equalsIgnoreCase(".jpg")) {
			
			map.put("image", "2130837741");  
		}else if (type.equalsIgnoreCase(".rar")) {
			map.put("image", "2130837743"); 
		}else if (type.equalsIgnoreCase(".doc") ||
				type.equalsIgnoreCase(".docx")) {
			map.put("image", "2130837738"); 
		}else if (type.equalsIgnoreCase(".txt")) {
			map.put("image", "2130837744"); 
		}else if (type.equalsIgnoreCase(".html")) {
			map.put("image", "2130837740"); 
		}else if (type.equalsIgnoreCase(".apk")) {
			map.put("image", "2130837736"); 
		}else {
			map.put("image", "2130837742"); 
		}
	}
	
	/**
	 * Resets the picked-file state before a new selection session, giving fileArray 10 slots.
	 */
	public static void initFileScan(App app){
		app.fileNum = 0;
		app.fileArray = new File[10];
		app.file = null;
	}
	
	class UpdateHandler extends Handler{ 
		@Override 
		public void handleMessage(Message msg) { 
			adapter.notifyDataSetChanged(); 
		} 
	} 
}
