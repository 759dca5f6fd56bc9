/*
 * Fetches a list of Im items from the server with command code 1120, returning null on any
 * failure.
 */
package com.selritia.oa.client.service.system;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.ImTimerCommand;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.util.List;

public class ImTimerService extends BaseService {
	Transport transport = new Transport();
	
	public ImTimerService() {}
	
	public ImTimerService(Activity activity) {
		this.activity = activity;
	}
	
	public List<Im> getIm() {
		List<Im> list =null;
		try {
			ImTimerCommand commandMessage = new ImTimerCommand();
			commandMessage.setCommand(1120);
			
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			
			// An instance made with the no-argument constructor has a null activity. Its request
			// is still sent and validated, but the reply is never parsed and null is returned.
			if (activity != null) {
				ImTimerCommand timerCommand=new ImTimerCommand(recvBaseCmd);
				list=timerCommand.getIm();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
}
