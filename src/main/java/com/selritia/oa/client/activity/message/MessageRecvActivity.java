/*
 * Shows one received message in detail (sender, send time and content) from a Message passed in by
 * a list screen. Two buttons each open MessageWriteActivityNew with the message and a different
 * "flag" extra. The layout and the top bar binding depend on whether the district is 四川.
 */
package com.selritia.oa.client.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.util.ui.Line;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 接收消息详细
 * 
 */
public class MessageRecvActivity extends Activity {

	Button btn1;
	Button btn2;
	TextView telText;
	TextView timeText;
	TextView contentText;
	/**
	 * This default instance is replaced in onCreate by the intent's "message" extra.
	 */
	Message message = new Message();
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);

		// Both layouts must provide the view ids used in initView and initTheme.
		if (Global.districtName.equals("四川")) {
			setContentView(R.layout.message_detail_sc);
		} else {
			setContentView(R.layout.message_recv);
		}

		// Runs after setContentView, because initTheme, called from here, looks up a view in the
		// layout.
		initAppContext();
		// Callers put a serialized Message under "message"; initView reads it, so it has to be set
		// before that call.
		message = (Message) getIntent().getSerializableExtra("message");

		initView();

	}

	private void initAppContext() {
		// 初始化各应用资源，如主题等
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
		if (themeResources == null) {
			themeResources = getResources();
		}

		// 设置背景
		findViewById(R.id.message_detail).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	private void initView() {

		btn1 = (Button) findViewById(R.id.message_recv_button1);

		btn2 = (Button) findViewById(R.id.message_recv_button2);
		telText = (TextView) findViewById(R.id.message_recv_tel);
		timeText = (TextView) findViewById(R.id.message_recv_time);
		contentText = (TextView) findViewById(R.id.message_recv_content);
		
		btn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The two buttons differ only in this flag, 1 here and 3 on btn2; both also pass
				// the message itself.
				intent.putExtra("flag", 1);
				intent.putExtra("message", message);
				if (Global.districtName.equals("四川")) {
					intent.setClass(MessageRecvActivity.this,
							MessageWriteActivityNew.class);
				} else {
					intent.setClass(MessageRecvActivity.this,
							MessageWriteActivityNew.class);
				}
				startActivity(intent);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("flag", 3);
				intent.putExtra("message", message);
				if (Global.districtName.equals("四川")) {
					intent.setClass(MessageRecvActivity.this,
							MessageWriteActivityNew.class);
				} else {
					intent.setClass(MessageRecvActivity.this,
							MessageWriteActivityNew.class);
				}
				startActivity(intent);
			}
		});
		
		String senderName;
		// A null or empty name falls back to the sender's phone, so a message with name "" shows
		// its phone number instead.
		if(message.getSenderName() == null||message.getSenderName().equals("")){
			senderName= message.getSenderPhone();
		}
		else{
			senderName= message.getSenderName();
		}
		
		
		String time = message.getSendTime();

		String content = message.getMessageContent();

		// The content is shown after Line.fromServer converts it, not as stored in the message.
		String contentNew = Line.fromServer(content);
		telText.setText(senderName);
		timeText.setText(time);
		contentText.setText(contentNew);

	}

}
