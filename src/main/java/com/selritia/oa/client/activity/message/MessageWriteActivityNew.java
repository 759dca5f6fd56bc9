/*
 * Composes and sends a text message, either directly from the phone through SmsManager or through
 * MessageService to a message platform. Recipients come from three sources: a typed phone field,
 * and the shared static selection lists Variable.userList and Variable.patriarchList, which other
 * screens fill and onDestroy clears. onCreate loads the saved send way, builds the views and
 * starts getDataThread, whose authority string reaches init through UpdateHandler code 10000 to
 * show or hide controls. The send button fixes content and time on the UI thread and then starts
 * UpdateThread. That thread validates, cleans the comma lists, sends, and posts result codes back
 * to UpdateHandler for toasts and finishing.
 */
package com.selritia.oa.client.activity.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.patriarchContact.PatriarchContactActivity;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.service.message.MessageService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.ui.Line;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.ContentVerificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessageWriteActivityNew extends Activity{

	/**
	 * Kept so anonymous listeners and the worker threads can use the activity as a Context.
	 */
	private Activity activity = this;
	
	Button btn1;
	
	Button btn2;
	
	Button btn3;
	
	Calendar calendar;
	// 输入框
	private TextView edit1;
	EditText edit2;
	TextView edit3;
	EditText edit4;
	TextView et_time;
	
	CheckBox checkBox;
	ProgressDialog progressDialog;
	
	/**
	 * Replaced in initView by the "message" intent extra, which may be null when the screen is
	 * opened without one.
	 */
	Message message = new Message();
	
	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper; the
	 * worker threads post codes here instead of touching views directly.
	 */
	UpdateHandler handler = new UpdateHandler();
	
	/**
	 * Built by the send button's click handler before UpdateThread starts, so the thread reads a
	 * finished value.
	 */
	String content;
	
	/**
	 * Either the picked date and time joined by a space, or the empty string when timed sending is
	 * unchecked.
	 */
	String time;
	
	String thisTime;
	
	LinearLayout fatherLayout;
	
	String thisDate = null;
	
	String recvPhone = "";
	MessageService messageService = new MessageService(this);
	
	private Resources themeResources = null;
	private String pkgName = "";
	
	/**
	 * Toggled by cbSignature; when true the send button appends "[userName]" to the content.
	 */
	private boolean isHasSignature = true; //短信是否带签名:默认为带签名
	
	private CheckBox cbSignature;
	private TextView textSignature;
	
	private RadioGroup mRadioGroup;
	private Spinner sendWaySp;
	
	private RadioButton sendMessageByPhoneButton;
	private RadioButton sendMessageByMsgPlatformButton;
	private TextView sendWayNoteText;  //显示短信发送方式
	private TextView sendWayNoteText2;  
	
	private LinearLayout smsSendTimingLayout;
	
	private TextView parentContactListText;  //显示接收人
	private Button resetParentContactButton; //重新选择接收人
	private ImageView divideImg;
	
	/**
	 * Shared by the recipient text, which opens the contact picker, and the reset button, which
	 * clears the picked contacts.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_write_edit_parent: // 选择接收主体按钮
				selectPatriarchContact();
				break;
			case R.id.message_write_button_parent: // 重设按钮按钮
				resetPatriarchContact();
				break;
			}
		}
	};
	
	private String[] sendWayarrays = {"手机短信","短信平台"};
	
	/**
	 * Written from saved preferences, the radio group and the spinner, and read by UpdateThread to
	 * choose the send path; any value other than 0 takes the platform path.
	 */
	private int sendWayFlag = 1;   //短信站发送方式  0:手机短信发送  , 1:短信平台发送
    private String userIds = "";
    private String contactIds = "";
    private ContentVerificationUtil contentVerificationUtil = new ContentVerificationUtil();
    
    private UserInfoService userInfoService = new UserInfoService();
    //权限1：是否可以发送短信 0：不可见 1：可见,权限2：是否可以选择接收人 0：不可见 1：可见
    private String authority = "";
	/**
	 * sharePref must be assigned before initView, because initView reaches initFirstView through
	 * initRadioGroup, and initFirstView reads the saved send way.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.message_write_new);
		sharePref = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		initAppContext();
		
		initView();//初始化界面控件
		initFirstView();
		new getDataThread().start();
	}
	
	//保存的用户设置
    SharedPreferences sharePref ;
	
	/**
	 * 清空已选择的接收人
	 */
	@Override
	protected void onDestroy() {
		// The selections are static and outlive this screen, so they are cleared here to make the
		// next compose screen start with no recipients.
		UserSelectActivity.initUser();
		PatriarchContactActivity.initUser();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Runs when the user returns from the user or contact selection screens, and redraws both
		// recipient texts from the shared lists those screens changed.
		edit1.setText(Utils.listToNameString(Variable.userList));
		parentContactListText.setText(Utils.listToPatriarchNameString(Variable.patriarchList));
		super.onRestart();
	}
	
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		//设置顶部条
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		
		// Only this district uses the notice-style top bar binding.
		if (Global.districtName.equals("四川")) { //四川的界面比较特殊点
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
	
		initTheme();
	}
	
	/**
	 * 函数说明：初始化主题
	 */
	private void initTheme(){
		//设置背景
		if(themeResources == null ){
			// Without a theme package, the drawable named "bg" is looked up in the app's own
			// resources.
			themeResources = getResources(); 
		}
		findViewById(R.id.message_write).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier ("bg", Global.DRAWABLE, pkgName)));
     
	}
	
	/**
	 * 函数说明：初始化数据
	 */
	private RelativeLayout relativeLayout;
	private TextView note;
	
	/**
	 * Applies the permission flags once getDataThread has filled authority. For "0,1", the first
	 * flag 0 hides the send button and shows the note. For "1,1" the receiver row is shown, and
	 * for "1,0" it is hidden. An empty authority leaves every view as the layout set it.
	 */
	private void init(){
		relativeLayout = (RelativeLayout) findViewById(R.id.message_receiver_one);
		note = (TextView) findViewById(R.id.message_write_text_note);
		
		String[] str = null;
		if (authority != null && authority.length() != 0) {
			str = authority.split(",");
		}
		if (null != str && str.length != 0) {
			if (!str[0].equals("") && Integer.parseInt(str[0]) == 0) {
				btn2.setVisibility(View.GONE);
				note.setVisibility(View.VISIBLE);
			}else {
				if (Integer.parseInt(str[1]) == 1) {
					relativeLayout.setVisibility(View.VISIBLE);
				} else {
					relativeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	private void initFirstView(){
		 // Falls back to 1, the platform, when no send way has been saved.
		 sendWayFlag = sharePref.getInt("sendWay", 1);
		 Log.d("write", "==============sendWayFlag========="+sendWayFlag);
		 mRadioGroup = (RadioGroup) findViewById(R.id.message_send_way_radio);
		 // Checks the radio button that matches the saved flag and unchecks the other, so the
		 // group shows a single choice.
		 if(sendWayFlag==0){
			 ((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(true);
			 ((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(false);
		 }else{
			 ((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(false);
			 ((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(true);
		 }
		 // setView then shows or hides the timing row to match the restored flag.
		 setView(sendWayFlag);
	}
	private void initView() {
		// 实例化
		calendar = Calendar.getInstance();
		// 找到控件
		edit1 = (TextView) findViewById(R.id.message_write_edit1);
		edit2 = (EditText) findViewById(R.id.message_write_edit2);
		edit3 = (TextView) findViewById(R.id.message_write_edit3);
		edit4 = (EditText) findViewById(R.id.message_write_edit4);
		et_time = (TextView) findViewById(R.id.message_write_edit_time);
		checkBox = (CheckBox) findViewById(R.id.message_write_checkbox);
		btn1 = (Button) findViewById(R.id.message_write_button1);
		btn2 = (Button) findViewById(R.id.message_write_button2);
		btn3 = (Button) findViewById(R.id.message_write_button3);
		textSignature = (TextView) findViewById(R.id.message_write_edit5);
		cbSignature = (CheckBox) findViewById(R.id.message_write_checkbox2);
		
		sendWaySp = (Spinner)findViewById(R.id.send_way_sp);
		divideImg = (ImageView)findViewById(R.id.sms_send_div);
		smsSendTimingLayout = (LinearLayout)findViewById(R.id.sms_send_timing);
		
		//选择接收人控件初始化
		parentContactListText = (TextView) findViewById(R.id.message_write_edit_parent);
		resetParentContactButton = (Button) findViewById(R.id.message_write_button_parent);
		parentContactListText.setOnClickListener(clickListener);
		resetParentContactButton.setOnClickListener(clickListener);
		
		sendWayNoteText = (TextView) findViewById(R.id.send_way_note_text);
		sendWayNoteText2 = (TextView)findViewById(R.id.send_way_note_text2);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.message_send_way_radio);
		sendMessageByPhoneButton = (RadioButton) findViewById(R.id.message_send_way_one);
		sendMessageByMsgPlatformButton = (RadioButton) findViewById(R.id.message_send_way_two);
		
		// Must run after the radio group, its buttons and the note texts are found above, because
		// it calls initFirstView and setView.
		initRadioGroup();
		
		// The scheduled date and time default to the current moment and stay hidden until the
		// timing checkbox is ticked.
		SimpleDateFormat fDate = new SimpleDateFormat("yyyy-MM-dd");
		thisDate = fDate.format(new Date(System.currentTimeMillis()));
		edit3.setText(thisDate);
		SimpleDateFormat fTime = new SimpleDateFormat("HH:mm:ss");
		thisTime = fTime.format(new Date(System.currentTimeMillis()));
		et_time.setText(thisTime);
		edit3.setVisibility(View.GONE);
		et_time.setVisibility(View.GONE);
		edit3.setOnClickListener(tvOnClickListener);
		et_time.setOnClickListener(tvOnClickListener);
		
		// Preview of the signature the send button appends when the signature box is checked.
		textSignature.setText("["+UserInfo.userName+"]");
		
		cbSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isHasSignature = true;
				}else {
					isHasSignature = false;
				}
			}
		});
		// Ticking the box shows the date and time fields, and only then does the send button read
		// them into time.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (checkBox.isChecked()) {
					edit3.setVisibility(View.VISIBLE);
					et_time.setVisibility(View.VISIBLE);
				}else {
					edit3.setVisibility(View.GONE);
					et_time.setVisibility(View.GONE);
				}
			}
		});
		
		//获取intent信息，进行填充部分短信详细信息
		Intent intent = getIntent();
		// The flag extra selects the prefill: 1 replies to the sender, 0 forwards the content, and
		// 2 or 3 copy the content only. The view updates go through the handler codes 100 to 104.
		message = (Message) intent.getSerializableExtra("message");
		if(message!=null){
			if(intent.getIntExtra("flag", -1)==1){  //1表示进行回复，将表单信息填入编辑框
				if(message.getSenderName()!=null && !message.getSenderName().equals("")){
					handler.sendEmptyMessage(101);
				}else{
					handler.sendEmptyMessage(100);
				}
				// Appends to the shared static recipient strings, so the reply target is added to
				// any earlier selection instead of replacing it.
				Variable.userPhone +=message.getRecvPhone();
				Variable.userName +=message.getSenderName();
			}else if(intent.getIntExtra("flag", -1)==0){  //0标识进行转发，将表单信息填入编辑框
				if(message.getReceiverName()!=null && !message.getReceiverName().equals("")){
					handler.sendEmptyMessage(103);
					Variable.userPhone +=message.getRecvPhone();
					Variable.userName +=message.getReceiverName();
				}else{
					handler.sendEmptyMessage(102);
				}
			}else if (intent.getIntExtra("flag", -1) == 3 ||intent.getIntExtra("flag", -1) == 2) {
				handler.sendEmptyMessage(104);
			}
		}
				
		// 设置监听事件
		edit1.setOnClickListener(new UserListener(activity,0,true,1));
		btn1.setOnClickListener(new Button.OnClickListener() {
			/**
			 * 函数说明：重设按钮点击事件
			 * */
			@Override
			public void onClick(View v) {
				edit1.setText("");
				// Clears the shared user selection as well as the text, so UpdateThread no longer
				// sees those users.
				UserSelectActivity.initUser();
			}
		});
		
		btn2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(edit2.getText().length() < 7){	//如果电话号码小于7位，传给后台的是选择的用户电话号码
						recvPhone = Variable.userPhone;
					}else{	//选择输入的电话号码和选择了的用户的电话号码
						 recvPhone = edit2.getText().toString().trim()+Variable.userPhone;
					}
					
					// With the signature on, "Hi" becomes "Hi[userName]", with no space before the
					// bracket.
					if(isHasSignature){  //判断短信有没有签名
						content = edit4.getText().toString().trim()+"["+UserInfo.userName+"]";
					}else {
						content = edit4.getText().toString().trim();
					}
					
					if (checkBox.isChecked()) {
						
						// Joins "yyyy-MM-dd" and "HH:mm:ss" with a space, the shape the date and
						// time pickers write.
						time = edit3.getText().toString().trim()+" "+et_time.getText().toString().trim();
					}
					else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						time = "";
					}
					
					// A blank or whitespace-only body stops the send before any dialog or thread
					// starts.
					if(edit4.getText().toString().trim().equals("")){
						Utils.showToast(MessageWriteActivityNew.this, getString(R.string.please_fill_in));
					}else{
						// UpdateThread dismisses this dialog on each of its paths, either itself
						// or through handler codes 12 and 13.
						progressDialog = ProgressDialog.show(activity,	"请稍候", "数据加载中...");
						final UpdateThread ut = new UpdateThread();
						ut.start();
					}
				

			}
		});
		
		btn3.setOnClickListener(new Button.OnClickListener() {
			/**
			 * 函数说明：关闭界面按钮点击事件
			 * */
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initSpinner();
	}
	
	
	/**
	 * Restores the saved choice first, then listens for changes. Each change updates sendWayFlag
	 * and keeps exactly one of the two buttons checked.
	 */
	private void initRadioGroup(){
		initFirstView();
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				// Matches on the button's visible text, so the layout labels must equal these two
				// literals for the flag to change.
				if (rb.getText().equals("手机短信")) {
					sendWayFlag = 0;
					sendMessageByPhoneButton.setChecked(true);
					sendMessageByMsgPlatformButton.setChecked(false);
				} else if (rb.getText().equals("短信平台")) {
					sendWayFlag = 1;
					sendMessageByPhoneButton.setChecked(false);
					sendMessageByMsgPlatformButton.setChecked(true);
				}
				setView(sendWayFlag);
			}
		});
	}
	// 跳转到选择选择接收主体界面
	private void selectPatriarchContact() {
		Intent intent = new Intent(this, PatriarchContactActivity.class);
		startActivity(intent);
	}

	// 清空已选择的接收主体
	private void resetPatriarchContact() {
		PatriarchContactActivity.initUser();
		parentContactListText.setText("");
	}

	/**
	 * The spinner position becomes sendWayFlag directly. This works only because sendWayarrays
	 * lists the phone option at index 0 and the platform option at index 1.
	 */
	private void initSpinner() {
		ArrayAdapter<String> sendWayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, sendWayarrays);
		sendWayAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sendWaySp.setAdapter(sendWayAdapter);
		sendWaySp
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						sendWayFlag = arg2;
						setView(sendWayFlag);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}
	
	/**
	 * Way 0, the phone, hides the timing row because device SMS is sent at once, and notes the
	 * normal SMS fee. Way 1 shows the timing row and clears the fee note. Any other value leaves
	 * the views unchanged.
	 */
	private void setView(int witch){
		if(witch == 0){
			smsSendTimingLayout.setVisibility(View.GONE);
			
			sendWayNoteText.setText("手机短信");
			sendWayNoteText2.setText("(需收取普通短信费用)");
			
		}else if(witch == 1){
			smsSendTimingLayout.setVisibility(View.VISIBLE);
			
			sendWayNoteText.setText("短信平台");
			sendWayNoteText2.setText("");
		}
	}
	
	//处理sede发送的发送给后台的电话号码
	private String handleRecePhones(String recePhoneStr){
		String recePhone = recePhoneStr;
		for (int i = 0; i < recePhone.length(); i++) {
			if (recePhone.contains(",,")) {
				recePhone = recePhone.replace(",,", ",");
			}
		}
		if (recePhone.startsWith(",")) {
			recePhone = recePhone.substring(1);
		}
		if (recePhone.endsWith(",")) {
			recePhone = recePhone.substring(0, recePhone.lastIndexOf(","));
		}
		return recePhone;
	}
	
	//处理sede发送到后台的接收人的ids
	private String handleReceUserIds(String userIdsStr){
		String userIds = userIdsStr;
		for (int i = 0; i < userIds.length(); i++) {
			if (userIds.contains(",,")) {
				userIds = userIds.replace(",,", ",");
			}
		}
		if (userIds.startsWith(",")) {
			userIds = userIds.substring(1);
		}
		if (userIds.endsWith(",")) {
			userIds = userIds.substring(0, userIds.lastIndexOf(","));
		}
		return userIds;
	}
	
	//处理sade发送到后台的接收人的联系人ids
	private String handleReceContactIds(String contactIdsStr){
		String contactIds = contactIdsStr;
		for (int i = 0; i < contactIds.length(); i++) {
			if (contactIds.contains(",,")) {
				contactIds = contactIds.replace(",,", ",");
			}
		}
		if (contactIds.startsWith(",")) {
			contactIds = contactIds.substring(1);
		}
		if (contactIds.endsWith(",")) {
			contactIds = contactIds.substring(0, contactIds.lastIndexOf(","));
		}
		return contactIds;
	}

	// 拼凑日历和时间对话框
	public void showMyDialog() {

		// 实例化一个LinearLayout忘爹布局
		fatherLayout = new LinearLayout(activity);
		DatePicker datePicker = new DatePicker(activity);
		TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fatherLayout.addView(datePicker, params);// 给忘爹布局添加datePicker布局
		fatherLayout.addView(timePicker, params);// 给忘爹布局添加timePicker布局
	}

	String[] starts;// 获取前部分日期数据，以备后面转换为int类型

	/**
	 * Opens the date dialog at the date in thisDate, or at today when it is empty. The month is
	 * lowered by 1 because the dialog counts months from 0. The callback zero-pads the result, so
	 * year, month 3 and day 7 become "year-03-07".
	 */
	public void startDate() {
		int y, m, d;// 获取表单信息或者系统默认信息
		if (this.thisDate != null && !"".equals(this.thisDate)) {
			starts = this.thisDate.split("-");
			y = Integer.valueOf(starts[0]);

			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		} 
		else {
			// 如果表单无数据，就取系统默认时间
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DAY_OF_MONTH);
			
		
		}
		
		new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				// Month 是从0开始的，所以实际日期是（month+1）
				month = month + 1;
				
				thisDate = year+"-";
				if(month<10){
					thisDate = thisDate + "0"+month;
				}else {
					thisDate =thisDate + month;
				}
				if(day<10){
					thisDate =thisDate + "-0"+day;
				}
				else{
					thisDate =thisDate + "-"+day;
				}
				
				edit3.setText(thisDate);
			}

		}, y, m, d).show();

	}

	String[] startTs;
	
	/**
	 * Opens a 24-hour time dialog at the hour and minute in thisTime, with s holding the minute.
	 * The callback pads both parts and fixes the seconds at ":00", so 9:05 becomes "09:05:00".
	 */
	public void startTime() {
		int h, s;//获取表单时间或者获取系统默认时间
		if (this.thisTime != null && !"".equals(this.thisTime)) {
			startTs = this.thisTime.split(":");
			h = Integer.valueOf(startTs[0]);
			s = Integer.valueOf(startTs[1]);
		} 
		else {
			// 如果表单无数据，就取系统默认时间
			h = calendar.get(Calendar.HOUR_OF_DAY);
			s = calendar.get(Calendar.MINUTE);
		}
		new TimePickerDialog(this, 
				new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				if(hourOfDay<10){
					thisTime = "0"+hourOfDay;
				}else{
					thisTime = ""+hourOfDay;
				}
				
				thisTime =thisTime + ":";
					
				if(minute<10){
					thisTime = thisTime + "0"+minute;
				}else {
					thisTime = thisTime + minute;
				}
				thisTime= thisTime + ":00";
					
				et_time.setText(thisTime);
			}
		}, h, s, true).show();
	}

	/**
	 * Routes taps on the date text to startDate and taps on the time text to startTime.
	 */
	View.OnClickListener tvOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_write_edit3:
				startDate();
				break;
			case R.id.message_write_edit_time:
				startTime();
				break;
			}
		}
	};
	
	/**
	 * 函数说明：处理界面更新Handler
	 * */
	class UpdateHandler extends Handler {

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(android.os.Message msg) {
			// 此处可以更新UI
			
			switch (msg.what) {
			// Codes 0 and 1 are the send result from UpdateThread; success also closes the screen.
			case 0:
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				
				break;
			case 1:
				Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
			
				break;	
			// Codes 100 to 104 are the reply and forward prefills posted from initView, and they
			// read the message taken from the intent.
			case 100:
				edit2.setText(message.getRecvPhone());
				break;
			case 101:
				edit1.setText(message.getSenderName());
				edit2.setText(message.getSenderPhone());
				break;
			case 102:
				edit2.setText(message.getRecvPhone());
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			case 103:
				edit1.setText(message.getReceiverName());
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			case 104:
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			// Codes 12 and 13 are validation failures from UpdateThread, so they close the
			// progress dialog here.
			case 12:
				progressDialog.dismiss();
				Toast.makeText(activity, "请选择接收人", Toast.LENGTH_SHORT).show();
			break;	
			case 13:
				progressDialog.dismiss();
				Toast.makeText(activity, "请填写正确号码", Toast.LENGTH_SHORT).show();
			break;	
			// Posted by the platform path when no network is available; that path has already
			// dismissed the dialog.
			case 1024:
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
				break;
			// 请求权限成功
			case 10000:
				// Posted by getDataThread once authority is filled, so init changes views on this
				// thread.
				init();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 函数说明：发送短信
	 * */
	class UpdateThread extends Thread {
		/**
		 * Checks run in order. First it needs at least one recipient from the typed field or
		 * either shared list. Then any typed number must pass contentVerificationUtil.isDigital.
		 * Only then does it send.
		 */
		public void run() {
			recvPhone = "";
			if(Variable.userList.size()==0&&edit2.getText().toString().trim().equals("") && Variable.patriarchList.size() == 0){
				handler.sendEmptyMessage(12);
			}else if(!edit2.getText().toString().trim().equals("") && !contentVerificationUtil.isDigital(edit2.getText().toString().trim())){
				handler.sendEmptyMessage(13);
			}else{
				Boolean result = false;
				
				// On the platform path the typed numbers, user ids and contact ids go as three
				// separate cleaned lists.
				recvPhone = edit2.getText().toString();
				userIds = Utils.listToIdString(Variable.userList);// 集合转字符串
				contactIds = Utils.listToPatriarchIdString(Variable.patriarchList);
				
				recvPhone = handleRecePhones(recvPhone);
				userIds = handleReceUserIds(userIds);
				contactIds = handleReceContactIds(contactIds);
				
				Utils.showLog("sms", "recvPhone:"+recvPhone);
				Utils.showLog("sms", "userIds:"+userIds);
				Utils.showLog("sms", "contactIds:"+contactIds);
				
				if(sendWayFlag==0){//短信的发送方式:	手机短信发送短信
					Utils.showLog("sms", "选择了手机短信发送方式");
					
					// The phone path needs real numbers, so it joins the typed numbers with the
					// phones of the selected users and contacts. Typed "a", no users and contact
					// "b" give "a,,b", which cleans to "a,b".
					recvPhone = handleRecePhones(edit2.getText().toString() +","+ Utils.listToPhoneString(Variable.userList)+","+ Utils.listToPatriarchPhoneString(Variable.patriarchList));
					
					Utils.showLog("sms", "手机短信方式：recvPhone:"+recvPhone);
					
					SmsManager sms = SmsManager.getDefault();
					
					// create the sentIntent parameter
					Intent sentIntent = new Intent();
					PendingIntent sentPI = PendingIntent.getBroadcast(MessageWriteActivityNew.this, 0,
							sentIntent, 0);
					
					// 超过一条短信的长度(70 个汉字)才分条发送
					ArrayList<String> parts = content.length() > 70 ? sms.divideMessage(content) : null;
					for (String phone : recvPhone.split(","))
						if (parts != null && parts.size() > 1)
							sms.sendMultipartTextMessage(phone, null, parts, null, null);
						else
							sms.sendTextMessage(phone, null, content, sentPI, null);
					// Success here means only that the send calls returned; nothing waits for the
					// sent broadcast.
					result = true;
				}else{ //短信的发送方式:	短信平台发送短信
					Utils.showLog("sms", "选择了短信平台发送方式");
					
					
					// Returns without posting 0 or 1, so the screen stays open after the network
					// warning.
					if (!Utils.isNetworkAvailable(activity)) {
						progressDialog.dismiss();
						handler.sendEmptyMessage(1024);
						return;
					}
					
					// An empty time is passed through as is when timed sending is unchecked.
					result = messageService.sendMessage(Line.toServer(content), time, recvPhone, userIds, contactIds);
					
					Utils.showLog("sms", "短信平台：result:"+result);
				}
				
				Utils.showLog("sms", "-------：result:"+result);
				
				progressDialog.dismiss();
				if(result){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
				
			}
		}
	}
	
	/**
	 * Fetches the permission flags off the main thread, then posts 10000 so init applies them on
	 * the handler's thread.
	 */
	class getDataThread extends Thread {

		public void run() {
			authority = userInfoService.getUserAuthority(-1, "211001, 211002, 211003");
			handler.sendEmptyMessage(10000);
		}

	}
}
