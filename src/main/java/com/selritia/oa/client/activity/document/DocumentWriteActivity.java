/*
 * Compose-and-send screen for routing a document, either through a workflow process or straight to
 * chosen handlers. onCreate binds the views, and initData starts getDataThread, which loads the
 * process, settings, user jobs, authority flags and module list, then posts message 3 so init and
 * the spinners are built on the main thread. Choosing a next node in sp3 fetches that node's
 * detail on another thread and posts 1002, which rebuilds the default-handler checkbox table and
 * the sp4 choice. Picks made in other screens come back through static Variable fields, which
 * onRestart and SendThread read. SendThread validates the form, calls sendApplyContent and passes
 * the result code to ResultHandler.
 */
package com.selritia.oa.client.activity.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.FileScanActivity2;
import com.selritia.oa.client.activity.common.ResultHandler;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.user.UnitDepActivity;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.datamodel.document.Member;
import com.selritia.oa.client.datamodel.document.OptionNode;
import com.selritia.oa.client.datamodel.document.SettingInfo;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流转发文
 * 
 */
public class DocumentWriteActivity extends Activity {

	/**
	 * Taken from the "document" intent extra in onCreate; its type id selects the process to load
	 * and is sent as moduleId.
	 */
	private Document document;
	/**
	 * Loaded by getDataThread. Its option nodes fill sp3, and its bind flag chooses between the
	 * flow layout and the direct handler-pick layout.
	 */
	private com.selritia.oa.client.datamodel.document.Process process;
	
	/**
	 * sp1 holds the priority, sp2 the sender's job, sp3 the next node, and sp4 the choice between
	 * default and other handlers.
	 */
	private Spinner sp1, sp2, sp3, sp4;
	private CheckBox cb1, cb2, cb4;
	private Button b1, b2, b3, b4, button1, button2, contentButton,
			transactorReset;
	private TextView tvNote, attachmentText, contentText,
			transactorSelectText, defaultTransactorNote, transactorSeleNo;
	private LinearLayout layout1, layout2, layout3, docSendStraightLay, layout4;
	private TableLayout tableLayoutSingle, tableLayoutMulti; // 定义表格布局
	private EditText sendDpEdit, copySendDpEdit, mainTopicEdit, docNumEdit,
			docNameEdit, checkPeopleEdit;

	/**
	 * Department text saved by getInputText before a picker screen opens, so onRestart can put it
	 * back when the picker returned nothing.
	 */
	private String sendDepTextTmp, copyDepTextTmp;
	/**
	 * nextNode is the node id of the current sp3 choice and is sent with the request. It stays 0
	 * if sp3 never reports a selection.
	 */
	private long moduleId, nextNode;

	/**
	 * priority is the sp1 position (0 to 2 for the three levels). depId and jobId come from the
	 * User at the chosen sp2 position.
	 */
	private int priority, depId, jobId;
	private String sendDp, copySendDp, mainTopic, docNum, docName,
			checkPeople;
	/**
	 * transactorIds is a comma-separated id list. Multi mode builds it in the checkbox listeners,
	 * single mode overwrites it with selectedValue at send time, and other-handler mode replaces
	 * it with ids from Variable.userList.
	 */
	private String transactorIds, transactorName;
	/**
	 * sp4's listener compares the chosen entry with the literal "其他办理人", so that label text also
	 * drives behaviour.
	 */
	private String[] spinnerList = new String[] { "一般", "紧急", "特急" },
			userJobSpinners, transactors = new String[] { "默认办理人",
					"其他办理人" }, defaultTransactorTmp;
	private String userJob, userAuthority;
	private boolean sendMessage, sendStraight, allowDocNumSame,
			hasDefaultTransactor, isBindProcess, isAllowOtherTransactor,
			isAllowMultiTransactor;
	/**
	 * List of User records, one per job of the current user. Positions in this list,
	 * userJobSpinners and sp2 all line up.
	 */
	private PageData userInfoPd;
	/**
	 * Single-select default-handler boxes. Array index, view id and tag all equal the member's
	 * index.
	 */
	private CheckBox[] checkBoxs;
	private CheckBox cb3;
	private int tag;

	private Context mContext;
	private UserInfoService userInfoService;
	private DocumentService documentService;
	private SettingInfo mSettingInfo;
	private boolean isAllowSendStraight; // 是否开启直接发送

	/**
	 * Starts at 1. The first tap on the attachment text clears earlier file-scan state and sets it
	 * to 2, so later taps keep the picked files.
	 */
	private int flag;
	private int userJobPosition, witchNodeNum;
	private Boolean isMessageHint;
	private boolean otherTransactor;

	private Activity activity = this;
	private ResultHandler mResultHandler;
	private Resources themeResources = null;
	private String pkgName = "";

	private boolean isAutoCreateFileNum;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Worker threads
	 * post codes to it: 1024 for no network, 1002 for node detail ready, 3 for initial data ready,
	 * 4 for file-number settings ready, and 10000 to 10002 for send validation errors.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1024:
				// 网络异常
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
				break;
			case 1002:
				// nodeDetail is written by the getNodeDetail thread just before it posts 1002. If
				// that thread got null, nothing is rebuilt.
				if (nodeDetail != null) {
					isAllowMultiTransactor = nodeDetail.isAllowMultiTransactor();
					if (isAllowMultiTransactor) {
						tableLayoutMulti.setVisibility(View.VISIBLE);
						tableLayoutSingle.setVisibility(View.GONE);
						// Multi mode shows a toggle per member and builds transactorIds directly.
						// Single mode below works through clickListener and selectedValue.
						addDefaultTransactorMulti(nodeDetail);
					} else {
						tableLayoutMulti.setVisibility(View.GONE);
						tableLayoutSingle.setVisibility(View.VISIBLE);
						addDefaultTransactorSingle(nodeDetail);
					}
					isAllowOtherTransactor = nodeDetail.isAllowOtherTransactor();
					// Null when the node has no members. initSpinner2 then forces the "other
					// handler" path, so this must be set before that call.
					defaultTransactorTmp = getDefaultTransactor(nodeDetail);
					transactorSelect(isAllowMultiTransactor);
					initSpinner2();
				}
				break;
			case 3:

				// isAutoCreateFileNum starts its own thread, which later posts 4. init fills the
				// form, and setting sp3's adapter leads to the first getNodeDetail request.
				isAutoCreateFileNum();
				init();
				initSpinnerModule();
				break;
				
			case 4:
				Utils.showLog("doc", "isAutoCreateFileNum:" + isAutoCreateFileNum);
				// The module chooser is shown only when numbers are generated automatically;
				// showFileNum fills docNumEdit from the chosen module.
				if (isAutoCreateFileNum) {
					fileNumModuleLayout.setVisibility(View.VISIBLE);
				} else {
					fileNumModuleLayout.setVisibility(View.GONE);
				}
				
				// Hides the whole file-number row, which is a separate layout from the module
				// chooser.
				if (isHideFileNum) {
					hideFileNumView();
				}
				
				break;
				
			case 10000:
				Utils.showToast(activity, "请选择办理人");
				break;
			case 10001:
				Utils.showToast(activity, "带*号选项不能为空");
				break;
			case 10002:
				Utils.showToast(activity, "内容只允许doc文档，请重新选择");
				break;
			}
		}
	};
	/**
	 * Transactor id of the one checked single-select box, or "" when none is checked. SendThread
	 * copies it into transactorIds.
	 */
	private String selectedValue = "";
	/**
	 * Makes the single-select boxes act like radio buttons. Each click unchecks every other box,
	 * and the clicked box flips using mapSign rather than isChecked(), because a CheckBox has
	 * already toggled itself when onClick runs. For example, with boxes 0 to 2, clicking box 1
	 * sets sign1 to 1 and stores member 1's id; clicking it again clears it, and selectedValue
	 * stays "" because it was reset at the top.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedValue = "";
			for (int i = 0; i < map.size(); i++) {
				String tmp = "";
				// A box's tag and id are both its member index, so comparing the map entry's id
				// with the tag finds the clicked box.
				if (!(map.get(i).getId() == (Integer.parseInt(v.getTag()
						.toString())))) {
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, 0);
				} else {
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						// members is indexed by the box id, which matches because
						// addDefaultTransactorSingle built the boxes from the same filtered list.
						tmp = (members.get(map.get(i).getId()))
								.getTranscatorId()
								+ "";
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, 0);
					}
				}
				if (!tmp.equals("")) {
					selectedValue = tmp;
				}
			}
		}
	};
	/**
	 * Box index to box, rebuilt by checkOne each time the single table is rebuilt.
	 */
	private Map<Integer, CheckBox> map;
	// 默认办理人
	private List<Member> members;
	// 记录默认办理人是否选中
	private Map<String, Integer> mapSign;
	private RelativeLayout fileNumModuleLayout;
	private Spinner fileNumModuleSpinner;

	private PageData pdModule = new PageData();
	private OptionNode nodeDetail;

	private boolean isHideFileNum;
	private SimpleDateFormat format;

	/**
	 * Runs when returning from the handler, department or file picker screens, and copies their
	 * static results into the form.
	 */
	@Override
	protected void onRestart() {
		transactorSelectText.setText(Utils.listToNameString(Variable.userList));
		transactorSeleNo.setText(Utils.listToNameString(Variable.userList));
		
		// An empty department list means the picker returned nothing, so the text saved by
		// getInputText is restored instead of being blanked.
		if (Variable.departmentList.size() == 0) {
			sendDpEdit.setText(sendDepTextTmp);
		} else {
			sendDpEdit.setText(Utils
					.listToDepartment(Variable.departmentList));
		}
		if (Variable.copyDepartmentList.size() == 0) {

			copySendDpEdit.setText(copyDepTextTmp);
		} else {
			copySendDpEdit.setText(Utils
					.listToDepartment(Variable.copyDepartmentList));
		}
		String fileName = "";
		// Joins the first Variable.fileNum picked file names with commas; two files "a.doc" and
		// "b.pdf" give "a.doc,b.pdf".
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				fileName += ",";
			}
			fileName += Variable.fileArray[i].getName();
		}
		attachmentText.setText(fileName);
		contentText.setText(Variable.contentName);
		super.onRestart();
	}

	/**
	 * Clears the static selection state of the picker screens so the next compose screen does not
	 * inherit this one's picks.
	 */
	@Override
	protected void onDestroy() {
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		UnitDepActivity.initDepartment();
		super.onDestroy();
	}

	/**
	 * The theme and top bar are applied before the views are bound. document must be read before
	 * initData, because the loading thread uses its type id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_write);
		initAppContext();
		document = (Document) getIntent().getSerializableExtra("document"); // 获取文档
		initView();
		initData();
	}

	/**
	 * 设置主题
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The district name picks which top bar binding runs.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData(); // 加载Topbar
		} else {
			topbar.bindData(); // 加载Topbar
		}
		initTheme();
	}

	/**
	 * 动态加载主题
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void initTheme() {
		// Falls back to this app's own resources when no global theme is set, so the "bg" lookup
		// always has something to search.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		findViewById(R.id.document_write).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}
	
	/**
	 * Resets all form state and starts the load. The progress dialog stays up until getDataThread
	 * dismisses it.
	 */
	private void initData() {  
		mContext = DocumentWriteActivity.this;
		mResultHandler = new ResultHandler(activity); // 处理返回结果
		userInfoService = new UserInfoService(mContext);
		documentService = new DocumentService(mContext);
		isAllowSendStraight = false;
		flag = 1;
		userJobPosition = -1;
		witchNodeNum = -1;
		isMessageHint = false;
		otherTransactor = false;
		transactorIds = "";
		sendMessage = false;
		sendStraight = false;
		allowDocNumSame = false;
		hasDefaultTransactor = false;
		isBindProcess = false; // 是否绑定流程
		isAllowOtherTransactor = false; // 是否允许其他办理人
		isAllowMultiTransactor = false; // 是否允许多条办理人

		sendDepTextTmp = "";
		copyDepTextTmp = "";

		nodeDetail = null;
		members = null;
		// Must exist before checkOne, which writes the "sign" entries used by clickListener.
		mapSign = new HashMap<String, Integer>();
		
		isHideFileNum = false;
		format = null;
		isAutoCreateFileNum = false;

		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		new getDataThread().start();
	}

	/**
	 * Does the blocking service calls off the main thread and hands the results to mHandler with
	 * message 3.
	 */
	class getDataThread extends Thread {

		@Override
		public void run() {
			// 检查网络是否有效
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.dismissProgressDialog();
				mHandler.sendEmptyMessage(1024);
				return;
			}
			
			long typeId = document.getTypeId();
			process = documentService.getProcessDetail(0, typeId); // 流程
			mSettingInfo = documentService.getSettingInfo(); // 获取设置信息
			userInfoPd = userInfoService.getUserInfoList(0); // 查找经办人
			// The comma-separated reply is split in init: the first value controls direct send and
			// the second controls the send button.
			userAuthority = userInfoService.getUserAuthority(-1,
					"219001, 219002"); // 流转发文权限

			// 发文模块
			pdModule = documentService.getModuleListNew(63);
			
			// Message 3 is posted before the dialog is dismissed, so setup starts as soon as the
			// main thread handles it.
			mHandler.sendEmptyMessage(3);
			Utils.dismissProgressDialog();
		}
	}

	/** 初始化 */
	private void init() {
		if (process != null) {
			isBindProcess = process.isIsbindProcess();
		}
		
		if (userInfoPd != null) {
			// Builds one sp2 label, the job name, per user record, in list order.
			userJobSpinners = new String[userInfoPd.getList().size()];
			for (int i = 0; i < userInfoPd.getList().size(); i++) {
				User u = (User) userInfoPd.getList().get(i);
				userJobSpinners[i] = u.getJobName();
			}
		}
		// When the authority string is null, none of the spinners, text listeners or layout
		// choices below are set up.
		if (userAuthority != null) {
			// 直接发送，是否同时发送短信
			String[] tmp = userAuthority.split(",");
			// Direct send is offered when the first value is empty or non-zero. A reply of "0,1"
			// hides the direct-send row and shows the send button.
			if (tmp[0].equals("") || Integer.parseInt(tmp[0]) != 0) {
				isAllowSendStraight = true;
				docSendStraightLay.setVisibility(View.VISIBLE);
			} else {
				isAllowSendStraight = false;
				docSendStraightLay.setVisibility(View.GONE);
			}

			// The send button b3 appears only when the second value is exactly 1; otherwise a note
			// is shown in its place.
			if (tmp[1].equals("") || !(Integer.parseInt(tmp[1]) == 1)) {
				b3.setVisibility(View.GONE);
				tvNote.setVisibility(View.VISIBLE);
			} else {
				b3.setVisibility(View.VISIBLE);
				tvNote.setVisibility(View.GONE);
			}
			// Without a bound process there is no node flow, so otherTransactor is forced true and
			// sending always takes ids from Variable.userList.
			if (isBindProcess) {
				layout1.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.GONE);
			} else {
				otherTransactor = true;
				layout1.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				transactorSelectNo(false);
			}
			initSpinner();
			initTextView();
		}
	}

	/** 控件初始化 */
	private void initView() {
		sp1 = (Spinner) findViewById(R.id.document_write_priority_spinner);
		sp2 = (Spinner) findViewById(R.id.document_write_job_spinner);

		sp3 = (Spinner) findViewById(R.id.document_write_spinner2);
		sp4 = (Spinner) findViewById(R.id.document_write_spinner3);

		sendDpEdit = (EditText) findViewById(R.id.document_write_edit1);
		copySendDpEdit = (EditText) findViewById(R.id.document_write_edit2);
		mainTopicEdit = (EditText) findViewById(R.id.document_write_edit3);
		docNumEdit = (EditText) findViewById(R.id.document_write_edit4);
		docNameEdit = (EditText) findViewById(R.id.document_write_edit5);
		checkPeopleEdit = (EditText) findViewById(R.id.document_write_edit7);

		tvNote = (TextView) findViewById(R.id.document_write_text_note);
		attachmentText = (TextView) findViewById(R.id.document_tv_attachment);
		contentText = (TextView) findViewById(R.id.document_write_doc_select);
		transactorSelectText = (TextView) findViewById(R.id.transactor_select_text);
		defaultTransactorNote = (TextView) findViewById(R.id.doc_write_default_transactor_note);
		fileNumModuleLayout = (RelativeLayout) findViewById(R.id.document_write_module_layout);
		fileNumModuleSpinner = (Spinner) findViewById(R.id.document_write_module_spinner);
		
		b1 = (Button) findViewById(R.id.document_write_reset);
		b2 = (Button) findViewById(R.id.document_write_button2);
		b3 = (Button) findViewById(R.id.document_write_button3);
		b4 = (Button) findViewById(R.id.document_write_button4);
		contentButton = (Button) findViewById(R.id.document_write_content_reset);

		cb1 = (CheckBox) findViewById(R.id.document_write_checkbox1);
		cb2 = (CheckBox) findViewById(R.id.document_write_checkbox2);
		cb4 = (CheckBox) findViewById(R.id.doc_num_checkbox);

		layout1 = (LinearLayout) findViewById(R.id.doc_ly2);
		layout2 = (LinearLayout) findViewById(R.id.transactor_default_lay);
		layout3 = (LinearLayout) findViewById(R.id.transactor_select_layout);
		docSendStraightLay = (LinearLayout) findViewById(R.id.document_send_straight_lay);
		layout4 = (LinearLayout) findViewById(R.id.doc_ly5);

		transactorSeleNo = (TextView) findViewById(R.id.document_tv_transactor_sele);
		transactorReset = (Button) findViewById(R.id.document_transactor_reset);
		tableLayoutSingle = (TableLayout) findViewById(R.id.document_write_transactor_layy_single);
		tableLayoutMulti = (TableLayout) findViewById(R.id.document_write_transactor_lay);
		button1 = (Button) findViewById(R.id.document_write_send_dep_select); // 发文机构选择
		button2 = (Button) findViewById(R.id.document_write_copy_send_dep_select);
		if (isAllowSendStraight) {
			docSendStraightLay.setVisibility(View.VISIBLE);
		} else {
			docSendStraightLay.setVisibility(View.GONE);
		}

		initCheckBox();
		initButton();
	}
	
	/**
	 * 隐藏文号
	 */
	private void hideFileNumView() {
		View view = findViewById(R.id.document_write_filenum_layout);
		view.setVisibility(View.GONE);
	}

	/** 初始化下列选项 */
	private void initSpinner() {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp1.setAdapter(spinnerAdapter);
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				priority = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ArrayAdapter<String> userJobAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, userJobSpinners);
		userJobAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp2.setAdapter(userJobAdapter);
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (userInfoPd != null) {
					// The same position indexes userJobSpinners and the user list, because both
					// were built in the same loop.
					userJob = userJobSpinners[position];
					depId = ((User) userInfoPd.getList().get(position))
							.getDepartmentId();
					jobId = ((User) userInfoPd.getList().get(position))
							.getJobId();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Null when process is null. sp3 then gets no adapter, its listener never fires, and
		// nextNode stays 0.
		String[] tmp = fromProcess(process);
		if (tmp != null) {
			ArrayAdapter<String> nextNodeAdapter = new ArrayAdapter<String>(mContext,
					R.layout.spinner, fromProcess(process));
			nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp3.setAdapter(nextNodeAdapter);
		}
		sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Android also reports the initial selection when an adapter is set, so the first
				// node's detail loads without any user action.
				witchNodeNum = position;
				if (process != null) {
					nextNode = process.getOptionNode().get(position)
							.getNodeId();
				}
				// Each node change starts a new fetch, and each reply posts 1002, which rebuilds
				// the handler tables for that node.
				getNodeDetail(0 , nextNode);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * 获取下一环节的详情
	 * @param docId
	 * @param nodeId
	 */
	private void getNodeDetail(final long docId, final long nodeId){
		new Thread(){

			@Override
			public void run() {
				nodeDetail = documentService.getOptionNodeDetail(docId, nodeId);
				mHandler.sendEmptyMessage(1002);
			}
			
		}.start();
	}

	/** 下一环节办理人 */
	private void initSpinner2() {
		ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, transactors);
		transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp4.setAdapter(transactorAdapter);
		if (defaultTransactorTmp == null) {
			sp4.setSelection(1, true);
			layout3.setVisibility(View.VISIBLE);
			otherTransactor = true;
		}
		sp4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								if (transactors[position].equals("其他办理人")) {
									otherTransactor = true;
									// When the node has defaults but forbids other handlers, only
									// a note is shown and the picker layout stays hidden.
									// otherTransactor is still set true.
									if (defaultTransactorTmp != null
											&& !isAllowOtherTransactor) {
										defaultTransactorNote
												.setVisibility(View.VISIBLE);
										layout2.setVisibility(View.GONE);

										defaultTransactorNote
												.setText("该环节不允许其他办理人，请选择默认办理人");
									} else {
										layout3.setVisibility(View.VISIBLE);
										layout2.setVisibility(View.GONE);
										defaultTransactorNote
												.setVisibility(View.GONE);
									}
									hasDefaultTransactor = false;
								} else {
									otherTransactor = false;
									if (defaultTransactorTmp != null) {
										layout2.setVisibility(View.VISIBLE);
										layout3.setVisibility(View.GONE);
										defaultTransactorNote.setVisibility(View.GONE);
									} else {
										layout3.setVisibility(View.GONE);
										defaultTransactorNote.setVisibility(View.VISIBLE);
									}
									hasDefaultTransactor = true;
								}
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
	}

	// 获得默认办理人
	private String[] getDefaultTransactor(OptionNode optionNode) {
		String[] transactorTmps = null;
		List<Member> members = optionNode.getListMember();
		String transactorName = "";
		String transactorId = "";
		if (members.size() != 0) {
			transactorTmps = new String[2];
			for (int i = 0; i < members.size(); i++) {
				transactorName += members.get(i).getTranscatorName() + ",";
				transactorId += members.get(i).getTranscatorId() + ",";
			}
			transactorTmps[0] = transactorName.substring(0, transactorName
					.lastIndexOf(","));
			transactorTmps[1] = transactorId.substring(0, transactorId
					.lastIndexOf(","));
		}
		return transactorTmps;
	}

	// 获得输入文本
	private void getInputText() {
		sendDepTextTmp = sendDpEdit.getText().toString();
		copyDepTextTmp = copySendDpEdit.getText().toString();
	}

	/** 按钮初始化 */
	private void initButton() {
		// 清空附件
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attachmentText.setText("");
				FileScanActivity.initFileScan();

			}
		});

		// 清空用户
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
			}
		});

		// The progress dialog is dismissed by SendThread on every path that reaches a validation
		// or send result.
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送
				Utils.showProgressDialog(activity, "请稍侯", "正在发送中...");
				new SendThread().start();
			}
		});

		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 返回
				finish();
			}
		});

		contentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				contentText.setText("");
				FileScanActivity2.initFileScan();
			}
		});
		
		transactorReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transactorSeleNo.setText("");
				UserSelectActivity.initUser();
			}
		});

		// Passes dep 1, while the copy-to button passes 2. onRestart fills sendDpEdit from
		// Variable.departmentList and copySendDpEdit from Variable.copyDepartmentList.
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getInputText();
				Intent intent = new Intent(activity, UnitDepActivity.class);
				intent.putExtra("dep", 1);
				startActivity(intent);
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getInputText();
				Intent intent = new Intent(activity, UnitDepActivity.class);
				intent.putExtra("dep", 2);
				startActivity(intent);
			}
		});
	}

	// 添加默认办理人-单选
	private void addDefaultTransactorSingle(OptionNode optionNode) {
		tableLayoutSingle.removeAllViews();
		members = optionNode.getListMember();
		for (int i = 0; i < members.size(); i++) {
			if ("".equals(members.get(i).getTranscatorName())) {
				// Removing shifts the next member into index i, so i is stepped back to check that
				// slot again.
				members.remove(i);
				i--;
			}
		}
		int size = members.size(); // 数据长度
		int numberOfRow; // 行数
		int numberOfColumn = 3; // 列数
		// Row count is the ceiling of size / 3; 7 members give 3 rows, and the last row holds one
		// box.
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Scales a 15-unit padding by density plus 0.5; a density of 2.0 gives (int)(15 * 2.5) =
		// 37 pixels.
		int paddingLeft = (int) (15 * (density + 0.5));
		checkBoxs = new CheckBox[size];
		for (int i = 0; i < numberOfRow; i++) { // 外层循环创建行
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) { // 内层循环创建列
				int p = i * numberOfColumn + j;
				if (p < size) {
					CheckBox cb = new CheckBox(getApplicationContext());
					String text = members.get(p).getTranscatorName(); // 勾选项标签
					cb.setText(text);
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					// The tag and id both carry the member index; clickListener matches the tag
					// and looks up members by the id.
					cb.setTag(p);
					cb.setId(p);
					checkBoxs[p] = cb;
					tableRow.addView(cb); // 将勾选项添加入行
				}
			}
			tableLayoutSingle.addView(tableRow); // 将行加入表单
		}
		checkOne(checkBoxs);
	}

	/**
	 * Hooks every box to clickListener and marks all as unchecked in mapSign. A lone box is
	 * checked at once and selectedValue set, so sending needs no click.
	 */
	private void checkOne(CheckBox[] checkBoxs) {
		map = new HashMap<Integer, CheckBox>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign" + i, 0);
			if (checkBoxs.length == 1) {
				map.get(i).setChecked(true);
				mapSign.put("sign" + i, 1);
				selectedValue = (members.get(map.get(i).getId()))
						.getTranscatorId()
						+ "";
			}
		}
	}

	// 添加默认办理人-多选
	private void addDefaultTransactorMulti(final OptionNode optionNode) {
		transactorIds = ""; // 办理人id
		tableLayoutMulti.removeAllViews(); // 移除多选布局内容
		final List<Member> members = optionNode.getListMember();
		final int size = members.size(); // 数据长度
		int numberOfRow; // 行数
		int numberOfColumn = 3; // 列数
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int paddingLeft = (int) (15 * (density + 0.5));
		for (int i = 0; i < numberOfRow; i++) { // 外层循环创建行
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) { // 内层循环创建列
				int p = i * numberOfColumn + j;
				if (p < size) {
					CheckBox cb = new CheckBox(mContext);
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					cb.setTag(p);
					// The lone member is checked before its listener is attached, so its id is
					// seeded here once and not appended again by the listener.
					if (size == 1) {
						cb.setChecked(true);
						if (transactorIds.equals("")) {
							transactorIds = members.get(p)
									.getTranscatorId()
									+ "";
						} else {
							transactorIds += ","
									+ members.get(p).getTranscatorId();
						}
					}

					cb
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// The tag holds the member index used to find the id.
									int witch = Integer.parseInt(buttonView
											.getTag().toString());
									if (isChecked) {
										// Appends in check order. Checking ids 12 then 34 gives
										// "12", then "12,34".
										if (transactorIds.equals("")) {
											transactorIds = (members
													.get(witch))
													.getTranscatorId()
													+ "";
										} else {
											transactorIds += ","
													+ (members.get(witch))
															.getTranscatorId();
										}
									} else {
										// A comma means more than one id is held, so the matching
										// id is removed as a whole entry, e.g. "12,34" minus 34 gives "12". With a single
										// id the bare id is removed, leaving "".
										if (transactorIds.contains(",")) {
											transactorIds = removeTransactorId(
													transactorIds,
													(members.get(witch))
															.getTranscatorId()
															+ "");
										} else {
											transactorIds = transactorIds
													.replace(
															""
																	+ (members
																			.get(witch))
																			.getTranscatorId(),
															"");
										}
									}
								}
							});
					tableRow.addView(cb); // 将勾选项添加入行
				}
			}
			tableLayoutMulti.addView(tableRow); // 将行加入表单
		}
	}

	/**
	 * Splits on commas, drops only the first exact match and rejoins the rest. "12,34,12" minus
	 * "12" gives "34,12", and "1" does not touch "12".
	 */
	private String removeTransactorId(String ids, String id) {
		String[] parts = ids.split(",");
		StringBuilder sb = new StringBuilder();
		boolean removed = false;
		for (String part : parts) {
			if (!removed && part.equals(id)) {
				removed = true;
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/** 文字点击事件 */
	private void initTextView() {
		// 文字点击事件
		attachmentText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this, FileScanActivity.class);
				startActivity(in);
			}
		});
		contentText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this,
						FileScanActivity2.class);
				startActivity(in);
			}
		});
	}

	/** 选择办理人(直接发送) */
	private void transactorSelectNo(boolean isAllowMultiTransactor) {
		if (isAllowMultiTransactor) { // 多选
			transactorSeleNo.setOnClickListener(new TextView.OnClickListener() {
				public void onClick(View v) {
					getInputText();
					Utils.startActivity(DocumentWriteActivity.this,
							UserSelectActivity.class);
				}
			});
		} else { // 单选
			getInputText();
			transactorSeleNo.setOnClickListener(new UserListener(activity,
					1, isMessageHint, 1) {
				public void onClick(View v) {
					transactorSeleNo.setFocusable(true);
					transactorSeleNo.setFocusableInTouchMode(true);
					super.onClick(v);
				}
			});
		}
	}

	/** 选择办理人(流转) */
	private void transactorSelect(boolean isAllowMultiTransactor) {
		if (isAllowMultiTransactor) { // 多选
			transactorSelectText
					.setOnClickListener(new TextView.OnClickListener() {
						public void onClick(View v) {
							getInputText();
							Utils.startActivity(DocumentWriteActivity.this,
									UserSelectActivity.class);
						}
					});
		} else { // 单选
			tag = 1;
			getInputText();
			transactorSelectText.setOnClickListener(new UserListener(activity, tag, isMessageHint, 1) {
				public void onClick(View v) {
					transactorSelectText.setFocusable(true);
					transactorSelectText.setFocusableInTouchMode(true);
					super.onClick(v);
				}
			});
		}
	}

	// checkBox监听
	private void initCheckBox() {
		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sendMessage = true;
				} else {
					sendMessage = false;
				}
			}
		});

		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					layout1.setVisibility(View.GONE);
					sendStraight = true;
					if (cb3 != null) {
						cb3.setChecked(false);
					}
				} else {
					layout1.setVisibility(View.VISIBLE);
					sendStraight = false;
				}
			}
		});

		cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					allowDocNumSame = true;
				} else {
					allowDocNumSame = false;
				}
			}
		});
	}

	// 获得默认办理人
	private String[] initDefaultTransactor(int position) {
		String[] ss = null;
		if (process != null) {
			OptionNode optionNode = process.getOptionNode().get(position);
			List<Member> members = optionNode.getListMember();
			String transactorName = "";
			String transactorId = "";
			ss = new String[2];
			if (members.size() != 0) {
				transactors = new String[] { "默认办理人", "其他办理人" };
				for (int i = 0; i < members.size(); i++) {
					transactorName += members.get(i).getTranscatorName() + ",";
					transactorId += members.get(i).getTranscatorId() + ",";
				}
				ss[0] = transactorName.substring(0, transactorName
						.lastIndexOf(","));
				ss[1] = transactorId.substring(0,
						transactorId.lastIndexOf(","));
				return ss;
			} else {
				transactors = new String[] { "其他办理人" };
			}
		}
		return ss;
	}

	// 发送线程
	class SendThread extends Thread {
		public void run() {
			Looper.prepare();
			if (!Utils.isNetworkAvailable(activity)) {
				Utils.dismissProgressDialog();
				mHandler.sendEmptyMessage(1024);
			} else {
				sendDp = sendDpEdit.getText().toString();
				copySendDp = copySendDpEdit.getText().toString();
				mainTopic = mainTopicEdit.getText().toString();
				docNum = docNumEdit.getText().toString();
				docName = docNameEdit.getText().toString();
				checkPeople = checkPeopleEdit.getText().toString();
				moduleId = document.getTypeId();
				String content = contentText.getText().toString();
				
				// In single mode the radio-style choice in selectedValue becomes the id list,
				// replacing anything built earlier.
				if (!isAllowMultiTransactor) {
					transactorIds = selectedValue;
				}
				// The default-handler path needs a non-empty id list. The other-handler path needs
				// at least one user picked in UserSelectActivity, whose ids then replace
				// transactorIds.
				if (!otherTransactor) {
					if (transactorIds.equals("")) {
						Utils.dismissProgressDialog();
						mHandler.sendEmptyMessage(10000);
						return;
					}
				} else {
					if (Variable.userList.size() == 0) {
						Utils.dismissProgressDialog();
						mHandler.sendEmptyMessage(10000);
						return;
					} else {
						transactorIds = Utils
								.listToIdString(Variable.userList);
					}
				}

				// The sending department, document name and chosen content file are required; the
				// topic, number, copy-to and checker may be empty.
				if (sendDp.equals("") || docName.equals("")
						|| Variable.contentName.equals("")) {
					Utils.dismissProgressDialog();
					mHandler.sendEmptyMessage(10001);
					return;
				}
				// The content name must end with ".doc" exactly, in lower case; "report.docx" and
				// "report.DOC" are both rejected.
				if (!content.endsWith(".doc")) {
					Utils.dismissProgressDialog();
					mHandler.sendEmptyMessage(10002);
					return;
				}
				int result = documentService.sendApplyContent(moduleId,
						priority, depId, jobId, sendDp, copySendDp,
						mainTopic, docNum, docName, checkPeople, nextNode,
						transactorIds, sendMessage, sendStraight,
						allowDocNumSame);

				Utils.dismissProgressDialog();
				mResultHandler.mResultHandler.sendEmptyMessage(result);
				// A result of 1 closes the screen; any code is first passed to ResultHandler for
				// the user message.
				if (result == 1) {
					finish();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}

	// 获得流程
	private String[] fromProcess(com.selritia.oa.client.datamodel.document.Process process) {
		String[] tmp = null;
		if (process != null) {
			List<OptionNode> optionNodes = process.getOptionNode();
			tmp = new String[optionNodes.size()];
			if (optionNodes.size() != 0) {
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = optionNodes.get(i).getNodeName();
				}
				return tmp;
			}
		}
		return tmp;
	}
	
	/**
	 * 是否自动生成文号
	 */
	private void isAutoCreateFileNum() {
		if (process != null) {
			
			new Thread(){
				
				@Override
				public void run() {
					HashMap<String, Object> hashMap = documentService.getSettingInfoNew(3);
					boolean b = Boolean.parseBoolean(hashMap
							.get("isHideFileNum").toString());
					int witchStep = Integer.parseInt(hashMap
							.get("fileNumState").toString());
					
					Utils.showLog("doc", "b:" + b);
					Utils.showLog("doc", "witchStep:" + witchStep);
					
					// For a bound process, the current node decides whether numbers are automatic;
					// if not, the row is hidden only when the isHideFileNum setting is true.
					// Without a bound process, numbers are always automatic and the row is hidden
					// only when the setting is true and fileNumState is not 1. For example,
					// unbound, true and 2 hide it.
					if (process.isIsbindProcess()) {
						isAutoCreateFileNum = documentService.getOptionNodeDetailNew(
								0, process.getCurrentNodeId(), 1);
						if (isAutoCreateFileNum) {
							isHideFileNum = false;
						} else {
							if (b) {
								isHideFileNum = true;
							} else {
								isHideFileNum = false;
							}
						}
					} else {
						isAutoCreateFileNum = true;
						if (witchStep == 1 || !b) {
							isHideFileNum = false;
						} else {
							isHideFileNum = true;
						}
					}
					// The flags are written on this thread and read by the main thread only after
					// message 4 arrives.
					mHandler.sendEmptyMessage(4);
				}
			}.start();
		}
		
	}
	
	/**
	 * 默认选择模块
	 */
	private void initSpinnerModule() {
		Utils.showLog("doc", "(pdModule == null):" +(pdModule == null));
		if (pdModule != null) {
			Utils.showLog("doc", "pdModule.getList().size():" + pdModule.getList().size());
			String[] modules = new String[pdModule.getList().size()];
			for (int i = 0; i < pdModule.getList().size(); i++) {
				com.selritia.oa.client.datamodel.document.Module m = (com.selritia.oa.client.datamodel.document.Module) pdModule.getList().get(i);
				modules[i] = m.getModuleName();
			}
			
			ArrayAdapter<String> moduleAdapter = new ArrayAdapter<String>(
					mContext, R.layout.spinner, modules);
			moduleAdapter.setDropDownViewResource(R.layout.dropdownlist);
			fileNumModuleSpinner.setAdapter(moduleAdapter);
			fileNumModuleSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							showFileNum(position);
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

		}
	}
	
	/**
	 * 获取文号
	 * @param position
	 */
	private void showFileNum(int position) {
		docNumEdit.setText("");
		com.selritia.oa.client.datamodel.document.Module m = (com.selritia.oa.client.datamodel.document.Module) pdModule.getList().get(position);
		String fileNumStyle = m.getFileNumStyle(); // 文号样式
		int currentNum = m.getCurrentNum(); // 当前文号

		Utils.showLog("doc", "fileNumStyle:" + fileNumStyle);
		Utils.showLog("doc", "currentNum:" + currentNum);
		if (fileNumStyle != null && !fileNumStyle.equals("")) {
			// The year formatter is created on first use and reused for later module changes.
			if (format == null) {
				format = new SimpleDateFormat("yyyy");
			}
			Date d = new Date();
			String year = format.format(d);
			Utils.showLog("doc", "year:" + year);
			
			String autoFileNum = fileNumStyle.replace("{Year}", year).replace("{No}", currentNum + "");
			docNumEdit.setText(autoFileNum);
		}
	}
}
