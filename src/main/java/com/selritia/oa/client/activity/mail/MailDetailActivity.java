/*
 * Shows one mail, fetched by MailService on a worker thread, and fills its title, sender or
 * recipients, date, attachment list and body on the main thread through updateHandler. The layout
 * and controls depend on Global.districtName. The Sichuan variant gets reply, forward and delete
 * buttons plus previous/next buttons in the top bar. Other districts get a previous/next popup,
 * which a 400 ms timer builds through WarnHandler. Previous and next walk the intent's "mail_ids"
 * list by the index `where`, and reuse the same fetch-and-handler path. A second tab pages
 * recipients' read state 20 rows at a time. Tapping an attachment checks its name, downloads it to
 * external storage and opens it.
 */
package com.selritia.oa.client.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.service.mail.MailService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.ui.Line;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MailDetailActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * Log tag passed to Utils.showLog.
	 */
	private final String tag = "mail";
	/**
	 * Horizontal travel in pixels that onFling compares the start and end X positions against.
	 */
	private static final int FLEEP_DISTANCE = 120;
	private Button last;// 上一条
	private Button next;// 下一条
	private Activity activity = this;
	private TextView topic;
	
	private TextView tv_attachment;
	private TextView send_date;
	private ListView attList;
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	
	/**
	 * The mail on screen; worker threads write it and updateHandler reads it on the main thread.
	 */
	private Mail item = null;
	private MailService service = new MailService(this);
	private WarnHandler mHandler = new WarnHandler();
	/**
	 * Intent extra "flag": 1 shows the sender name, and any other value shows the receiver list.
	 */
	private int flag = -1;
	private TextView tv_sender;
	private LinearLayout contentLayout;
	private Resources themeResources = null;
	private String pkgName = "";
	private boolean backlog = false;	// 判断是否为待办进来的。
	
	/**
	 * Index of the current mail id in mailIds; stays -1 until initData finds a match.
	 */
	private int where = -1;

	private GestureDetector gestureDetector;
	private long id;
	private WebView webView;
	private Timer timer;

	protected RelativeLayout relativeLayout;
	protected TextView bottomToolsTv;
	private TextView textView;
	/**
	 * Id sent to getReceiverDtail; when paging between mails it is replaced from id4receiveDetail
	 * at the same index as mailIds, so the two lists are used as parallel arrays.
	 */
	private long id4receiveDetailId = -1;

	protected LinearLayout linearLayout;
	protected Button goToFirstBt;

	/**
	 * Intent extra; 0 hides both tab radio buttons, so only the mail content can be seen.
	 */
	private int whereComeWith = -1;

	private LinearLayout contentDetailLayout;
	private LinearLayout receiveDetailLayout;
	private RadioButton contentDetailRb;
	private RadioButton receiveDetailRb;

	private App app;
	/**
	 * Page of receiver details to request, starting at 1; "more" raises it and
	 * initReaciverInfoList resets it.
	 */
	private int pageNum = 1;
	/**
	 * Last getReceiverDtail result, written on the worker thread and read by bandData after
	 * message 1022.
	 */
	private HashMap<String, Object> hashMap = null;
	protected ListView lv;
	protected ListAdapter adapter;
	protected PageData pageData = new PageData();
	/**
	 * Receiver rows gathered over all loaded pages; ListAdapter draws from this list, not from
	 * pageData.
	 */
	private ArrayList pageList = new ArrayList();
	/**
	 * Attachment paths split on ":", one entry per attachment.
	 */
	private String attPaths[];
	private StringBuffer attName;
	private ProgressDialog progressDialog;
	/**
	 * Path and name of the tapped attachment, set before DownLoadThread starts and read by it.
	 */
	private String attPath = "";
	private String attachName = "";
	/**
	 * Created during construction on the main thread, so it redraws the views there; the message
	 * code is ignored and every message rebuilds from the current item.
	 */
	protected Handler updateHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Clearing first keeps the body and attachment rows of the previous mail from stacking
			// up when next or previous reloads.
			contentLayout.removeAllViews();
			attNames.clear();
			if (item != null) {
				topic.setText(item.getTitle().trim());
				// initLayout binds a fresh adapter to the attNames list itself before the loop
				// below refills it.
				initLayout();
				if (flag == 1) {
					tv_sender.setText(item.getSenderName().trim());
				} else {
					tv_sender.setText(item.getReceiverList()
							.trim());
				}
				Utils.showLog("sms", "@@@@attPath:"+ item.getAttachmentPath());
				if (item.getAttachmentPath() != null && !"".equals(item.getAttachmentPath())) {
					// Example: "docs\x.doc:up\y.pdf" gives two rows, with attName "x.doc" and path
					// "docs\x.doc", then "y.pdf" and "up\y.pdf".
					attPaths = item.getAttachmentPath().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i]
								.lastIndexOf("\\") + 1);
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", tmp);
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}

				send_date.setText(item.getSendTime()
						.trim());
				String content = Line.fromServer(item.getContent());
				LayoutInflater li = getLayoutInflater();
				// Content type 0 is plain text in a scroll view, 1 is HTML in a WebView, and 2
				// treats the content itself as an attachment path.
				if (item.getContentType() == 0) {
					View view = li.inflate(R.layout.text, null);
					textView = (TextView) view
							.findViewById(R.id.text_content);
					textView.setText(content);
					ScrollView sv = new ScrollView(activity);
					sv.addView(textView);
					contentLayout.addView(sv);
				} else if (item.getContentType() == 1) {
					Utils.showLog("mail", "mail_detail:" + content);
					View view = li.inflate(R.layout.webview, null);
					webView = (WebView) view
							.findViewById(R.id.wevView_content);
					// A background color of 0 is fully transparent, so the themed background shows
					// through the HTML.
					webView.setBackgroundColor(0);
					WebSettings webSettings = webView.getSettings();
					webSettings
							.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					webSettings.setSupportZoom(true);
					webSettings
					.setDefaultZoom(WebSettings.ZoomDensity.FAR);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					webSettings.setUserAgentString("0");
					// Relative links and images in the HTML resolve against Global.WebServerPath;
					// "about:blank" is the history URL.
					webView.loadDataWithBaseURL(
							Global.WebServerPath, content,
							"text/html", "UTF-8", "about:blank");
					contentLayout.addView(webView);
				} else if (item.getContentType() == 2) {
					// Takes the part after the last "/", e.g. "files/a.doc" gives "a.doc".
					int index = item.getContent().lastIndexOf("/") + 1;
					attName.append(item.getContent().substring(
							index));
					tv_attachment.setText(attName);
					attPaths = item.getContent().split(":");
				}
			}
		}
	};
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private PopupWindow pop = null;
	private ArrayList<String> mailIds = null;
	private ArrayList<String> id4receiveDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		ActivityOperate.getAppManager().addActivity(this);
		app = (App) getApplication();
		attName = new StringBuffer();
		
		Intent receivedIntent = getIntent();
		// The district picks the layout; backlog is only read for Sichuan, where it suppresses the
		// top previous/next buttons.
		if (Global.districtName.equals("四川")) {
			setContentView(R.layout.mail_detail);
			backlog = receivedIntent.getBooleanExtra("backlog", false);
		} else {
			setContentView(R.layout.mail_item_view);
		}
		// The extras must be read before initAppContext and initData, because those use flag,
		// whereComeWith and mailIds.
		mailIds = receivedIntent.getStringArrayListExtra("mail_ids");
		id4receiveDetail = receivedIntent.getStringArrayListExtra("id4receiveDetail");
		flag = receivedIntent.getIntExtra("flag", -1);
		whereComeWith = receivedIntent.getIntExtra("whereComeWith", -1);
		Utils.showLog(tag, "mailDetail---whereComeWith---"+whereComeWith);
		// Finds and themes the views, so it must follow setContentView and precede initData, whose
		// handler fills those views.
		initAppContext();
		id4receiveDetailId = receivedIntent.getLongExtra("id4receiveDetailId", -1);
		initData();
		
		// The activity is its own gesture listener; dispatchTouchEvent feeds every touch to this
		// detector.
		gestureDetector = new GestureDetector(this);
		// 此部分放在Activity中处理手势处理
		new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return gestureDetector.onTouchEvent(event);
			}

		};
		
		// Adds the "more" / back-to-top bar used by option for receiver-detail paging.
		initBottomTools();

	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops a pending popup task from posting message 9999 after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The popup is dismissed while paused; onResume shows it again.
		if (pop != null) {
			pop.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The popup dismissed in onPause is shown again where initPopButton put it.
		if (pop != null) {
			// Example: density 2.0 gives 48 * 2.5 = 120 pixels above the bottom edge.
			pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, (int) (48
					* (getApplicationContext().getResources().getDisplayMetrics().density + 0.5)));
		}
	}

	private void initAppContext() {
		// The theme resources may be null; initTheme then leaves the layout's own colors and
		// backgrounds.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// Sichuan binds the notice-style top bar. Other districts schedule initPopupWindow, whose
		// message makes initPopButton run on the main thread instead of the timer thread.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
			if (!backlog) {
				initTopButton();
			}
		} else {
			topbar.bindData();	
			timer = new Timer();
			timer.schedule(new initPopupWindow(), 400);
		}
		initTheme();
	}

	/**
	 * Each theme resource is looked up by name in themeResources under pkgName, then applied to
	 * the matching view.
	 */
	private void initTheme() {
		topic = (TextView) findViewById(R.id.TextView_mail_topic);
		send_date = (TextView) findViewById(R.id.TextView_mail_sendDate);
		tv_sender = (TextView) findViewById(R.id.mail_recv_sender_name);
		contentLayout = (LinearLayout) findViewById(R.id.mail_recv_content);
		tv_attachment = (TextView) findViewById(R.id.mail_detail_tv_attachment);
		if (themeResources != null) {
			// 设置背景
			findViewById(R.id.mail_detail).setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("bg",
							Global.DRAWABLE, pkgName)));

			((ImageView) findViewById(R.id.divider_img))
					.setImageDrawable(themeResources.getDrawable(themeResources
							.getIdentifier("divider", Global.DRAWABLE, pkgName)));

		
			// 设置字色
			topic.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			tv_sender.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("light_blue", Global.COLOR, pkgName)));
			send_date.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("panel_text_color", Global.COLOR, pkgName)));
		}
		
		// Only the Sichuan layout has reply, forward and delete buttons; both variants then build
		// the tabs.
		if (Global.districtName.equals("四川")) {
			initBottomButton();
		}
		initView();
	}
	
	/**
	 * Wires reply, forward and delete to onClick and gives each button an icon above its text plus
	 * the themed tab background.
	 */
	private void initBottomButton() {
		Button replyBt = (Button) findViewById(R.id.mail_detail_reply);
		Button transpandBt = (Button) findViewById(R.id.mail_detail_transpand);
		Button deleteBt = (Button) findViewById(R.id.mail_detail_delete);
		replyBt.setOnClickListener(this);
		transpandBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);

		// 设置按钮样式
		Drawable topDrawable1 = themeResources.getDrawable(themeResources
				.getIdentifier("mail_content_reply", Global.DRAWABLE, pkgName));
		Drawable topDrawable2 = themeResources.getDrawable(themeResources
				.getIdentifier("mail_content_transpond", Global.DRAWABLE,
						pkgName));
		Drawable topDrawable3 = themeResources.getDrawable(themeResources
				.getIdentifier("delete", Global.DRAWABLE, pkgName));

		topDrawable1.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		replyBt.setCompoundDrawables(null, topDrawable1, null, null);
		transpandBt.setCompoundDrawables(null, topDrawable2, null, null);
		deleteBt.setCompoundDrawables(null, topDrawable3, null, null);

		replyBt.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
		transpandBt.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier("tab_button_bg",
						Global.DRAWABLE, pkgName)));
		deleteBt.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
	}

	// 左右按钮在标题显示
	private void initTopButton() {
		// Hides the back button and puts previous/next into the top-right slot. Each click resets
		// receiver paging before moving, so the next mail's detail starts at page 1.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.zl_topright);
		this.findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flew_button2, null);
		layout.addView(v);
		
		last = (Button) v.findViewById(R.id.notice_left_2);
		next = (Button) v.findViewById(R.id.notice_right_2);
			
		if(themeResources != null){
			last.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("notice_last", Global.DRAWABLE, pkgName)));
			next.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("notice_next", Global.DRAWABLE, pkgName)));
		}
		
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initReaciverInfoList();
				openLastMail();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initReaciverInfoList();
				openNextMail();
			}
		});
	}

	/**
	 * Sets up the two tabs: mail content and per-recipient read detail, each shown by toggling its
	 * layout.
	 */
	private void initContentView() {
		Utils.showLog(tag, "whereComeWith----"+whereComeWith);
		contentDetailRb = (RadioButton) findViewById(R.id.mail_content_detail);
		receiveDetailRb = (RadioButton) findViewById(R.id.mail_receive_detail);
		if (whereComeWith == 0) {
			contentDetailRb.setVisibility(View.GONE);
			receiveDetailRb.setVisibility(View.GONE);
		} else {
			contentDetailRb.setVisibility(View.VISIBLE);
			receiveDetailRb.setVisibility(View.VISIBLE);
		}

		contentDetailLayout = (LinearLayout) findViewById(R.id.content_view_one);
		receiveDetailLayout = (LinearLayout) findViewById(R.id.content_view_two);
		lv = (ListView) findViewById(R.id.list_view_2);
		adapter = new ListAdapter();
		lv.setAdapter(adapter);
		contentDetailRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentDetailRb.setChecked(true);
				receiveDetailRb.setChecked(false);
				contentDetailLayout.setVisibility(View.VISIBLE);
				receiveDetailLayout.setVisibility(View.GONE);
				// The popup's button bar is visible only on the content tab.
				if (vvvv != null)
					vvvv.setVisibility(View.VISIBLE);
			}
		});
	
		receiveDetailRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentDetailRb.setChecked(false);
				receiveDetailRb.setChecked(true);
				contentDetailLayout.setVisibility(View.GONE);
				receiveDetailLayout.setVisibility(View.VISIBLE);
				if (vvvv != null)
					vvvv.setVisibility(View.INVISIBLE);
				// Only the sender, matched against UserInfo.userName, may see the receiver detail.
				// Anyone else is switched back to the content tab with a toast saying they lack
				// permission.
				if (app.mailItem.getSenderName().equals(UserInfo.userName)) {
					// While pageNum is 1, each tap clears and fetches page one again. Once "more"
					// has raised it, tapping keeps the rows already loaded.
					if(pageNum == 1){
						pageData.getList().clear();
						pageList.clear();
						getReceiveDetail();
					}
				} else {
					contentDetailRb.setChecked(true);
					receiveDetailRb.setChecked(false);
					contentDetailLayout.setVisibility(View.VISIBLE);
					receiveDetailLayout.setVisibility(View.GONE);
					if (vvvv != null)
						vvvv.setVisibility(View.VISIBLE);
					Utils.showToast(activity, "您不是此邮件发送者,所以无权限查看");
				}
			}
		});
	}
	
	/**
	 * Clears every loaded receiver row and starts paging again from page 1.
	 */
	private void initReaciverInfoList(){
		pageData.getList().clear();
		pageList.clear();
		pageNum = 1;
	}
	
	/**
	 * Fetches 20 rows of page pageNum for id4receiveDetailId off the main thread. Message 1022
	 * then makes WarnHandler call bandData.
	 */
	private void getReceiveDetail(){
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new Thread(){
			@Override
			public void run() {
				hashMap = service.getReceiverDtail(20, pageNum, id4receiveDetailId, 511);
				mHandler.sendEmptyMessage(1022);
				Utils.dismissProgressDialog();
			}	
		}.start();
	}
	
	/**
	 * [邮件客户端定制]
	 */
	@SuppressWarnings("unchecked")
	private void bandData() {
		// Reads counts and name lists from the keys of hashMap. It then appends this page's rows
		// to pageList and replaces pageData, so getRecordCount reflects the latest response. The
		// scroll listener is set after the first load.
		TextView tvReadedCount = (TextView) findViewById(R.id.readed_count_text);
		TextView tvReadedName = (TextView) findViewById(R.id.readed_name_text);
		TextView tvUnReadCount = (TextView) findViewById(R.id.unread_count_text);
		TextView tvUnReadName = (TextView) findViewById(R.id.unread_name_text);
		if (hashMap != null) {
			String readedCountStr = "已阅读（"+hashMap.get("readedUserCount").toString() + "人）：";
			String unReadCountStr = "未阅读（"+hashMap.get("unreadUserCount").toString() + "人）：";
			tvReadedCount.setText(readedCountStr);
			tvReadedName.setText(hashMap.get("readedUserDetail").toString());
			tvUnReadCount.setText(unReadCountStr);
			tvUnReadName.setText(hashMap.get("unreadUserDeatil").toString());
			pageData = (PageData) hashMap.get("userPageData");
			if(pageData != null){
				for (int i = 0; i < pageData.getList().size(); i++) {
					pageList.add(pageData.getList().get(i));
				}
			}
			adapter.notifyDataSetChanged();
			lv.setOnScrollListener(new ScrollListener());
		}
	}
	
	/**
	 * Rows come from pageList as maps with "receiverName", "state" and "readedTime". Each call
	 * inflates a new row, without reusing convertView.
	 */
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pageList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.mail_receive_detail_item, null);
			TextView tvName = (TextView) v.findViewById(R.id.name);
			TextView tvState = (TextView) v.findViewById(R.id.state);
			TextView tvTime = (TextView) v.findViewById(R.id.time);
			TextView tvUrge = (TextView) v.findViewById(R.id.urge);
			HashMap<String, Object> map = (HashMap<String, Object>) pageList.get(position);
			
			tvName.setText(map.get("receiverName").toString());
			tvState.setText(getState(map.get("state").toString()));
			tvTime.setText(map.get("readedTime").toString());
			tvUrge.setVisibility(View.GONE);
			return v;
		}
		
		/**
		 * Maps state codes to labels: 0 unread, 1 partly read, 2 read, 4 replied, 8 forwarded, 16
		 * replied and forwarded, 32 deleted. Any other code leaves the label blank.
		 */
		private String getState(String text){
			String state = "";
			if (text.equals("0")) {
				state = "未阅读";
			} else if (text.equals("1")) {
				state = "部分阅读";
			} else if (text.equals("2")) {
				state = "已阅读";
			} else if (text.equals("4")) {
				state = "已回复";
			} else if (text.equals("8")) {
				state = "已转发";
			} else if (text.equals("16")) {
				state = "回复并转发";
			} else if (text.equals("32")) {
				state = "已删除";
			}
			return state;
		}
		
	}

	/**
	 * Returning false from the gesture callbacks leaves touches to the normal view handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);

		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Compares horizontal travel against FLEEP_DISTANCE in both directions and returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1.getX() - e2.getX() <= (-FLEEP_DISTANCE)) {
		} else if (e1.getX() - e2.getX() >= FLEEP_DISTANCE) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Takes the id of the mail chosen before this screen from app.mailItem. It finds that id's
	 * index in mailIds by string compare, e.g. 57 matches "57". The loop does not stop early, so
	 * with duplicates the last match wins.
	 */
	private void initData() {
		Mail mail = app.mailItem;
		id = mail.getMailId();
		
		if (mailIds != null) {
			for (int i = 0; i < mailIds.size(); i++) {
				String idStr = mailIds.get(i);
				if(idStr.equals(id + "")){
					where = i;
				}
			}
		}
		
		// The worker dismisses this dialog after posting to updateHandler.
		Utils.showProgressDialog(activity, getResources().getString(
				R.string.please_wait), getResources().getString(
				R.string.loading_data));
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				item = service.get(id);
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}

		});
		thread.start();
	}

	private void initView() {
		initContentView();
		// android.R.id.list is the attachment list that initLayout binds.
		attList = (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Reply (flag 11) and forward (flag 10) open MailWriteActivity with app.mailItem. Delete calls
	 * service.delete on this thread and closes the screen.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mail_detail_reply:
			Intent intent = new Intent();
			intent.setClass(activity, MailWriteActivity.class);
			intent.putExtra("flag", 11);
			intent.putExtra("mail", app.mailItem);
			startActivity(intent);
			break;
		case R.id.mail_detail_transpand:
			Intent intent2 = new Intent();
			intent2.setClass(activity, MailWriteActivity.class);
			intent2.putExtra("flag", 10);
			intent2.putExtra("mail", app.mailItem);
			startActivity(intent2);
			break;
		case R.id.mail_detail_delete:
			service.delete(id);
			finish();
			break;
		}
	}

	/**
	 * The Sichuan variant uses attachment_item2; both map "attName" to one text view per row. A
	 * row tap stores the path and name, shows a progress dialog and starts DownLoadThread.
	 */
	private void initLayout() {
		Utils.showLog("sms","attNames:size:"+attNames.size());
		//判断是哪个客户端
		SimpleAdapter adapter;
		if ( Global.districtName.equals("四川")) {
			 adapter = new SimpleAdapter(
					getApplicationContext(),
					attNames,
					R.layout.attachment_item2,
					new String[] { "attName" },
					new int[] {R.id.document_item_tv_attachment_2});
		} else {
			 adapter = new SimpleAdapter(
					getApplicationContext(),
					attNames,
					R.layout.attachment_item,
					new String[] { "attName" },
					new int[] {R.id.att_item_tv_attachment});
					
		}
		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");
				Utils.showLog("AAA","mail==================attachName:"+attachName);
				Utils.showLog("AAA","mail=======================attPath:"+attPath);
				progressDialog = ProgressDialog.show(activity,"请稍候", "下载附件中");
				new DownLoadThread().start();
				
			}
			
		});
				
	}

	/**
	 * Runs the download off the main thread and reports its result to WarnHandler, which opens the
	 * file or shows a toast.
	 */
	class DownLoadThread extends Thread{
		public void run() {
			// The name is checked before anything is written; a name that resolves outside the
			// folder is reported as a failed download (-1).
			if (!isInsideDownloadFolder(attachName)) {
				mHandler.sendEmptyMessage(-1);
				progressDialog.dismiss();
				return;
			}
			Download download = new Download();
			// Local path used later by openFile. It must match the "selritia/" folder and name
			// given to DownFile.
			attachmentName = Environment.getExternalStorageDirectory()+"/selritia/"+ attachName;
			Utils.showLog("mail", "附件路径:"+Global.fileRoot+attPath);
			// The server path keeps its backslashes for the name; the URL needs slashes.
			int result = download.DownFile(Global.fileRoot+attPath.replace("\\", "/"), "selritia/", attachName);
			// Result 0, or 1 for a file already downloaded, opens the file. Other codes go to
			// WarnHandler, which shows a toast for -1 and -2.
			if (result >= 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * TimerTask runs on the timer thread, so it only posts 9999 and lets WarnHandler build the
	 * popup on the main thread.
	 */
	private class initPopupWindow extends TimerTask{

		@Override
		public void run() {
			mHandler.sendEmptyMessage(9999);
		}
		
	}
	/**
	 * Uses attachmentName, which DownLoadThread sets, so this is only called from WarnHandler's
	 * message 0.
	 */
	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}

	/**
	 * Resolves both paths canonically, so "." and ".." segments and links are followed before
	 * comparing. The name must land strictly below the base: with the separator appended, a
	 * sibling such as "selritia2/x" or the base folder itself fails, while "a.doc" passes and
	 * "../a.doc" does not. Any IOException counts as outside.
	 */
	private boolean isInsideDownloadFolder(String name) {
		try {
			File base = new File(Environment.getExternalStorageDirectory(), "selritia").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	// The popup's button bar. It stays null until the 400 ms timer builds the popup, and the
	// Sichuan layout never builds it.
	private View vvvv = null;
	
	
	/**
	 * Builds the bottom popup with previous/next buttons, full width and wrapping its height. It
	 * reassigns last and next, then wires them like the top-bar buttons.
	 */
	private void initPopButton() {
		vvvv = LayoutInflater.from(this).inflate(R.layout.flew_button, null);
		last = (Button) vvvv.findViewById(R.id.notice_left);
		next = (Button) vvvv.findViewById(R.id.notice_right);
		pop = new PopupWindow(vvvv, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// Example: density 1.5 gives 48 * 2.0 = 96 pixels above the bottom edge.
		int x = 48;
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, (int) (x
				* (density + 0.5)));
		last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initReaciverInfoList();
				openLastMail();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initReaciverInfoList();
				openNextMail();
			}
		});
	}
	/**
	 * At the last index, e.g. where 2 of 3 ids, it toasts that there is no next mail. Otherwise it
	 * advances and loads the mail on a worker thread. It stores the mail in app.mailItem so reply
	 * and forward use it, and stamps it with the requested id.
	 */
	private void openNextMail() {
		if (where == mailIds.size()-1) {
			Utils.showToast(activity, "没有下一条了");
			return;
		}
		where++;
		id = Long.parseLong(mailIds.get(where));
		id4receiveDetailId = Long.parseLong(id4receiveDetail.get(where));
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				app.mailItem = service.get(id);
				app.mailItem.setMailId(id);
				item = app.mailItem;
				updateHandler.sendEmptyMessage(0);
				progressDialog.dismiss();

			}

		});
		thread.start();
	}

	/**
	 * Mirrors openNextMail: at index 0 it toasts that there is no previous mail, otherwise it
	 * steps back one and reloads.
	 */
	private void openLastMail() {
		if (where == 0) {
			Utils.showToast(activity, "没有上一条了");
			return;
		}
		where--;
		id = Long.parseLong(mailIds.get(where));
		id4receiveDetailId = Long.parseLong(id4receiveDetail.get(where));
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				app.mailItem = service.get(id);
				app.mailItem.setMailId(id);
				item = app.mailItem;
				updateHandler.sendEmptyMessage(0);
				progressDialog.dismiss();
			}
		});

		thread.start();
	}

	/**
	 * Runs on the main thread: 0 opens the downloaded file, -2 and -1 toast download failures,
	 * 9999 builds the popup, 1022 binds receiver detail.
	 */
	class WarnHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				openFile();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				initPopButton();
				break;
			case 1022:
				bandData();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Drives the receiver list's paging bar from scroll state only; onScroll does nothing.
	 */
	protected class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView v, int f, int i, int t) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
				Utils.showLog("mail", "pageList.size()"+"---base:"+pageList.size()+"---All:"+pageData.getRecordCount());
				// Loads more only when the list is idle with the last row visible. "more" raises
				// pageNum and fetches the next page. When every record is already loaded, flag
				// hides the "more" text.
				if(pageList.size() <= pageData.getRecordCount()){
					if(view.getLastVisiblePosition()==view.getCount()-1){
						boolean flag = false;
						if (pageList.size() >= pageData.getRecordCount()) {
							flag = true;
						}
						Utils.showLog("mail", "flag----"+flag);
						option(flag);
					}
				}
			}
			break;
			}
		}
	}
	
	/**
	 * Shows the bottom bar, with the "more" text hidden when flag is true. "More" hides the bar,
	 * raises pageNum and fetches the next page, and the other button re-sets the adapter to jump
	 * back to the top. Both listeners are replaced on each call.
	 */
	private void option(boolean flag){
		if(bottomToolsTv != null){
			if (relativeLayout != null) {
				linearLayout.setVisibility(View.VISIBLE);
							
				if (flag) {
					bottomToolsTv.setVisibility(View.GONE);
					bottomToolsTv.setClickable(false);
				}else{
					bottomToolsTv.setVisibility(View.VISIBLE);
					bottomToolsTv.setClickable(true);
				}
				relativeLayout.setVisibility(View.VISIBLE);
								
				bottomToolsTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						relativeLayout.setVisibility(View.GONE);
						pageNum++;
						getReceiveDetail();
					}
				});
				
				goToFirstBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lv.setAdapter(adapter);
						relativeLayout.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * Inflates the bottom_tools bar into the layout's bottom slot and keeps its views for option;
	 * it must run after setContentView.
	 */
	private void initBottomTools() {
		linearLayout = (LinearLayout) findViewById(R.id.workflow_bottom_tools_pending_list);

		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.bottom_tools, null);
		relativeLayout = (RelativeLayout) v
				.findViewById(R.id.bottom_tools_rel);
		goToFirstBt = (Button) v.findViewById(R.id.bottom_tools_bt);
		bottomToolsTv = (TextView) v.findViewById(R.id.bottom_tools_text);
		linearLayout.addView(v);
	}
	
}
