/*
 * Sends a StateCommand and reports whether the server answered with response code 1. A null reply
 * makes getResponeCode throw, which the catch turns into false, as does any other exception.
 */
package com.selritia.oa.client.service.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.StateCommand;
import com.selritia.oa.client.transport.Transport;

public class StateService {

	public boolean state() {
		boolean result = true;
		try {
			//通信
			Transport transport = new Transport();
			StateCommand stateMessage = new StateCommand();
			BaseCommand recvBaseCmd = transport.submit(stateMessage);
			
			int state=recvBaseCmd.getResponeCode();
			System.out.println("每30秒获取的状态码----"+state);
			if (state != 1) {
				result = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
