/*
 * Shows one pending official document and lets the current user act on it as a normal handling, a
 * countersign or a sign-for, chosen by the "transactType" extra (default 1). onCreate wires the
 * views, then UpdateThread loads the opinion, body and forward permission off the main thread and
 * posts to UpdateHandler, which builds the type-specific option area, registers acceptance of the
 * work item and renders the body in a WebView. The OK button starts SendThread, which calls the
 * service for the current type and reports through SendHandler. Chosen users and scanned
 * attachments are read from static state in Variable, which onDestroy resets.
 */
package com.selritia.oa.client.activity.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.FocusableListener;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.datamodel.dispatch.Transactor;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 待办公文详情页面
 */
public class DispatchTransactInfoActivity extends Activity implements OnClickListener {
	/**
	 * Container that receives the WebView built by UpdateHandler for the document body.
	 */
	private LinearLayout contentLayout;
	private TextView dispatch_content_title, sendDepartmentText, fileNumText;
	private TextView receiveDepText;
	private WebView webView;
	private Button dispatch_content_ok, dispatch_user_select, ib_reset;
	private Spinner dispatch_content_action, dispatch_auditing_opinion_sign;
	/**
	 * Order matters: the selected index becomes execAction and is sent to the service as the
	 * action code, so 0 is approve, 1 countersign, 2 circulate, 3 return, 4 end and 5 void.
	 */
	private String[] spinnerList = { "审批", "会签", "传阅", "退回", "结束", "作废" };
	/**
	 * Only the selected position is kept (in transactorView) and sent to the service, so the order
	 * here defines the codes 0, 1 and 2.
	 */
	private String[] spinnerListsign = { "同意", "已阅", "请传阅" };
	
	private LinearLayout ll;
	private LinearLayout userSelect;
	private TextView select_user_name;
	private ImageView img1, img2;
	private EditText opinionEdit, opinionEdit2, opinionEdit3;

	private Activity activity = this;
	/**
	 * Does every network call for this screen; both the background threads and the main-thread
	 * acceptWork call go through this one instance.
	 */
	private DispatchService service = new DispatchService(this);
	/**
	 * Created during construction on the main thread, so its handleMessage runs on the UI thread
	 * even when a worker thread posts to it.
	 */
	private UpdateHandler handler = new UpdateHandler();
	/**
	 * Also created on the main thread; it receives results from SendThread and from the
	 * transactor-loading thread.
	 */
	private SendHandler sHandler = new SendHandler();

	private TextView tv_attachment;
	/**
	 * Filled by UpdateThread from getPendingContent; UpdateHandler dereferences it, which is safe
	 * only because message 0 is posted when it is non-null.
	 */
	private Dispatch dispatch = null;// 读数据
	/**
	 * Comes from the "dispatch" intent extra and supplies the id, node, mode and name used by
	 * every service call here.
	 */
	private Dispatch dispatchIntent = null;// 写数据
	/**
	 * Index of the action spinner; transactOne uses it both as the action code and to decide
	 * whether a next handler is required.
	 */
	private int execAction = 0;
	/**
	 * Position of the opinion spinner; starts at -1 until the spinner reports a selection.
	 */
	private int transactorView = -1;
	private Boolean isMessageHint = false;
	/**
	 * tag is passed to UserListener as the picker mode (1 after choosing approve, 0 after
	 * countersign or circulate). flag starts at 1 so the first attachment click resets the file
	 * scan; it becomes 2 after that, or 0 when the user picker opens for countersign or circulate,
	 * and either value skips the reset.
	 */
	private int tag, flag = 1;
	private Context mContext = this;

	private String opinion = "";
	private String isComeFromSearch = "";

	private int transactType = 0;
	/**
	 * Id given to acceptWork: the node id for types 1 and 2, the dispatch id for type 3, and 0 for
	 * any other type.
	 */
	private long acceptWorkId = 0;
	/**
	 * True while the option panel is collapsed; each tap on the border layout flips it.
	 */
	private boolean open = true;
	/**
	 * Reading mark sent with a sign-for; set to "已阅" while its checkbox is ticked, otherwise
	 * empty.
	 */
	private String auditing = "";
	private boolean isSendMessage = false;
	private Transactor transactor = null;
	private LayoutInflater inflater = null;

	private LinearLayout transactorLayout;// 下一步办理人显示布局
	private TableLayout lastSetpTransactorTableLayout;// 当前环节办理人
	private TableLayout applyUserTableLayout;// 申请人
	
	private RadioButton rbLastStepTransactor,rbApplyUser,rbOther;//办理人类型单选框
	
	private LinearLayout transactorSelectLayout;// 下一步办理人选择布局
	private LinearLayout transactorMoreOperateLayout;// 下一步办理人类型选择布局

	/**
	 * Boxed result of sendPendingInfo, written on SendThread and read right after on the same
	 * thread.
	 */
	private Boolean result;
	/**
	 * Maps the grid index to its checkbox; rebuilt by checkOne on every bind so the click listener
	 * sees the current boxes.
	 */
	private Map<Integer, CheckBox> map;
	private int transactorType = 0;// 下一步办理人类型,默认当前环节办理人，下一步可能几类办理人时（会签、传阅）
	/**
	 * Holds at most one id, because the click listener keeps only one last-step box checked.
	 */
	private String lastTransactorTypeIdStr = "";// 当前环节办理人IDS
	private String applyUserTypeIdStr = "";// 申请人ID
	/**
	 * Checked state per grid box under keys "sign0", "sign1"..., 0 or 1; the click listener reads
	 * it instead of the box's own state.
	 */
	private Map<String, Integer> mapSign = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		ActivityOperate.getAppManager().addActivity(this);
		// The layout must be set before any findViewById call in init, initView or the handlers.
		this.setContentView(R.layout.dispatch_transact_info);
		// Read before initData so the background load has the id and node it needs.
		dispatchIntent = (Dispatch) getIntent().getSerializableExtra("dispatch");
		isComeFromSearch = (String) getIntent().getSerializableExtra("search");
		transactType = getIntent().getIntExtra("transactType", 1);
		findViewById(R.id.dispatch_content_title).setSelected(true);
		// Order is required: initView ends with initTransactorView, which creates select_user_name
		// and the transactor layouts that onResume and the spinner callback use, and initData then
		// starts the load whose handler fills those views.
		init();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Runs after the user and file pickers return, so the shown names always follow the shared
		// static selections.
		select_user_name.setText(Utils.listToNameString(Variable.userList));
		String attachmentName = "";
		// Joins the first fileNum scanned files with commas, e.g. files a.doc and b.pdf give
		// "a.doc,b.pdf"; zero files give an empty label.
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		tv_attachment.setText(attachmentName);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared user and file selections so the next screen that opens the pickers
		// starts empty.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		super.onDestroy();
	}

	private void init() {
		ll = (LinearLayout) this.findViewById(R.id.dispatch_content_option);
		img1 = (ImageView) this.findViewById(R.id.dispatch_hide_2_f);
		img2 = (ImageView) this.findViewById(R.id.dispatch_hide_2);
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.dispatch_content_border_layout);
		// Opening from search hides the expander so the action panel is not offered.
		if (isComeFromSearch != null && isComeFromSearch.equals("search")) {
			rl.setVisibility(View.INVISIBLE);
			img1.setVisibility(View.INVISIBLE);
		}
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					ll.setVisibility(View.VISIBLE);
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.VISIBLE);
					open = false;
				} else {
					ll.setVisibility(View.GONE);
					img2.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					open = true;
				}
			}
		});
	}

	// 不同办理类型初始化不同的布局
	private void initTransactLayout(int transactType) {
		LinearLayout optionNormal = (LinearLayout) findViewById(R.id.option_normal);
		LinearLayout optionOther = (LinearLayout) findViewById(R.id.option_other);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		CheckBox cb2 = (CheckBox) findViewById(R.id.dispatch_detail_checkbox3_no);// 消息提醒
		LinearLayout sendMessageLay = (LinearLayout) findViewById(R.id.is_send_message);
		TextView optinActionText = (TextView) findViewById(R.id.option_action_text);

		// Keeps isSendMessage equal to the reminder checkbox; SendThread passes it to the handle
		// and countersign calls.
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSendMessage = true;
				} else {
					isSendMessage = false;
				}
			}
		});

		if (transactType == 1) {// 办理
			optionNormal.setVisibility(View.VISIBLE);
			optionOther.setVisibility(View.GONE);
			sendMessageLay.setVisibility(View.VISIBLE);
			optinActionText.setText("办理信息");

			// Handling and countersign accept the work item by node id; sign-for below uses the
			// dispatch id instead.
			acceptWorkId = dispatchIntent.getNode();
		} else if (transactType == 2) {// 会签
			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);
			View v = inflater.inflate(R.layout.dispatch_counter_sign_lay, null);
			optionOther.addView(v);
			// opinionEdit2 exists only for type 2 and opinionEdit3 only for type 3, which matches
			// the branch SendThread takes for the same transactType.
			opinionEdit2 = (EditText) v.findViewById(R.id.dispatch_counter_sign_edittext);
			sendMessageLay.setVisibility(View.VISIBLE);
			optinActionText.setText("办理信息");

			acceptWorkId = dispatchIntent.getNode();
		} else if (transactType == 3) {// 签收
			acceptWorkId = dispatchIntent.getDispatchId();

			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);
			View v = inflater.inflate(R.layout.dispatch_sign_for_lay, null);
			optionOther.addView(v);
			opinionEdit3 = (EditText) v.findViewById(R.id.dispatch_sign_for_edittext);
			CheckBox cb = (CheckBox) v.findViewById(R.id.dispatch_sign_for_cb);
			LinearLayout sendOpinionLay = (LinearLayout) v.findViewById(R.id.dispatch_sign_for_opinion_layout);
			TextView sendOpinionTv = (TextView) v.findViewById(R.id.dispatch_sign_for_opinion_text);

			sendMessageLay.setVisibility(View.GONE);
			optinActionText.setText("签收意见");

			// sendOpinion was fetched by UpdateThread before it posted message 0, so it is already
			// filled here; an empty string hides the sender's opinion block.
			if (sendOpinion.equals("")) {
				sendOpinionLay.setVisibility(View.GONE);
			} else {
				sendOpinionLay.setVisibility(View.VISIBLE);
				sendOpinionTv.setText(sendOpinion);
			}

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						auditing = "已阅";
					} else {
						auditing = "";
					}
				}
			});
		}
		// Runs for every type, including unknown ones with acceptWorkId still 0, and blocks the UI
		// thread for the service call.
		acceptWork();// 档案接收
	}

	private void initView() {
		dispatch_content_title = (TextView) this.findViewById(R.id.dispatch_content_title);
		contentLayout = (LinearLayout) this.findViewById(R.id.dispatch_content_text);
		sendDepartmentText = (TextView) this.findViewById(R.id.dispatch_content_detail_send_department);
		fileNumText = (TextView) this.findViewById(R.id.dispatch_content_detail_file_num);

		tv_attachment = (TextView) this.findViewById(R.id.dispatch_info_tv_attachment);
		ib_reset = (Button) this.findViewById(R.id.dispatch_info_ib_reset);
		tv_attachment.setOnClickListener(this);
		ib_reset.setOnClickListener(this);

		dispatch_content_ok = (Button) this.findViewById(R.id.dispatch_content_ok);
		dispatch_content_action = (Spinner) this.findViewById(R.id.dispatch_content_action);//办理方式
		dispatch_auditing_opinion_sign = (Spinner) this.findViewById(R.id.dispatch_auditing_opinion_sign);
		userSelect = (LinearLayout) this.findViewById(R.id.dispatch_action_user_select_lay);

		receiveDepText = (TextView) this.findViewById(R.id.dispatch_content_detail_receive_dep);
		opinionEdit = (EditText) this.findViewById(R.id.dispatch_detail_edit_text18_sign);

		ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(activity, R.layout.spinner, spinnerList);
		spinnerAdapter1.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_content_action.setAdapter(spinnerAdapter1);
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, spinnerListsign);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_auditing_opinion_sign.setAdapter(spinnerAdapter);

		// The send runs on SendThread so the service call stays off the UI thread; the dialog is
		// dismissed inside that thread.
		dispatch_content_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Utils.showProgressDialog(activity, "请稍候", "正在发送中...");
				new SendThread().start();
			}
		});

		dispatch_auditing_opinion_sign.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				transactorView = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// A Spinner reports its initial selection after layout, so this first fires with position
		// 0 and loads the transactor data without user input.
		dispatch_content_action.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				execAction = arg2;
				select_user_name.setText("");
				// Changing the action drops any users chosen for the previous action.
				UserSelectActivity.initUser();
				if ((arg2 == 0)) {//审批：选择下一步办理人
					// Approve needs the current-step handlers and applicant, loaded asynchronously
					// and bound when SendHandler gets 1025.
					getTransactorData();
					showTransactorMoreOperateLayout(1);
					tag = 1;
					userSelect.setVisibility(View.VISIBLE);
				} else if (arg2 == 1 || arg2 == 2) {// 会签、传阅
					showTransactorMoreOperateLayout(2);
					tag = 0;
					transactorType=2;
					userSelect.setVisibility(View.VISIBLE);
				} else {//其它
					showTransactorMoreOperateLayout(3);
					transactorType=2;
					userSelect.setVisibility(View.GONE);
				}
				// Rebinds the picker listener so it uses the tag chosen above.
				selectUser(tag);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		initTransactorView();
	}
	
	/**
	 * Mode 1 shows the three handler-type radios and resets them to the current-step handlers with
	 * no id chosen; mode 2 shows only the user picker; mode 3 hides the whole handler area.
	 */
	private void showTransactorMoreOperateLayout(int witch){
		if(witch==1){
			transactorMoreOperateLayout.setVisibility(View.VISIBLE);
			transactorLayout.setVisibility(View.VISIBLE);
			
			// Checking the radio button also fires the radio group listener, which sets the same
			// view and type as the lines below.
			rbLastStepTransactor.setChecked(true);
			rbApplyUser.setChecked(false);
			rbOther.setChecked(false);
			lastTransactorTypeIdStr="";
			transactorLayout.removeAllViews();
			transactorLayout.addView(lastSetpTransactorTableLayout);
			transactorType=0;
		}else if(witch==2){
			transactorMoreOperateLayout.setVisibility(View.GONE);
			transactorLayout.setVisibility(View.VISIBLE);
			
			transactorLayout.removeAllViews();
			transactorLayout.addView(transactorSelectLayout);
		}else if(witch==3){
			transactorMoreOperateLayout.setVisibility(View.GONE);
			transactorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches node info for the current node on a worker thread and posts 1025 so
	 * bindTransactorData runs on the UI thread.
	 */
	private void getTransactorData(){
		Utils.showProgressDialog(activity,"请稍候", "数据加载中");
		new Thread(){
			@Override
			public void run() {
				transactor=service.getNodeInfo(dispatchIntent.getNode(), 3);
				Utils.dismissProgressDialog();
				sHandler.sendEmptyMessage(1025);
			}
		}.start();
	}
	
	/**
	 * Builds the three views that transactorLayout swaps between; they are created once and
	 * reused, so each swap removes the current child before adding the next.
	 */
	private void initTransactorView(){
		if (inflater == null) {
			inflater = LayoutInflater.from(mContext);
		}
		//下一步办理人类型选择区域
		transactorMoreOperateLayout=(LinearLayout)findViewById(R.id.dispatch_next_step_transactor_more_operation);
		
		//下一步办理人
		transactorLayout=(LinearLayout)findViewById(R.id.dispatch_next_step_transactor);
		
		//下一步办理人单选选择区域
		transactorSelectLayout=(LinearLayout)inflater.inflate(R.layout.dispatch_next_step_transactor_select_layout, null);
		select_user_name=(TextView)transactorSelectLayout.findViewById(R.id.select_user_name);
		dispatch_user_select = (Button)transactorSelectLayout.findViewById(R.id.dispatch_user_select);
		
		// Both tables start empty and are filled by bindTransactorData after the node info
		// arrives.
		lastSetpTransactorTableLayout=new TableLayout(mContext);
		applyUserTableLayout=new TableLayout(mContext);
		
		transactorLayout.addView(lastSetpTransactorTableLayout);
		
		
		select_user_name.setOnClickListener(new FocusableListener(select_user_name));
		// Clears the chosen users so a new selection can start.
		dispatch_user_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_user_name.setText("");
				UserSelectActivity.initUser();
			}
		});
		
		RadioGroup radioGroup=(RadioGroup)findViewById(R.id.dispatch_next_step_radiogroup);
		rbLastStepTransactor=(RadioButton)findViewById(R.id.dispatch_next_step_rb1);
		rbApplyUser=(RadioButton)findViewById(R.id.dispatch_next_step_rb2);
		rbOther=(RadioButton)findViewById(R.id.dispatch_next_step_rb3);
		// The checked radio decides where transactOne takes the ids from: 0 the checked
		// current-step box, 1 the applicant id, 2 the users chosen in the picker.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dispatch_next_step_rb1:
					transactorType=0;
					transactorLayout.removeAllViews();
					transactorLayout.addView(lastSetpTransactorTableLayout);
					break;
				case R.id.dispatch_next_step_rb2:
					transactorType=1;
					transactorLayout.removeAllViews();
					transactorLayout.addView(applyUserTableLayout);
					break;
				case R.id.dispatch_next_step_rb3:
					transactorType=2;
					transactorLayout.removeAllViews();
					transactorLayout.addView(transactorSelectLayout);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Does nothing when the node info failed to load, leaving the previous tables in place.
	 */
	private void bindTransactorData(){
		if(transactor!=null){
			lastSetpTransactorTableLayout.removeAllViews();
			ArrayList<HashMap<String, Object>> lastSetpTransactors=transactor.getLastTransactors();
			// Entries with an empty name are dropped from the list itself before the grid is
			// built, so grid positions count only named entries.
			for(int i=0;i<lastSetpTransactors.size();i++){
				if("".equals(lastSetpTransactors.get(i).get("transactorName").toString())){
					lastSetpTransactors.remove(i);
					i--;// 删除后下一个元素前移，需重新检查当前位置
				}
			}
			int size = lastSetpTransactors.size();
			int numberOfColumn = 3;
			int numberOfRow;
			// Rows are the ceiling of size/3, e.g. 7 handlers give 3 rows with positions 0-2, 3-5
			// and only 6 in the last row.
			if(size%numberOfColumn==0){
				numberOfRow = size/numberOfColumn;
			}else{
				numberOfRow = size/numberOfColumn + 1;
			}	
			// 15 times (density plus 0.5) pixels, e.g. density 2 gives 37 px of left padding.
			int paddingLeft = (int) (15.0 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5));
			CheckBox[] checkBoxs = new CheckBox[size];// 定义复选框数组
			for (int i =0 ;i < numberOfRow;i++){
				TableRow tableRow = new TableRow(this);
				for(int j = 0; j < numberOfColumn; j++){
					int p=i*numberOfColumn+j;
					if(p<size){
						CheckBox cb = new CheckBox(getApplicationContext());
						String text=lastSetpTransactors.get(p).get("transactorName").toString();
						cb.setText(text);
						cb.setTextColor(Color.BLACK);
						cb.setButtonDrawable(R.drawable.grape_btn_check);
						cb.setPadding(paddingLeft, 0, 10, 0);
						// Tag and id both hold the grid position p; the click listener matches the
						// clicked box by comparing them.
						cb.setTag(p);// 给复选框添加标签
						cb.setId(p);// 给复选框id编号
						checkBoxs[p] = cb;// 添加到复选框数组
						tableRow.addView(cb);
					}
				}
				lastSetpTransactorTableLayout.addView(tableRow); 
			}
			
			applyUserTableLayout.removeAllViews();
			// The applicant is shown pre-checked and cannot be unchecked; its id is used only when
			// the applicant radio is selected.
			CheckBox cb=new CheckBox(getApplicationContext());
			String text=transactor.getApplyUserName();
			cb.setText(text);
			cb.setTextColor(Color.BLACK);
			cb.setButtonDrawable(R.drawable.grape_btn_check);
			cb.setPadding(paddingLeft, 0, 10, 0);
			cb.setChecked(true);
			cb.setClickable(false);
			applyUserTableLayout.addView(cb);
			applyUserTypeIdStr=transactor.getApplyUserId()+"";
			// Registers single-selection handling on the new boxes and resets their checked flags
			// to 0.
			checkOne(checkBoxs);
		}
	}
	
	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Enforces a single selection: the clicked box toggles by its stored flag and every
			// other box is unchecked, e.g. clicking box 1 then box 2 leaves only box 2 checked
			// with its transactorId stored, and clicking box 2 again unchecks it and clears the
			// id.
			for(int i = 0;i < map.size();i++){
				String tmp = "";
				if(map.get(i).getId() == Integer.parseInt(v.getTag().toString())){
					if (mapSign.get("sign" + i) == 0) {// 判断状态，是否被选中
						// Set explicitly from mapSign because the box has already toggled its own
						// state before this listener runs.
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						tmp = transactor.getLastTransactors().get(i).get("transactorId")+"";
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, 0);
						lastTransactorTypeIdStr = "";
					}
				}else{
					map.get(i).setChecked(false);// 不是选择的id
					mapSign.put("sign" + i, 0);
				}
				// The id string is overwritten when a box becomes checked, and cleared above when
				// the checked box is clicked off.
				if(!tmp.equals("")){
					lastTransactorTypeIdStr=tmp;
				}
			}
		}
	};
	
	/**
	 * 选择部分监听事件（单选）
	 */
	private void checkOne(CheckBox[] checkBoxs) {
		// A fresh map per bind ties indices to the current boxes; earlier mapSign keys beyond the
		// new size stay but are never read, since the listener loops up to map.size().
		map = new HashMap<Integer, CheckBox>();// 定义集合，将数组放到集合里面
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);// 将所有的复选框添加到集合里面
			mapSign.put("sign" + i, 0);// 定义状态集合
		}
	}

	private void selectUser(int tag) {
		// Replaces the FocusableListener set in initTransactorView with one that opens the user
		// picker.
		select_user_name.setOnClickListener(new UserListener(activity, tag, isMessageHint, 1) {
			public void onClick(View v) {
				select_user_name.setFocusable(true);
				select_user_name.setFocusableInTouchMode(true);
				// Setting flag to 0 here means a later attachment click no longer resets the file
				// scan.
				if (execAction == 1 || execAction == 2) {// 会签、传阅
					flag = 0;
				}
				super.onClick(v);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dispatch_info_tv_attachment:
			// Only the first attachment click clears earlier file selections; later clicks keep
			// adding to them.
			if (flag == 1) {// 首次选择附件时先重置
				flag = 2;
				FileScanActivity.initFileScan();
			}
			Utils.startActivity(activity, FileScanActivity.class);
			break;
		case R.id.dispatch_info_ib_reset:
			tv_attachment.setText("");
			// Clears the shared file list along with the label, so onResume will not bring the
			// names back.
			FileScanActivity.initFileScan();
			break;
		}
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	private void initTranspondView() {
		Button button = (Button) findViewById(R.id.dispatch_transpond);
		// isAllowTranspond was set by UpdateThread before it posted the message that calls this.
		if (isAllowTranspond) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, DispatchTranspondActivity.class);
				// The forward screen receives only the dispatch id.
				intent.putExtra("dispatchId", dispatchIntent.getDispatchId());
				startActivity(intent);
			}
		});
	}

	// 根据办理类型不同，接受档案不同
	private void acceptWork() {
		Utils.showLog("AAA", "transactType:" + transactType + "-------------acceptWorkId" + acceptWorkId);
		// The result is only logged; a failed acceptance does not change the screen.
		int result = service.acceptWork(transactType, acceptWorkId);
		Utils.showLog("AAA", "result:" + result);
	}

	class UpdateThread extends Thread {
		public void run() {
			// Without an intent dispatch nothing is loaded and the screen stays empty.
			if (dispatchIntent == null) {
				Utils.dismissProgressDialog();
			} else {
				// These three values are written before the handler message is posted, so
				// UpdateHandler and the methods it calls see them.
				sendOpinion = service.getOpinion(dispatchIntent.getDispatchId(), UserInfo.userId);// 签收意见
				dispatch = service.getPendingContent(dispatchIntent.getDispatchId());
				isAllowTranspond = service.isAllowTranspond(dispatchIntent.getDispatchId());
				// When the content fails to load no message is posted, so the body, option area
				// and acceptWork never run.
				if (dispatch != null) {
					handler.sendEmptyMessage(0);
				}
				Utils.dismissProgressDialog();
			}
		}
	}

	class UpdateHandler extends Handler {
		/**
		 * Ignores msg.what; message 0 is the only one posted to it.
		 */
		public void handleMessage(Message msg) {
			initTranspondView();
			initTransactLayout(transactType);
			dispatch_content_title.setText(dispatchIntent.getDispatchName());
			sendDepartmentText.setText(dispatch.getSendDepartment());
			fileNumText.setText(dispatch.getFileNum());
			receiveDepText.setText(dispatch.getReceiveDep());
			StringBuffer content = new StringBuffer(dispatch.getContent());
			// Newlines are added only when the body holds neither "</" nor "&". The bound is re-read
			// as the buffer grows, so later lines hold 29 original characters: 65 chars get breaks
			// at index 30 and 60, giving 30, 29 and 6.
			if (!content.toString().contains("</") && !content.toString().contains("&")) {
				for (int i = 1; i <= content.length() / 30; i++) {
					content.insert(i * 30, "\n");
				}
			}
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.webview, null);
			webView = (WebView) view.findViewById(R.id.wevView_content);
			// Zero is a fully transparent colour, so the layout background shows behind the page.
			webView.setBackgroundColor(0);
			WebSettings webSettings = webView.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			// 设置出现缩放工具
			webSettings.setBuiltInZoomControls(true);
			// Relative links in the body resolve against Global.WebServerPath; "about:blank" is
			// the history URL.
			webView.loadDataWithBaseURL(Global.WebServerPath, content.toString(), "text/html", "UTF-8",
					"about:blank");
			contentLayout.addView(webView);
		}
	}

	/**
	 * Set by UpdateThread and read on the UI thread after message 0 arrives.
	 */
	private String sendOpinion = "";
	private boolean isAllowTranspond = false;

	class SendThread extends Thread {

		public void run() {
			// A Looper lets code on this thread create handlers and toasts. On the network branch
			// the looper is quit just before loop(), so loop() returns and the thread ends.
			Looper.prepare();
			// When offline nothing is sent and 1024 shows the network toast.
			if (!Utils.isNetworkAvailable(DispatchTransactInfoActivity.this.activity)) {
				Utils.dismissProgressDialog();
				sHandler.sendEmptyMessage(1024);
			} else {
				// Any transactType other than 1, 2 or 3 sends nothing and only closes the dialog.
				if (transactType == 1) {
					transactOne();// 办理
				} else if (transactType == 2) {
					transactTwo();// 会签
				} else if (transactType == 3) {
					transactThree();// 签收
				}
				Utils.dismissProgressDialog();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}

		/**
		 * 定义办理流程
		 */
		private void transactOne() {
			opinion = opinionEdit.getText().toString();
			String transactorIds = "";
			// transactorType picks the id source to match the view the user last saw for the next
			// handler.
			if (transactorType == 0) {
				transactorIds = lastTransactorTypeIdStr;
			}else if(transactorType == 1){
				transactorIds = applyUserTypeIdStr;
			}else if(transactorType == 2){
				transactorIds = Utils.listToIdString(Variable.userList);
			}
			Utils.showLog("STR", "transactorIds:" + transactorIds);
			// && binds tighter than ||, so return, end and void (3, 4, 5) send even with no ids,
			// while approve, countersign and circulate need at least one id; e.g. execAction 0
			// with nothing selected posts 2 and the "请选择办理人" toast.
			if (execAction != 0 && execAction != 1 && execAction != 2 || !transactorIds.equals("")) {
				result = service.sendPendingInfo(dispatchIntent.getDispatchId(), dispatchIntent.getNode(),
						dispatchIntent.getMode(), execAction, opinion, transactorView, transactorIds,
						isSendMessage);
				if (result) {
					sHandler.sendEmptyMessage(1);
				} else {
					sHandler.sendEmptyMessage(0);
				}
			} else {
				Utils.dismissProgressDialog();
				sHandler.sendEmptyMessage(2);
			}
		}

		private void transactTwo() {
			opinion = opinionEdit2.getText().toString();
			// The service's int is posted as the message code, so 1 closes the screen, 0 shows
			// failure, and a value with no case shows nothing.
			int result = service.dispatchCounterSign(dispatchIntent.getNode(), opinion, isSendMessage);
			sHandler.sendEmptyMessage(result);
		}

		private void transactThree() {
			opinion = opinionEdit3.getText().toString();
			// The reading mark comes from the sign-for checkbox; the result code is forwarded like
			// in transactTwo.
			int result = service.dispatchSign(dispatchIntent.getDispatchId(), auditing, opinion);
			sHandler.sendEmptyMessage(result);
		}
	}

	class SendHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 发送失败
				Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
				// Global.dispatchId is shared static state: 0 after a failure, the sent dispatch
				// id after a success.
				Global.dispatchId = 0;
				break;
			case 1:// 发送成功
				Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
				Global.dispatchId = dispatchIntent.getDispatchId();
				// Only success closes the screen; onDestroy then clears the shared user and file
				// selections.
				finish();
				break;
			case 2:// 选择办理人
				Toast.makeText(activity, "请选择办理人", Toast.LENGTH_SHORT).show();
				break;
			case 1024:
				Utils.showToast(activity, "网络连接中断， 请检查手机网络");
				break;
			case 1025:
				// Posted by the getTransactorData thread once the node info request has returned.
				bindTransactorData();
				break;	
			}
		}
	}
}
