/*
 * Requests pending-item data from the server with command code 1009 and returns it as a Pending
 * object. The shared Transport field carries the request, and checkValid checks the reply before
 * it is parsed. Any exception is printed and leaves the result null.
 */
package com.selritia.oa.client.service.system;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.PendingCommand;
import com.selritia.oa.client.datamodel.system.Pending;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/***
 * 系统客户端的服务类
 *
 */
public class PendingService extends BaseService {

	Transport transport = new Transport();
	
	public PendingService(Activity activity) {
		this.activity = activity;
	}
	
	/***
	 * 获取系统客户端待办相关数据
	 */
	public Pending getPending() {
		Pending returnValue=null;
		try {
			PendingCommand commandMessage = new PendingCommand();
			commandMessage.setCommand(1009);
			
			//通信
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			
			//获取待办数据
			PendingCommand revTestCmd = new PendingCommand(recvBaseCmd);
			returnValue=revTestCmd.getPending();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
}
