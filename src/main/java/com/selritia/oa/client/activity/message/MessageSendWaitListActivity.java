/*
 * Reuses the sent-message list unchanged; the constructor only sets listType to TYPE_WAIT.
 */
package com.selritia.oa.client.activity.message;

import com.selritia.oa.client.command.message.MessageCommand;

/**
 * 定时待发送的短信, 与已发送列表同样显示
 */
public class MessageSendWaitListActivity extends MessageSendListActivity {

	public MessageSendWaitListActivity() {
		listType = MessageCommand.TYPE_WAIT;
	}
}
