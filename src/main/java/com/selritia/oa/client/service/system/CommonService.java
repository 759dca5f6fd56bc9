/*
 * Sends file-related requests to the server and returns a string read from the reply. Each method
 * builds a CommonCommand with a fixed command code, sends it through the shared Transport field
 * and checks the reply with checkValid. It then rewraps the reply to read the result. Any
 * exception is printed and an empty string is returned.
 */
package com.selritia.oa.client.service.system;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.CommonCommand;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.util.List;

/***
 * 系统、客户端的服务类
 *
 */
public class CommonService extends BaseService {

	/**
	 * One Transport per service instance, reused by both methods.
	 */
	Transport transport = new Transport();
	
	public CommonService(Activity activity) {
		this.activity = activity;
	}
	
	/***
	 * 获取文件上传路径跟目录
	 */
	public String getFileUploadPath() {
		String returnValue="";
		try {
			CommonCommand commandMessage = new CommonCommand();
			commandMessage.setCommand(252);
			
			//通信
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			
			//获取返回数据
			CommonCommand revTestCmd = new CommonCommand(recvBaseCmd);
			returnValue=revTestCmd.getFileUploadPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/***
	 * 上传文件到服务器
	 */
	public String fileUpload(int fileType,String path,List<Object> item) {
		String returnValue="";
		try {
			CommonCommand commandMessage = new CommonCommand();
			commandMessage.setCommand(253);
			commandMessage.setFileType(fileType);
			// The name is the text after the last slash, so "/sdcard/doc/a.txt" gives "a.txt". A
			// path with no slash gives lastIndexOf -1, so the start index is 0 and the whole path
			// is used.
			String fileName=path.substring(path.lastIndexOf("/")+1);
			commandMessage.setFilePath(path);
			commandMessage.setFileName(fileName);
			commandMessage.setList(item);
			
			//通信
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			
			//获取返回数据
			CommonCommand revTestCmd = new CommonCommand(recvBaseCmd);
			returnValue=revTestCmd.fileUpload();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
}
