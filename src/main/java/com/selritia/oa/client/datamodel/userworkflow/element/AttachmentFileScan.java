/*
 * Lets the user pick files or an image for one attachment field of a workflow form, check them,
 * upload them and report the result back to the form by broadcast. The scan button opens
 * MoreFileScan; onActivityResult filters each returned path by size and extension and adds it to
 * fileList, which ListAdapter shows and lets the user delete from. Submit builds the path array
 * and upload parameters, then upLoad2 uploads on a worker thread and posts 100 or 101 to handler,
 * which on success broadcasts the joined names and finishes. For display type 601 several files
 * accumulate; for 602 the list holds one image.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.service.system.CommonService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.MoreFileScan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentFileScan extends Activity {
	private String nameStr;    //名字
	private Button buttonBack;   //返回
	private Button filescan;    //扫描
	private Button submit;   //提交
	private Button reset;    //重置
	private TextView content;  //显示下部分选择的内容
	private TextView notice ; //顶部提示信息
	private ListAdapter adapter;  //列表的适配器
	/**
	 * Only 601 and 602 are handled in onActivityResult; any other value adds nothing to the list.
	 */
	private int displayType;  //显示的类型，601：表示文件；602：表示图片
	private String filePath;   //文件的路径
	/**
	 * Text shown in the content area on message 0; the reset button clears it.
	 */
	private StringBuffer sb = new StringBuffer(); //用于拼接内容的时候
	/**
	 * Comma-joined trailing names of the selected paths, rebuilt on each submit and sent as
	 * "saveName".
	 */
	private  StringBuffer names = new StringBuffer(); //用于拼接内容的时候
	/**
	 * Comma-joined names returned by the upload, rebuilt by each upload thread and sent as
	 * "fileSaveName".
	 */
	private StringBuffer fileSaveName = new StringBuffer();
	private CommonService cService = new CommonService(this.activity);  //上传文件的方法
 	private List<Map<String, String>> fileList = new ArrayList<Map<String, String>>(); //放文件的列表
 	private Activity activity;
 	private App app;
 	private String allowType;   //允许格式(只有图片有 )
 	private String rejectType;  //禁止格式(只有文件有)
 	//取数据在哪个类型下面接收数据
	private int number ;
	
	
	/**
	 * Runs on the main thread: messages 0 and 1 come from onActivityResult, 100 and 101 from the
	 * upload thread, so all view updates happen here.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				content.setText(sb.toString());
				adapter.notifyDataSetChanged();
				break ;
			case 1:
				content.setText(filePath);
				adapter.notifyDataSetChanged();//通知适配器更新列表
				break ;
			case 100:      //文件上传成功，并返回名字
				fileList.clear();
				adapter.notifyDataSetChanged();
				  //广播，
				Intent intent = new Intent("Receiver--"+number);
				// The action "Receiver--" plus number targets the receiver registered for this
				// field's number, e.g. number 3 gives "Receiver--3".
				intent.putExtra("displayType", displayType);
				intent.putExtra("saveName",names.toString());
				intent.putExtra("fileSaveName", fileSaveName.toString());
				sendBroadcast(intent);
				finish();
			break ;
			case 101:   //文件上传不成功
				Utils.showToast(activity, "上传失败...");
				adapter.notifyDataSetChanged();//通知适配器更新列表
			break ;
			default:
				break;
			}
		}
	} ;
	
	/**
	 * Set to true at the start of each upload and cleared on the first empty upload result.
	 */
	private boolean isOk = true; //用于记录文件是否上传成功
	/**
	 * 3 × 1024 × 1024 = 3,145,728 bytes; a picked file must be strictly smaller.
	 */
	private long size = 1024*1024*3 ; //限制大小不能超过3M
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.formitem_attachmentfilescan);
		activity = this;
		app =  (App) getApplicationContext();
		Intent intent = getIntent();
		nameStr  = intent.getStringExtra("nameStr");
		displayType = intent.getIntExtra("displayType", 0);
		number = intent.getIntExtra("number", 0);   //取得放置跟此类型块相对应的数字
		allowType = intent.getStringExtra("allowType");
		rejectType = intent.getStringExtra("rejectType");
		initView();
	}

	
	//初始化布局
	private void initView(){
		notice = (TextView)findViewById(R.id.notice);
		content = (TextView)findViewById(R.id.content);
		filescan = (Button)findViewById(R.id.filescan);
		submit = (Button)findViewById(R.id.submit);
		reset = (Button)findViewById(R.id.reset);
		buttonBack = (Button)findViewById(R.id.top_button_back);
		notice.setText("允许类型:"+allowType+"\n禁止类型:"+rejectType);
		ListView attachmentListView = (ListView)findViewById(android.R.id.list);
		adapter  = new ListAdapter();
		attachmentListView.setAdapter(adapter);  //设置适配器
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//扫描按钮
		filescan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1; onActivityResult checks only the result code 2 and ignores the
				// request code.
				Intent intent = new Intent(activity,MoreFileScan.class);
				startActivityForResult(intent, 1);
			}
		});
		//提交按钮
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int size = fileList.size();
				// With nothing selected the screen just closes and no broadcast is sent.
				if(size != 0){
					String[] paths = new String[size];
					for(int i = 0; i < size; i++){
						Map<String, String> item = fileList.get(i);
						// Appending "" turns a missing entry into the text "null" rather than a
						// null reference.
						paths[i] = item.get("filePath")+"";
					}
					List<Object> list = new ArrayList<Object>();
					// The upload parameters are, in order, workflow number, step number, node id
					// and the field name; the same list is sent with every file.
					list.add(app.workflowNum);
					list.add(Integer.valueOf(app.stepNum));
					list.add(Integer.valueOf(app.nodeId));
					list.add(nameStr);
					names.setLength(0);
					for(int j = 0; j < paths.length; j++){
						Log.d("ww", "paths"+j+"----"+paths[j]);
						// Takes the text after the last "/", so "/sdcard/a.pdf" and
						// "/sdcard/b.jpg" give "a.pdf,b.jpg," with a trailing comma.
						names.append(paths[j].substring(paths[j].lastIndexOf("/")+1)).append(",");
					}
					upLoad2(22201, paths, list);
					return;
				}
				//没有选择文件时直接关闭
				finish();
			}
		});
			
		//重置按钮
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the displayed text and image are cleared; fileList and its rows stay as
				// they are.
				sb.delete(0, sb.length());
				content.setText("");
				content.setBackgroundDrawable(null);
			}
		});
		
	}	
	
	
	/**
	 * Uploads each path in order with the same type and parameter list, off the main thread, and
	 * reports the outcome through handler.
	 */
	private void upLoad2(final int type ,final String []path ,final List<Object> list ){
		
		Utils.showProgressDialog(activity,"请稍候","数据加载中...");
		//开启线程
		new Thread(){
			@Override
			public void run() {
				isOk = true;
				fileSaveName.setLength(0);
				for(int i= 0 ;i<path.length;i++){
					String saveName = cService.fileUpload(type, path[i], list); //上传文件
					// A non-empty result keeps only its part after the last "/"; an empty string
					// stops the loop and marks failure, while null is skipped without failing.
					if(saveName != null && saveName.length() > 0){
						String name = saveName.substring(saveName.lastIndexOf("/") + 1);
						fileSaveName.append(name).append(",");
					}
					if("".equals(saveName)){
						isOk = false ;
						break;
					}
				}
				if(isOk){
					// On success the handler clears fileList and broadcasts; on failure the list
					// is kept so the user can submit again.
					handler.sendEmptyMessage(100);
				}else {
					Message message = new Message();
					message.what = 101 ;
					handler.sendMessage(message);
				}
			Utils.dismissProgressDialog();
			}
		}.start(); 
	}
	/**
	 * Shows fileList rows, each with the file name and a delete icon.
	 */
	class ListAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position , View itemView, ViewGroup parent) {

			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			if(itemView == null){
				
				itemView = li.inflate(R.layout.attachment_item3, null);
				
			}
			//选择的文件名
			TextView name = (TextView)itemView.findViewById(R.id.att_item_tv_attachment);
			//删除按钮
			ImageView delete = (ImageView)itemView.findViewById(R.id.att_item_tv_download);
			// The tag is reset on each bind because rows are recycled, so the click handler reads
			// the row's current position.
			delete.setTag(position);
			Map<String , String > item = fileList.get(position);
			
			//删除按钮的事件监听
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p= Integer.parseInt(v.getTag().toString()) ;
					// Removing shifts later entries down; notifying the adapter rebinds rows so
					// their tags match the new positions.
					fileList.remove(p);
					adapter.notifyDataSetChanged();//通知适配器更新列表
				}
			});
			
			name.setText(item.get("fileName")+"");
			
			
			return itemView;
		}
		
	}
	
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is the only one handled; any other result, including a cancel, leaves the
		// list unchanged.
		if(resultCode == 2){
			long fileSize = data.getLongExtra("fileSize", 0);
			if(fileSize < size){
				filePath = data.getStringExtra("filePath");
				//得到文件的后缀名
				String foot= (String) filePath.subSequence(filePath.lastIndexOf(".")+1, filePath.length());
				
				
				// The extension is the text after the last ".", and the type check is a
				// case-insensitive substring test on the configured list, so "PDF" matches a list
				// "pdf,jpg".
				if(displayType == 601){
					
					// A file whose extension is in the reject list is refused with a toast;
					// otherwise it is appended, so several files can accumulate.
					if(rejectType.toLowerCase().contains(foot.toLowerCase())){
						
						Utils.showToast(activity, "所选格式为禁止类型...") ;
					}else{
						String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
						Map<String, String> item = new HashMap<String, String>();  
						item.put("fileName", fileName);	
						item.put("filePath", filePath);	
						fileList.add(item);
						handler.sendEmptyMessage(0);
					}
					
				}
				if(displayType==602){
					//格式限制在允许范围内
					if(allowType.toLowerCase().contains(foot.toLowerCase())){
						//从存放路径读取成图片
						Bitmap bitmap = getBitmapFromSD(filePath); 
						// The bitmap is the downsampled preview from getBitmapFromSD and can be
						// null if decoding ran out of memory.
						BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bitmap);  	
						//图片显示在下方内容区
						content.setBackgroundDrawable(bd);
						
						//显示到阅览的地方
						String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
						Map<String, String> item = new HashMap<String, String>();  
						item.put("fileName", fileName);	
						item.put("filePath", filePath);	
						// Image mode keeps a single entry: a new pick replaces the previous one.
						fileList.clear();
						fileList.add(item);
						handler.sendEmptyMessage(1);
					}else{
						Utils.showToast(activity, "所选格式为不符...") ;
					}
				}
			}else{
				Utils.showToast(activity, "文件超过3M,无法上传...") ;
			}
			
		}
		
	}
	    
	    /**
	     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size; the
	     * second decodes with a sample size aimed at about 128×128 = 16,384 pixels. Returns null
	     * when the full decode throws OutOfMemoryError.
	     */
	    public static Bitmap getBitmapFromSD(String path) {  
			BitmapFactory.Options opts = new BitmapFactory.Options();  
			opts.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(path, opts);  
			opts.inSampleSize = computeSampleSize(opts, -1, 128 * 128);  
			opts.inJustDecodeBounds = false;  
			Bitmap bmp = null;  
			try {  
				bmp = BitmapFactory.decodeFile(path, opts);  
			} catch (OutOfMemoryError err) {  
				
			}  
			return bmp;  
		}  
		/**
		 * Rounds the initial factor up to a power of two when it is 8 or less, else up to a
		 * multiple of 8: 3 becomes 4, 7 becomes 8, 20 becomes 24.
		 */
		private static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
			int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);  
			int roundedSize;  
			if (initialSize <= 8) {  
				roundedSize = 1;  
			// Empty loop body: doubling stops at the first power of two not below initialSize.
			for (; roundedSize < initialSize; roundedSize <<= 1) {  
				}  
			} else {  
				roundedSize = (initialSize + 7) / 8 * 8;  
			}  
			return roundedSize;  
		}  
		/**
		 * With maxNumOfPixels set and minSideLength -1, as getBitmapFromSD calls it, the result is
		 * ceil(sqrt(w×h/maxNumOfPixels)); a 1024×768 image gives ceil(sqrt(786432/16384)) =
		 * ceil(6.93) = 7, which computeSampleSize rounds to 8, decoding at 128×96.
		 */
		private static int computeInitialSampleSize(  
			BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {  
			double w = options.outWidth;  
			double h = options.outHeight;  
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math  
					.sqrt(w * h / maxNumOfPixels));   
			int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math  
					.floor(w / minSideLength), Math.floor(h / minSideLength));  
			if (upperBound < lowerBound) { 
			return lowerBound;  
			}  
			if (maxNumOfPixels == -1 && minSideLength == -1) {  
				return 1;  
			} else if (minSideLength == -1) {  
				return lowerBound;  
			} else {  
				return upperBound;  
			}  
	}

	@Override
	protected void onResume() {
		// Clears the content area when the screen comes to the front while no file is selected.
		if(fileList.isEmpty()){
			content.setText("");
			content.setBackgroundDrawable(null);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the file-picking fields kept on the shared App object, including a fresh ten-slot
		// array, so they start empty the next time.
		app.fileNum = 0;
		app.fileArray = new File[10];
		app.file = null ;
	}
}
