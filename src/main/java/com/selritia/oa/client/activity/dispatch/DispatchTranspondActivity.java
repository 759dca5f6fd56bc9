/*
 * Forwarding screen for a received document identified by the dispatchId extra, which is 0 when
 * missing. Recipients are picked in UserSelectActivity and read back from Variable.userList, which
 * is cleared on create and on destroy so picks do not carry over between screens. Send checks that
 * a recipient is chosen and runs DispatchService.transpond on a worker thread. The handler then
 * toasts the result.
 */
package com.selritia.oa.client.activity.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 收文转发: 选择接收人(签收), 填写转发意见
 */
public class DispatchTranspondActivity extends Activity {

	private DispatchService service = new DispatchService(this);
	private long dispatchId;
	private TextView users;
	private EditText opinion;
	private CheckBox sms;

	/**
	 * what == 1 is success and closes the screen; any other code only toasts, so the user can
	 * retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.showToast(DispatchTranspondActivity.this, msg.what == 1 ? "转发成功" : "转发失败");
			if (msg.what == 1) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_transpond);
		new TopBar(this).bindData();
		dispatchId = getIntent().getLongExtra("dispatchId", 0);
		users = (TextView) findViewById(R.id.dispatch_transpond_users);
		opinion = (EditText) findViewById(R.id.dispatch_transpond_opinion);
		sms = (CheckBox) findViewById(R.id.dispatch_transpond_sms);
		UserSelectActivity.initUser();
		// Multi-select, no phone number required, with option 1 meaning ids per UserListener.
		users.setOnClickListener(new UserListener(this, UserSelectActivity.FLAG_MULTI, false, 1));
		findViewById(R.id.dispatch_transpond_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Variable.userList.isEmpty()) {
					Utils.showToast(DispatchTranspondActivity.this, "请选择接收人");
					return;
				}
				Utils.showProgressDialog(DispatchTranspondActivity.this, "请稍候", "正在发送中...");
				// Recipients, opinion and the SMS flag are read on the UI thread before the worker
				// starts, so the worker never touches views.
				final String ids = Utils.listToIdString(Variable.userList);
				final String text = opinion.getText().toString();
				final boolean sendMessage = sms.isChecked();
				new Thread() {
					@Override
					public void run() {
						boolean result = service.transpond(dispatchId, ids, text, sendMessage);
						Utils.dismissProgressDialog();
						handler.sendEmptyMessage(result ? 1 : 0);
					}
				}.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on return from the picker, so the label shows the latest recipients; on first
		// show the list is empty.
		users.setText(Utils.listToNameString(Variable.userList));
	}

	@Override
	protected void onDestroy() {
		UserSelectActivity.initUser();
		super.onDestroy();
	}
}
