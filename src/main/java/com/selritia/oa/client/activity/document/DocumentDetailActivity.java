/*
 * Document detail screen for the serializable "document" extra, of which only the id is used. A
 * worker loads the full content, and also the process when the document can be handled and the
 * screen was not opened with "search"; MSG_DETAIL then binds everything. The spinner lists the
 * process nodes, then "转交" when no process is bound, then "办结" last. Each selection sets end and
 * nextNode and may fetch node detail, which arrives as MSG_NODE and rebuilds the transactor boxes.
 * send gathers the ids and posts them through sendPendingInfo, and all UI updates go through
 * handler messages.
 */
package com.selritia.oa.client.activity.document;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.datamodel.document.Member;
import com.selritia.oa.client.datamodel.document.OptionNode;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.util.CallOtherOpeanFile;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.Download;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 公文内容: 显示公文、正文与附件; 待办且不是查询进入时可填写意见, 选择下一环节与办理人后发送
 */
public class DocumentDetailActivity extends Activity {

	/**
	 * Handler codes; MSG_OPEN and MSG_DOWNLOAD_FAILED carry the File in msg.obj, but only MSG_OPEN
	 * uses it.
	 */
	private static final int MSG_DETAIL = 0, MSG_NODE = 1, MSG_SENT = 2, MSG_FAILED = 3, MSG_NO_TRANSACTOR = 4,
			MSG_OPEN = 5, MSG_DOWNLOAD_FAILED = 6;

	private DocumentService service = new DocumentService(this);
	private Activity activity = this;
	private Document document;
	private Document detail;
	/**
	 * Non-null only when the document can be handled and the screen is not a search view; null
	 * keeps the handling section hidden.
	 */
	private com.selritia.oa.client.datamodel.document.Process process;
	/**
	 * Null while a node's detail is loading and for the "转交" and "办结" entries.
	 */
	private OptionNode nodeDetail;
	private boolean search;
	/** 选中的下一环节, 0 为转交其他办理人或办结 */
	private long nextNode;
	/**
	 * True only while the last spinner entry, "办结", is selected.
	 */
	private boolean end;
	/**
	 * Mirrors the checkboxes inside membersLayout and is rebuilt with them in bindMembers.
	 */
	private List<CheckBox> boxes = new ArrayList<CheckBox>();
	private LinearLayout membersLayout;
	private TextView otherText;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DETAIL:
				bindDetail();
				break;
			case MSG_NODE:
				bindMembers();
				break;
			case MSG_SENT:
				Utils.showToast(activity, "发送成功");
				finish();
				break;
			case MSG_FAILED:
				Utils.showToast(activity, "发送失败");
				break;
			case MSG_NO_TRANSACTOR:
				Utils.showToast(activity, "请选择办理人");
				break;
			case MSG_OPEN:
				new CallOtherOpeanFile().openFile(activity, (File) msg.obj);
				break;
			case MSG_DOWNLOAD_FAILED:
				Utils.showToast(activity, "下载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_detail);
		document = (Document) getIntent().getSerializableExtra("document");
		// Any non-null "search" value counts as read-only.
		search = getIntent().getStringExtra("search") != null;
		membersLayout = (LinearLayout) findViewById(R.id.document_detail_members);
		otherText = (TextView) findViewById(R.id.document_detail_other);
		otherText.setOnClickListener(new UserListener(this, UserSelectActivity.FLAG_MULTI, false, 1));
		findViewById(R.id.document_detail_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		UserSelectActivity.initUser();
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		new Thread() {
			@Override
			public void run() {
				detail = service.getPendingContent(document.getDocumentId());
				if (detail != null && detail.isTransact() && !search) {
					process = service.getProcessDetail(detail.getDocumentId(), detail.getTypeId());
				}
				Utils.dismissProgressDialog();
				// When loading fails nothing is posted, so only the dialog closes and the screen
				// stays empty.
				if (detail != null) {
					handler.sendEmptyMessage(MSG_DETAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		otherText.setText(Utils.listToNameString(Variable.userList));
	}

	@Override
	protected void onDestroy() {
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	private void bindDetail() {
		((TextView) findViewById(R.id.document_detail_title)).setText(detail.getDocumentName());
		((TextView) findViewById(R.id.document_detail_info)).setText("文号：" + detail.getDocNum() + "\n发文机构："
				+ detail.getSendDp() + "\n抄送：" + detail.getCopySendDp() + "\n主题词：" + detail.getMainTopic()
				+ "\n核稿人：" + detail.getCheckPeople() + "\n拟稿人：" + detail.getApplicantName() + "\n缓急："
				+ detail.getPriorityStr() + "\n状态：" + detail.getState() + "\n拟稿时间：" + detail.getApplyTime());
		bindFile((TextView) findViewById(R.id.document_detail_content), detail.getContentName(), detail.getContentPath());
		LinearLayout attachments = (LinearLayout) findViewById(R.id.document_detail_attachments);
		// Attachment names and paths are parallel lists matched by index.
		for (int i = 0; i < detail.getAttachmentNames().size(); i++) {
			TextView tv = new TextView(this);
			tv.setPadding(12, 6, 12, 6);
			bindFile(tv, detail.getAttachmentNames().get(i), detail.getAttachmentPaths().get(i));
			attachments.addView(tv);
		}
		// Without a process the handling section is never made visible.
		if (process == null) {
			return;
		}
		findViewById(R.id.document_detail_transact).setVisibility(View.VISIBLE);
		final List<OptionNode> nodes = process.getOptionNode();
		final List<String> names = new ArrayList<String>();
		for (OptionNode node : nodes) {
			names.add(node.getNodeName());
		}
		// 未绑定流程时转交其他办理人
		if (!process.isIsbindProcess()) {
			names.add("转交");
		}
		// "办结" is always last, which is what the end test in the listener relies on.
		names.add("办结");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, names);
		adapter.setDropDownViewResource(R.layout.dropdownlist);
		Spinner spinner = (Spinner) findViewById(R.id.document_detail_node);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// Example: for nodes A and B with no bound process the entries are [A,B,转交,办结].
				// Position 1 gives B's id; position 2 gives node 0 with end false; position 3
				// gives end true. The Spinner also reports its initial selection once laid out, so
				// the first entry loads without user action.
				end = position == names.size() - 1;
				nextNode = position < nodes.size() ? nodes.get(position).getNodeId() : 0;
				// Old detail is cleared and the boxes rebuilt right away, so earlier transactors
				// disappear while the new fetch runs.
				nodeDetail = null;
				bindMembers();
				if (nextNode != 0) {
					new Thread() {
						@Override
						public void run() {
							nodeDetail = service.getOptionNodeDetail(detail.getDocumentId(), nextNode);
							handler.sendEmptyMessage(MSG_NODE);
						}
					}.start();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** 文件名可点击: 下载到 selritia 目录后打开 */
	private void bindFile(TextView tv, final String name, final String path) {
		tv.setText(name);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						// A result of 0 or more counts as success. The path handed to MSG_OPEN is
						// built separately as external storage plus "/selritia/" plus name, so it
						// must match where Download writes the file.
						int result = new Download().DownFile(Global.fileRoot + path, "selritia/", name);
						File file = new File(Environment.getExternalStorageDirectory() + "/selritia/" + name);
						handler.obtainMessage(result >= 0 ? MSG_OPEN : MSG_DOWNLOAD_FAILED, file).sendToTarget();
					}
				}.start();
			}
		});
	}

	/** 下一环节的办理人: 不允许多选时只能勾一个; 允许其他办理人(或转交)时可另选 */
	private void bindMembers() {
		membersLayout.removeAllViews();
		boxes.clear();
		if (nodeDetail != null) {
			for (Member m : nodeDetail.getListMember()) {
				final CheckBox cb = new CheckBox(this);
				cb.setText(m.getTranscatorName());
				// The tag holds the transactor id that send joins into the id string.
				cb.setTag(m.getTranscatorId());
				cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// In single-select mode every box is set to whether it is the clicked box
						// and is now checked. Example: with A checked, clicking B leaves only B
						// checked; clicking B again clears all.
						if (!nodeDetail.isAllowMultiTransactor()) {
							for (CheckBox other : boxes) {
								other.setChecked(other == cb && cb.isChecked());
							}
						}
					}
				});
				boxes.add(cb);
				membersLayout.addView(cb);
			}
		}
		// The other-transactor field shows when not ending and either the loaded node allows
		// others, or no detail is held and the entry is "转交". It stays hidden while a real node's
		// detail is still loading.
		boolean other = !end && (nodeDetail == null ? nextNode == 0 : nodeDetail.isAllowOtherTransactor());
		otherText.setVisibility(other ? View.VISIBLE : View.GONE);
	}

	private void send() {
		String ids = "";
		if (!end) {
			for (CheckBox cb : boxes) {
				if (cb.isChecked()) {
					// Checked ids are comma-joined, for example "12,15".
					ids += (ids.length() == 0 ? "" : ",") + cb.getTag();
				}
			}
			// Picked users count only while their field is visible, so picks made under "转交" are
			// dropped after switching to a node that disallows others.
			if (otherText.getVisibility() == View.VISIBLE && Variable.userList.size() > 0) {
				ids += (ids.length() == 0 ? "" : ",") + Utils.listToIdString(Variable.userList);
			}
			// With no transactor chosen outside "办结", a toast is shown and nothing is sent.
			if (ids.length() == 0) {
				handler.sendEmptyMessage(MSG_NO_TRANSACTOR);
				return;
			}
		}
		final String transactorIds = ids;
		final String opinion = ((EditText) findViewById(R.id.document_detail_opinion)).getText().toString();
		final boolean sendMessage = ((CheckBox) findViewById(R.id.document_detail_sms)).isChecked();
		Utils.showProgressDialog(this, "请稍候", "正在发送中...");
		new Thread() {
			@Override
			public void run() {
				// Both "转交" and "办结" send node 0; "办结" differs only by sending an empty id string.
				int result = service.sendPendingInfo(detail.getDocumentId(), end ? 0 : nextNode, transactorIds, opinion,
						sendMessage);
				Utils.dismissProgressDialog();
				// Only 1 means success, and only success closes the screen.
				handler.sendEmptyMessage(result == 1 ? MSG_SENT : MSG_FAILED);
			}
		}.start();
	}
}
