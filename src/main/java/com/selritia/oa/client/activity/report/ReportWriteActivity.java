/*
 * Lets the user compose a work report, pick its type and period, choose receivers and attachments,
 * and send it. onCreate builds the views and starts a background authority lookup. That lookup
 * reports back to the handler as message 10000 and may hide the send button. Choosing a type
 * rebuilds the date spinner from getDateStr, and the chosen date becomes sendTime. Receivers and
 * files live in static Variable fields shared with UserSelectActivity and FileScanActivity;
 * onRestart reads them back, and the "UserInfo" preferences remember the last receivers. Sending
 * runs on SendThread, which posts the service's result code to the handler.
 */
package com.selritia.oa.client.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.service.report.ReportService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportWriteActivity extends Activity {
	private Context mContext = this;
	private Activity activity = this;
	
	private TextView tvNote;
	private Button reset;
	private Button confirm;
	private Spinner typeSp;
	private Spinner time;
	private EditText secondTitleEdit;
	private EditText contentEdit;
	private TextView user;
	private TextView attachment;
	private Button attachMentReset;
	private Button userSelect;//选择人员
	private SharedPreferences spref;

	private String title;
	/**
	 * Empty means no receiver is known, and SendThread then refuses to send.
	 */
	private String receiverId = "";
	private String typeStr;
	private String sendTime;
	
	/**
	 * Stays 1 until the attachment view is first clicked; that first click resets the file
	 * selection, and later clicks keep what was picked.
	 */
	private int flag = 1;
	
	private ReportService service;
		
	/**
	 * Runs on the main thread and maps codes to prompts: -1 is failure; 0 and -2 are success,
	 * which saves receivers and closes the screen; 1 is outside the allowed time range; 2 is too
	 * early; 3 is sending to oneself; 10000 means authority has been fetched; 1024 means no
	 * network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
			} else if (msg.what == 0 || msg.what == -2) {
				Toast.makeText(getApplicationContext(), "发送成功", 2000).show();
				saveReceiver();
				ReportWriteActivity.this.finish();
			} else if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "超出规定的时间范围", 2000).show();
			} else if (msg.what == 2){
				Toast.makeText(getApplicationContext(), "未到发送时间", 2000).show();
			} else if (msg.what == 3){
				Toast.makeText(getApplicationContext(), "接收者不能是自己", 2000).show();
			} else if(msg.what == 10000) {
				isHasAuthority();
			}
			else if (msg.what == 1024) {
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
			}
		}
	};

	/**
	 * Preference keys for the receivers of the last successful send: the name is shown when the
	 * screen opens, and the id is used when no new receiver is picked.
	 */
	private String RECEIVER_NAME_KEY = "receiver_name_key";
	private String RECEIVER_ID_KEY = "receiver_id_key";
	
	/**
	 * 按钮监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_confirm:// 发送
					Utils.showProgressDialog(activity, "请稍候", "正在发送中...");
					// Sending runs off the main thread, and SendThread dismisses this dialog
					// itself on each of its return paths.
					new SendThread().start();
					break;
				case R.id.bt_reset:// 重置
					initResetButton();
					break;
				case R.id.btn_reset:// 重置附件
					initAttachment();
					break;
				case R.id.user_name:
					Utils.startActivity(ReportWriteActivity.this, UserSelectActivity.class);
					break;
				case R.id.choose_user:
					user.setText("");
					UserSelectActivity.initUser();
					
					break;
				case R.id.attachment:
					// Resetting only on the first click lets files picked earlier on this screen
					// survive reopening the picker.
					if(flag == 1){
						flag = 2;
						FileScanActivity.initFileScan();
					}
					
					Intent in = new Intent();
					in.setClass(activity, FileScanActivity.class);
					startActivity(in);
					break;						
			}
		}
	};
	
	/**
	 * 创建函数
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.report_write);
		
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		// 保存最近选择的用户
		spref = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		initView();
		
		/*********************** 判断该用户权限 ******************************************/
		new getDataThread().start();
	}
	
	/**
	 * 撤销函数
	 */
	@Override
	protected void onDestroy() {
		// The selections are static, so they are reset here or they would outlive this activity
		// and show up on the next report.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		
		super.onDestroy();
	}
	
	/**
	 * activity被遮住后重新呈现时调用该函数
	 */
	protected void onRestart() {
		// Runs when returning from a picker screen: a fresh receiver selection wins, otherwise the
		// last saved receiver names are shown again.
		if (Variable.userList.size() > 0) {
			user.setText(Utils.listToNameString(Variable.userList));
		}
		else {
			user.setText(spref.getString(RECEIVER_NAME_KEY, ""));
		}
		String attachmentName = "";
		// Joins the names of the first Variable.fileNum files with commas, so a.doc and b.png give
		// "a.doc,b.png".
		for(int i=0;i<Variable.fileNum;i++){	
			if(i!=0){
				attachmentName += ",";
			}
			attachmentName +=Variable.fileArray[i].getName();
		}
		attachment.setText(attachmentName);
		
		super.onRestart();
	}
	
	/**
     * 判断该用户是否有权限
     */
    private String authority = "";
    private UserInfoService userInfoService = new UserInfoService();
    private void isHasAuthority() {
    	String[] authorityStrs = null;
    	// Authority is a comma-separated string and only its first field matters: "0,1" hides the
    	// send button and shows the note, while null, "" or "1,0" leave the button visible.
    	if (authority != null && !authority.equals("")) {
    		authorityStrs = authority.split(",");
    	}
    	if (authorityStrs != null && authorityStrs.length != 0 && !authorityStrs[0].equals("") && Integer.parseInt(authorityStrs[0]) == 0) {
    		confirm.setVisibility(View.GONE);
    		tvNote.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * 保存收件人
	 */
	private void saveReceiver() {
		// Only a new selection is stored; sending to the remembered receivers leaves both keys
		// unchanged.
		if (Variable.userList.size() > 0) {
			spref.edit().putString(RECEIVER_NAME_KEY, Utils.listToNameString(Variable.userList)).commit();
			spref.edit().putString(RECEIVER_ID_KEY, Utils.listToIdString(Variable.userList)).commit();
		}
	}
	
	/**
	 * 初始化内部控件
	 */
	private void initView() {
		user = (TextView) findViewById(R.id.user_name);
		attachment = (TextView)findViewById(R.id.attachment);//附件
		secondTitleEdit = (EditText) findViewById(R.id.second_title);
		contentEdit = (EditText) findViewById(R.id.report_content_edit);
		userSelect = (Button) findViewById(R.id.choose_user);
		attachMentReset = (Button)findViewById(R.id.btn_reset);//附件重置
		
		confirm = (Button) findViewById(R.id.bt_confirm);
		reset = (Button) findViewById(R.id.bt_reset);
		typeSp = (Spinner) findViewById(R.id.report_write_type_sp);
		time = (Spinner) findViewById(R.id.report_date);
	    tvNote = (TextView) findViewById(R.id.report_write_text_note);
		
		// Starts with the saved receiver names, which match the id SendThread falls back to.
		user.setText(spref.getString(RECEIVER_NAME_KEY, ""));
		// Must run after the views are found, because selecting the first type immediately builds
		// the time spinner.
		initSpinner();
				
		userSelect.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);
		reset.setOnClickListener(clickListener);
		user.setOnClickListener(clickListener);
		attachment.setOnClickListener(clickListener);
		attachMentReset.setOnClickListener(clickListener);
	}
	
	/**
	 * 重置附件
	 */
	private void initAttachment(){
		attachment.setText("");
		FileScanActivity.initFileScan();
	}
	
	/**
	 * 重置按钮事件，清除信息
	 */

	private void initResetButton() {
		contentEdit.setText("");		
	}

	/**
	 * 初始化spiner
	 */
	private void initSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			this, R.array.report_variety, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);
		typeSp.setAdapter(adapter);
        
        typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {       		
        		// The position is also the type id SendThread sends, and it picks the date list: 0
        		// gives days, 1 gives weeks, 2 gives months.
        		typeStr = (String) typeSp.getItemAtPosition(position);
        		dates = getDateStr(position);
        		initTimeSpinner();
        	}
        	public void onNothingSelected(AdapterView<?> parent) {
        		
        	}
        });
	}
	
	/**
	 * Period choices for the time spinner, replaced on every type selection.
	 */
	List<String> dates = null;
	
	/**
	 * 初始化Timespinner
	 */
	private void initTimeSpinner(){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dates);	
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		time.setAdapter(adapter2);
		
		time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		sendTime = (String) time.getItemAtPosition(position);
        		title = UserInfo.userName +"_" + sendTime;
        	} 
        	public void onNothingSelected(AdapterView<?> parent) {
        	}
        });		
	}
	
	/**
	 * Builds the period labels for a report type, newest first; any position other than 0, 1 or 2
	 * yields an empty list.
	 */
	private List<String> getDateStr(int witch) {
		List<String> dates = new ArrayList<String>();
		Date nowTime = new Date();
		SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd");
		if( witch == 0) {
			for (int i = 0; i < 7; i ++) {
				// For i = 6 the offset is 518,400,000 ms, which fits in an int, giving seven
				// entries from today back to six days ago.
				long ago = nowTime.getTime() - i * 24 * 3600 * 1000;
				dates.add(fmt3.format(ago));
			}
			return dates;
		}
		else if( witch == 1) {
			Calendar c = Calendar.getInstance();
			// Calendar.SATURDAY is 7, so on a Wednesday (4) this adds 3 and lands on this week's
			// Saturday.
			c.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
			Date d = c.getTime();
			List<String> l1 = new ArrayList<String>();
			for (int i = 0; i < 4; i ++) {
				// For i = 3 the offset is 1,814,400,000 ms, still below Integer.MAX_VALUE, so the
				// int product does not overflow.
				l1.add(fmt3.format(d.getTime() - i * 7  * 24 * 3600 * 1000));
			}
			
			// SUNDAY is 1, so from Saturday this adds -6 and lands on the Sunday that opens the
			// same week.
			c.add(Calendar.DAY_OF_WEEK,Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
			d = c.getTime();
			List<String> l2 = new ArrayList<String>();
			for (int i = 0; i < 4; i ++) {
				l2.add(fmt3.format(d.getTime() - i * 7  * 24 * 3600 * 1000));
			}
			
			for (int i = 0; i < 4; i ++) {
				// Each entry reads "Sunday/Saturday" for one week: this week and the three before
				// it.
				String dateStr = l2.get(i) + "/" + l1.get(i);
				dates.add(dateStr);
			}
			return dates;
		}
		else if( witch == 2) {
			// Month reports offer the current month and the two before it, formatted as yyyy-MM.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(fmt.format(c.getTime()));
			for (int i = 0; i < 2; i ++) {
				c.add(Calendar.MONTH, -1);
				dates.add(fmt.format(c.getTime()));
			}
		}
		return dates;
	}
	
	/**
	 * 发送
	 */
	class SendThread extends Thread {
		public void run() {
			// The service is created on this thread, and its error handler needs this thread's
			// Looper.
			Looper.prepare();
			if (!Utils.isNetworkAvailable(activity)) {
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(1024);
				return;
			}
						
			// Prefers receivers picked in this session, otherwise the ids saved after the last
			// successful send.
			if (Variable.userList.size() > 0) {
				receiverId = Utils.listToIdString(Variable.userList);
			}
			else {
				receiverId = spref.getString(RECEIVER_ID_KEY, "");
			}
			Log.i("receiverId", "receiverId:" + receiverId);
			// ArrayAdapter uses the position as the item id, so this is 0, 1 or 2, matching
			// getDateStr.
			int reportType = (int) typeSp.getSelectedItemId();	
			String secondTitle = secondTitleEdit.getText().toString();
			String content = contentEdit.getText().toString();
			service = new ReportService(activity);
			
			int result;
			// An empty receiver or empty content sends nothing and posts no handler message, so
			// the screen stays open with only the prompt.
			if(receiverId.equals("") || content.equals(""))
				Utils.showToast(mContext, "没有收件人或内容，请从新填写");
			else{
				result = service.sendReport(reportType, sendTime, secondTitle, receiverId, content);			
				handler.sendEmptyMessage(result);
			}
			// Handle the service's messages already queued on this thread (error prompts) first,
			// then quit the loop.
			Utils.quitLooperLater();
			
			Utils.dismissProgressDialog();
			Looper.loop();
		}
	}
	
	/**********************
	 * 判断该用户权限
	 ************************************************/
	class getDataThread extends Thread {
		public void run() {
			// Queried off the main thread; the handler reads the shared authority field once
			// message 10000 arrives.
			authority = userInfoService.getUserAuthority(-1, "218001");			
	        handler.sendEmptyMessage(10000);
		}
	}
}
