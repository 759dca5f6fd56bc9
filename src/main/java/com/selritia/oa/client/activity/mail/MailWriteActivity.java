/*
 * Composes and sends a mail, either a new one or a reply, reply-all or forward of a stored mail,
 * chosen by the "flag" intent extra (0 new, 11 reply, 12 reply-all, 10 forward). Recipients and
 * attachments are picked in UserSelectActivity and FileScanActivity and shared through static
 * fields of Variable; onRestart copies that shared state into the form, and onDestroy resets it.
 * Background threads load the user's authority and do the send, then post numbered messages to
 * UpdateHandler, which does every UI change on the main thread. Reply and forward bodies are built
 * by appending a header and the original content to what the user typed.
 */
package com.selritia.oa.client.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.FocusableListener;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.datamodel.mail.RelatedPersonnel;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.mail.MailService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.ui.Line;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 写新邮件
 */
public class MailWriteActivity extends Activity implements View.OnClickListener {
	private final String tag = "mail_write";
	private Button btn_mail_send;
	private Button btn_mail_cancel;
	private Button btn_mail_reset;
	private Button btn_mail_receiverChoice;
	private EditText et_mail_title;
	private EditText et_mail_content;
	private WebView webView;
	private LinearLayout contentLayout;
	private TextView tv_mail_upload;
	private TextView userList;
	private TextView tvNote;
	private StringBuffer attName;
	private StringBuffer attPath;
	private String[] attPaths;
	private TextView tv_mail_content;
	/**
	 * Stored copy of the mail being answered or forwarded, loaded by id from MailService; it stays
	 * null for new mails, and the handler cases 100 to 102 and dealWithMailContent read it without
	 * a null check.
	 */
	private Mail item = null;
	String title;
	String content;
	String receiverList;
	public static final int HANDLER_SUCCESS = 0;
	public static final int HANDLER_FAIL = 1;
	/**
	 * Created during construction on the main thread, so its messages are handled there even when
	 * sent from the worker threads.
	 */
	private UpdateHandler handler = new UpdateHandler();
	MailService mailService = new MailService(this);
	/**
	 * 1 until the attachment field is first tapped, so FileScanActivity's selection is cleared
	 * only on the first visit and kept on later ones.
	 */
	private int flag = 1;
	ProgressDialog progressDialog;

	/**
	 * Set from the intent when writing to a contact; with isComeFromContact not -1 it becomes the
	 * receiver id list and the shared user list is ignored.
	 */
	private int contactId = -1;
	private int isComeFromContact = -1;
	private int action = -1;

	private Resources themeResources = null;
	private String pkgName = "";
	private Activity activity = this;

	private String authority = "";

	Mail mail;
	long id;
	/**
	 * These three are handler message codes, not values of action, which uses 11, 10 and 12 for
	 * the same cases.
	 */
	public static final int MAIL_REPLY = 100;
	public static final int MAIL_TRANSPOND = 101;
	public static final int MAIL_REPLY_ALL = 102;
	/**
	 * Comma-separated ids and names for reply-all, filled by replyAll and used instead of the
	 * shared user list when sending.
	 */
	private String receiverId = "";
	private String receiverName = "";
	private UserInfoService userInfoService = new UserInfoService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which is why it precedes the
		// layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		if (Global.districtName.equals("四川")) {
			setContentView(R.layout.mail_write_sc);
		} else {
			setContentView(R.layout.mail_write);
		}

		initAppContext();
		// Authority is fetched off the main thread; the reply comes back as message 10000, which
		// calls isHasAuthority.
		new getDataThread().start();
	}

	class getDataThread extends Thread {
		public void run() {
			authority = userInfoService.getUserAuthority(-1, "212001");
			handler.sendEmptyMessage(10000);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static recipient, file and old-attachment state so the next compose screen
		// starts empty.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		initOldAttachment();
		super.onDestroy();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();

	}

	private void initTheme() {
		tv_mail_content = (TextView) findViewById(R.id.tv_mail_content);
		userList = (TextView) findViewById(R.id.EditText_mail_receiver);
		tv_mail_upload = (TextView) findViewById(R.id.mail_tv_attachment);
		et_mail_content = (EditText) findViewById(R.id.EditText_mail_content);
		et_mail_title = (EditText) findViewById(R.id.EditText_mail_title);
		btn_mail_receiverChoice = (Button) findViewById(R.id.Button_mail_receiverChoice);
		btn_mail_reset = (Button) findViewById(R.id.mail_btn_reset);
		btn_mail_send = (Button) findViewById(R.id.Button_mail_send);
		btn_mail_cancel = (Button) findViewById(R.id.Button_mail_cancel);
		tvNote = (TextView) findViewById(R.id.mail_write_text_note);
		// Without theme resources the layout keeps its own colours and drawables.
		if (themeResources != null) {
			findViewById(R.id.mail_write).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));

			((TextView) findViewById(R.id.mail_write_receiver_text_sign)).setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			((TextView) findViewById(R.id.mail_write_attachment_text_sign)).setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

			((ImageView) findViewById(R.id.content_divider_img)).setImageDrawable(themeResources.getDrawable(themeResources.getIdentifier("content_divider", Global.DRAWABLE, pkgName)));

			((TextView) findViewById(R.id.mail_write_title_text_sign)).setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

			userList.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color", Global.COLOR, pkgName)));

			tv_mail_upload.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color", Global.COLOR, pkgName)));

			et_mail_title.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

			tv_mail_content.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			et_mail_content.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

			btn_mail_send.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("btn_large_selector", Global.DRAWABLE, pkgName)));
			btn_mail_send.setTextColor(themeResources.getColor(themeResources.getIdentifier("button_text_color", Global.COLOR, pkgName)));
			btn_mail_cancel.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("btn_large_selector", Global.DRAWABLE, pkgName)));
			btn_mail_cancel.setTextColor(themeResources.getColor(themeResources.getIdentifier("button_text_color", Global.COLOR, pkgName)));

			// Runs after the general button styling above, so for this district these drawables
			// and colours replace the ones just set.
			if (Global.districtName.equals("四川")) {
				findViewById(R.id.mail_write_bottom).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("send_cancle_layout_bg", Global.DRAWABLE, pkgName)));
				btn_mail_send.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("send", Global.DRAWABLE, pkgName)));
				btn_mail_send.setTextColor(themeResources.getColor(themeResources.getIdentifier("button_text_color", Global.COLOR, pkgName)));
				btn_mail_cancel.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("cancle", Global.DRAWABLE, pkgName)));
				btn_mail_cancel.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			}

		}
		initView();
	}

	private void initOldAttachment() {
		Variable.pathNum = 0;
		Variable.oldPath = null;
		Variable.oldAttName = null;
	}

	@Override
	protected void onRestart() {
		// Runs on return from the picker screens. Example: the field shows "A,B" and the picked
		// names are "B,C"; only C is new, so the field becomes "C,A,B".
		if (Variable.userList.size() > 0) {
			String tmp = userList.getText().toString();
			String[] names = Utils.listToNameString(Variable.userList).split(",");
			List<String> shown = new ArrayList<String>(Arrays.asList(tmp.split(",")));
			String tmp2 = "";
			// Names picked in UserSelectActivity are prepended unless the field already shows
			// them, so returning twice does not repeat them.
			for (String name : names) {
				if (name.length() != 0 && !shown.contains(name)) {
					shown.add(name);
					tmp2 += (tmp2.length() == 0 ? "" : ",") + name;
				}
			}
			if (tmp2.length() != 0) {
				tmp = tmp2 + "," + tmp;
			}
			userList.setText(tmp);
		}
		// Attachment text is rebuilt from scratch: each name kept from a forwarded mail is
		// followed by a comma, then the newly chosen files are joined by commas, e.g. old [x.doc]
		// and new [y.txt] give "x.doc,y.txt".
		String attachmentName = "";
		for (int i = 0; i < Variable.pathNum; i++) {
			attachmentName += Variable.oldAttName[i];
			attachmentName += ",";
		}
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		tv_mail_upload.setText(attachmentName);
		tv_mail_upload.setSelected(true);

		super.onRestart();
	}

	private void initView() {
		btn_mail_receiverChoice.setOnClickListener(this);
		btn_mail_reset.setOnClickListener(this);
		btn_mail_send.setOnClickListener(this);
		btn_mail_cancel.setOnClickListener(this);
		userList.setOnClickListener(this);
		tv_mail_upload.setOnClickListener(new FocusableListener(tv_mail_upload));
		tv_mail_upload.setOnClickListener(this);

		tv_mail_upload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(MailWriteActivity.this, FileScanActivity.class);
				startActivity(in);
			}
		});

		Intent intent = getIntent();

		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		int quick = intent.getExtras().getInt("quick");
		action = intent.getIntExtra("flag", 0);
		contactId = intent.getIntExtra("contactId", -1);
		isComeFromContact = intent.getIntExtra("contactQuick", -1);
		// The stored mail is loaded only when not coming from a contact (contactQuick 3), not a
		// quick write (quick 2) and not a plain write (write 1); otherwise item stays null and no
		// reply or forward prefill happens.
		if (isComeFromContact != 3 && quick != 2) {
			if (intent.getExtras().getInt("write") != 1) {
				mail = ((App) getApplication()).mailItem;
				id = mail.getMailId();
				item = mailService.get(id);
			}
		}
		tv_mail_content.setText("内   容:");
		if (action == -1) {
			tv_mail_content.setText("内   容:");
		} else if (action == 11 || action == 12) {
			tv_mail_content.setText("回复内容:");
		} else if (action == 10) {
			tv_mail_content.setText("转发内容:");
		}
		if (item != null) {
			// Message 100 is handled only after the current main-thread work returns, so the
			// sender added below is already in the shared list when the handler fills the field
			// and when UpdateThread builds the id list.
			if (action == 11) {
				handler.sendEmptyMessage(100);
				// 直接将回复人加入联系人列表
				int id = item.getSenderId();
				String userName = item.getSenderName();
				User u = new User();
				u.setUserId(id);
				u.setUserName(userName);
				Variable.userList.add(u);
			} else if (action == 10) {
				handler.sendEmptyMessage(101);
			} else if (action == 12) { // 回复所有
				replyAll();
			}
		}
		// A contact id replaces the recipient list here, and UpdateThread then skips rebuilding it
		// from Variable.userList.
		if (isComeFromContact != -1) {// 从联系人跳转至写邮件
			receiverList = contactId + "";
			userList.setText(getIntent().getStringExtra("contactName"));
		}

	}

	/**
	 * 得到回复所有的收件人名字和id和邮件标题内容
	 * 
	 */
	private void replyAll() {
		int x = 0x1e + 1;
		// The four groups are joined with commas, so an empty group leaves ",," or a leading or
		// trailing comma, which the loops below remove.
		RelatedPersonnel rp = mailService.getRelatedPersonnelInfo(mail.getMailId(), x);
		receiverId = rp.getSenderId() + "," + rp.getReceiverId() + "," + rp.getCopySenderId() + "," + rp.getSecretSenderId();
		receiverName = rp.getSenderName() + "," + rp.getReceiverName() + "," + rp.getCopySenderName() + "," + rp.getSecretSenderName();
		// Each replace collapses pairs left to right, so ",,," needs two passes. Example: "3" + ""
		// + "8" + "" gives "3,,8,", then "3,8,", and the end trim gives "3,8". The names string is
		// cleaned the same way so both lists stay parallel.
		for (int i = 0; i < receiverId.length(); i++) {
			if (receiverId.contains(",,")) {
				receiverId = receiverId.replace(",,", ",");
			}
		}
		if (receiverId.startsWith(","))
			receiverId = receiverId.substring(1);
		if (receiverId.endsWith(",")) {
			receiverId = receiverId.substring(0, receiverId.lastIndexOf(","));

		}
		for (int i = 0; i < receiverName.length(); i++) {
			if (receiverName.contains(",,")) {
				receiverName = receiverName.replace(",,", ",");
			}
		}
		if (receiverName.startsWith(","))
			receiverName = receiverName.substring(1);
		if (receiverName.endsWith(",")) {
			receiverName = receiverName.substring(0, receiverName.lastIndexOf(","));

		}
		// The cleaned names are shown via the handler, which also sets the reply title.
		handler.sendEmptyMessage(102);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EditText_mail_receiver:
			Utils.startActivity(this, UserSelectActivity.class);
			break;
		case R.id.Button_mail_receiverChoice:
			// Clears the displayed recipients and the picker's stored selection; it does not open
			// the picker, which is reached by tapping the field.
			userList.setText("");
			UserSelectActivity.initUser();
			break;
		case R.id.mail_btn_reset:
			tv_mail_upload.setText("");
			FileScanActivity.initFileScan();
			break;

		case R.id.Button_mail_send:
			// The dialog is dismissed by UpdateThread, or by the handler on message 1046 because
			// that path returns early.
			progressDialog = ProgressDialog.show(MailWriteActivity.this, "请稍候", "正在发送中...");
			new UpdateThread().start();
			break;
		case R.id.Button_mail_cancel:
			finish();

			break;
		default:
			break;
		}
	}

	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SUCCESS:
				Toast.makeText(MailWriteActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HANDLER_FAIL:
				Toast.makeText(MailWriteActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case MAIL_REPLY:
				userList.setText(item.getSenderName());
				et_mail_title.setText("回复:" + item.getTitle());
				et_mail_content.setHint("请输入回复内容，原邮件内容将自动添加到内容后面");
				break;
			case MAIL_TRANSPOND:
				if (item.getAttachmentPath() != null && !("".equals(item.getAttachmentPath()))) {
					attPaths = item.getAttachmentPath().split(":");
					attName = new StringBuffer();
					Variable.oldAttName = new String[attPaths.length];
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i].lastIndexOf("\\") + 1);
						attName.append(tmp);
						Variable.oldAttName[i] = tmp;
						if (attPaths.length - i > 1) {
							attName.append(":");
						}
					}
					Variable.oldPath = attPaths;
					Variable.pathNum = attPaths.length;
					tv_mail_upload.setText(attName.toString());
				}
				if (action == 10) {
					et_mail_title.setText("转发:" + item.getTitle());
				} else {
					et_mail_title.setText(item.getTitle());
				}
				et_mail_content.setHint("请输入内容，原邮件内容将自动添加到内容后面");
				break;
			case MAIL_REPLY_ALL:
				userList.setText(receiverName);
				et_mail_title.setText("回复:" + item.getTitle());
				et_mail_content.setHint("请输入回复内容，原邮件内容将自动添加到内容后面");
				break;
			case 1002:
				Utils.showToast(MailWriteActivity.this, "标题和内容不能为空");
				break;
			case 1003:
				Utils.showToast(MailWriteActivity.this, "请选择收件人");
				break;
			case 1046:
				// Dismissed here because UpdateThread returns before its own dismiss on a
				// duplicate name.
				progressDialog.dismiss();
				Utils.showToast(activity, "有相同附件名，不能发送，请重新选择");
				break;
			case 10000:
				isHasAuthority();
				break;
			default:
				break;
			}
		}
	}

	class UpdateThread extends Thread {

		public void run() {
			// Receivers are resolved in order: the shared user list unless a contact was given,
			// then the reply-all ids override both for action 12.
			title = et_mail_title.getText().toString().trim();
			if (isComeFromContact == -1) {
				receiverList = Utils.listToIdString(Variable.userList);
			}
			if (action == 12) {
				receiverList = receiverId;
			}
			content = dealWithMailContent(item, et_mail_content.getText().toString());
			Utils.showLog(tag, "转发：content:\n" + content);
			// Receivers are checked before title and content. For replies and forwards the built
			// content always includes the header, so only the title can fail that check.
			if (receiverList.equals("")) {
				handler.sendEmptyMessage(1003);
				progressDialog.dismiss();
			} else if ("".equals(title) || content.equals("")) {
				handler.sendEmptyMessage(1002);
				progressDialog.dismiss();
			} else {
				Boolean isTranspondOK = false;
				// New mails go through Send, which returns a boolean; every other action goes
				// through Transpond with the stored mail's content type and counts as success only
				// when it returns 1.
				if (action == 0) {
					if (isAttachmentNameSame()) {
						handler.sendEmptyMessage(1046);
						return;
					}
					if (mailService.Send(title, receiverList, content)) {
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					} else {
						handler.sendEmptyMessage(HANDLER_FAIL);
					}
				} else {
					if (isAttachmentNameSame()) {
						handler.sendEmptyMessage(1046);
						return;
					}
					if (mailService.Transpond(title, receiverList, content, item.getContentType()) == 1) {
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					} else {
						handler.sendEmptyMessage(HANDLER_FAIL);
					}
				}
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Only the newly chosen files are compared, not attachments carried over from a forwarded
	 * mail. Example: [a.txt, b.txt, a.txt] gives two distinct names, fewer than three files, so it
	 * returns true.
	 */
	private boolean isAttachmentNameSame() {
		boolean result = false;
		List<String> nameList = new ArrayList<String>();
		File file;
		for (int i = 0; i < Variable.fileNum; i++) {
			file = Variable.fileArray[i];
			if (!nameList.contains(file.getName())) {
				nameList.add(file.getName());
			}
		}
		if (nameList.size() < Variable.fileNum) {
			result = true;
		}
		return result;
	}

	/**
	 * 对邮件内容进行格式化
	 */
	private String dealWithMailContent(Mail item, String content) {
		// For any action other than 0, item must be non-null. Content type 0 builds plain text
		// with CRLF breaks; any other type builds HTML with the typed text and header wrapped in
		// <p> and <br />. The original body goes last in both. Action 10 gets the forward label;
		// every other non-zero action gets the reply label.
		String mailContent;
		if (action == 0) {
			mailContent = Line.toServer(content);
		} else {
			StringBuilder sb = new StringBuilder();
			if (item.getContentType() == 0) {
				sb.append(Line.toServer(content));
				sb.append("\r\n");
				if (action == 10) {
					sb.append("----- 下面是转发邮件内容 -----");
				} else {
					sb.append("----- 下面是回复邮件内容 -----");
				}
				sb.append("\r\n");
				sb.append("原邮件发件人：");
				sb.append(item.getSenderName());
				sb.append("\r\n");
				sb.append("原邮件收件人：");
				sb.append(item.getReceiverList());
				sb.append("\r\n");
				sb.append("原邮件抄送人：");
				sb.append(item.getCopyTo());
				sb.append("\r\n");
				sb.append("原邮件密抄人：");
				sb.append(item.getSecretCopyTo());
				sb.append("\r\n");
				sb.append("原邮件发送时间：");
				sb.append(item.getSendTime());
				sb.append("\r\n");
				sb.append(item.getContent());
			} else {
				sb.append("<p>");
				sb.append(Line.toHtml(content));
				sb.append("<br />");
				if (action == 10) {
					sb.append("----- 下面是转发邮件内容 -----");
				} else {
					sb.append("----- 下面是回复邮件内容 -----");
				}
				sb.append("<br />");
				sb.append("原邮件发件人：");
				sb.append(item.getSenderName());
				sb.append("<br />");
				sb.append("原邮件收件人：");
				sb.append(item.getReceiverList());
				sb.append("<br />");
				sb.append("原邮件抄送人：");
				sb.append(item.getCopyTo());
				sb.append("<br />");
				sb.append("原邮件密抄人：");
				sb.append(item.getSecretCopyTo());
				sb.append("<br />");
				sb.append("原邮件发送时间：");
				sb.append(item.getSendTime());
				sb.append("</p>");
				sb.append(item.getContent());
			}
			mailContent = sb.toString();
		}
		return mailContent;

	}

	/**
	 * 判断是否有权限，没有权限，不可发送
	 * 
	 */
	private void isHasAuthority() {
		// Only the first comma-separated field is read: "0,1" hides the send button and shows the
		// note, while null, empty or a non-zero first field leave sending enabled. A non-numeric
		// first field makes parseInt throw NumberFormatException.
		if (authority != null && authority.length() != 0) {
			String[] authorityStrs = authority.split(",");
			if (authorityStrs.length != 0 && !authorityStrs[0].equals("")) {
				if (Integer.parseInt(authorityStrs[0]) == 0) {
					btn_mail_send.setVisibility(View.GONE);
					tvNote.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
