/*
 * Displays the to, cc and bcc recipient strings of a mail passed as a serialized "mail" extra,
 * under a TopBar built from the intent's "flag" extra.
 */
package com.selritia.oa.client.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 
 * 收件人列表
 */
public class MailReceiverListActivity extends Activity {
	private TextView text_receiver;
	private TextView text_copyto;
	private TextView text_secretcopyto;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_receiverlist);
		
		ActivityOperate.getAppManager().addActivity(MailReceiverListActivity.this);
		
		Intent intent=getIntent();
		// Defaults to -1 when no flag is supplied; TopBar receives the value unchanged.
		int flag = intent.getIntExtra("flag", -1);
		TopBar topBar = new TopBar(MailReceiverListActivity.this,flag);
		topBar.bindData();

		initView();
	}
	
	private void initView(){
		/* 得到邮件对象 */
		Mail mail = (Mail)getIntent().getSerializableExtra("mail");
		text_receiver = (TextView) findViewById(R.id.receiver);
		text_copyto = (TextView) findViewById(R.id.copyto);
		text_secretcopyto = (TextView) findViewById(R.id.secretcopyto);
		
		text_receiver.setText(mail.getReceiverList()); // 获取收件人名称
		text_copyto.setText(mail.getCopyTo());
		text_secretcopyto.setText(mail.getSecretCopyTo());
	}
}
