/*
 * Wraps login, logout and system lookup requests to the server. Each method builds a LoginCommand
 * or ExitCommand, sends it through a new Transport created for that call, and reads the reply,
 * most of them by rewrapping it in a LoginCommand. The three login variants print and rethrow
 * exceptions, while the other methods print or silently drop them and return null, -1 or false.
 * Most of the non-login calls run checkValid on the reply before reading it.
 */
package com.selritia.oa.client.service.system;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.ExitCommand;
import com.selritia.oa.client.command.system.LoginCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.system.Login;
import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

public class LoginService extends BaseService {

	public LoginService() {
		
	}
	
	public LoginService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Identifies the system by id and returns only the boolean result; login2 sends the same
	 * message but reads an OnlineInfo instead.
	 */
	public boolean login(long SysId, String Username, String Password) throws Exception {		
		try {
			//构造发送消息体
			LoginCommand loginMessage = new LoginCommand();
			loginMessage.setSysId(SysId);
			loginMessage.setUsername(Username);
			loginMessage.setPassword(Password);
			
			//通信
			Transport transport = new Transport();
			// The login replies are read without first passing through checkValid.
			BaseCommand recvBaseCmd = transport.submit(loginMessage);
			LoginCommand revLoginCommand = new LoginCommand(recvBaseCmd);
			return revLoginCommand.getResult();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public OnlineInfo login2(long SysId, String Username, String Password) throws Exception {		
		try {
			//构造发送消息体
			LoginCommand loginMessage = new LoginCommand();
			loginMessage.setSysId(SysId);
			loginMessage.setUsername(Username);
			loginMessage.setPassword(Password);
			
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(loginMessage);
			
			LoginCommand revLoginCommand = new LoginCommand (recvBaseCmd);
			return revLoginCommand.getResult2();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Identifies the system by name instead of id, and uses the command code 212 constructor
	 * rather than the default one used by login and login2.
	 */
	public OnlineInfo login3(String systemName, String Username, String Password) throws Exception {		
		try {
			//构造发送消息体
			LoginCommand loginMessage = new LoginCommand(212);
			loginMessage.setSystemName(systemName);
			loginMessage.setUsername(Username);
			loginMessage.setPassword(Password);
			
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(loginMessage);
			
			LoginCommand revLoginCommand = new LoginCommand (recvBaseCmd);
			return revLoginCommand.getResult3();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/***
	 * 获取区域列表
	 * @param areaId :区域Id
	 * @param sign :标识号
	 */
	public PageData getAreaList(long areaId,int sign) {
		// Stays null when an exception occurs, for example when checkValid throws after a non-null
		// reply.
		PageData returnValue=null;
		try {
			//发送
			LoginCommand commandMessage = new LoginCommand(1011);
			Login item=new Login();
			item.setAreaId(areaId);
			item.setSign(sign);
			commandMessage.setItem(item);
				
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			// Only this method checks for a null reply itself, returning a PageData with record
			// count -9999 instead of null.
			if (recvBaseCmd==null) {
				returnValue=new PageData();
				returnValue.setRecordCount(-9999);//后台服务无响应
				return returnValue;
			}
			checkValid (recvBaseCmd);
			//获取当前列表相关数据
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			returnValue=loginCommand.getAreaList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/***
	 * 获取系统列表
	 * @param areaId :区域Id
	 * @param pageSize :页大小
	 * @param pageNum :当前页数
	 */
	public PageData getSysList(long areaId, int pageSize, int pageNum) {
		PageData returnValue=null;
		try {
			//发送
			LoginCommand commandMessage = new LoginCommand(1012);
			Login item=new Login();
			item.setAreaId(areaId);
			item.setPageSize(pageSize);
			item.setPageNum(pageNum);
			commandMessage.setItem(item);
				
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			//获取数据
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			returnValue=loginCommand.getSysList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/***
	 * 搜索系统
	 * @param flag:标识
	 */
	public PageData searchSysList(long districtId,String searchName, int flag,int pageSize,int pageNum) {
		PageData returnValue=null;
		try {
			//发送
			LoginCommand commandMessage = new LoginCommand(204);
			// Unlike getAreaList and getSysList, the search fields are set directly on the command
			// rather than on a Login item.
			commandMessage.setDistrictId(districtId);
			commandMessage.setSearchName(searchName);
			commandMessage.setFlag(flag);
			commandMessage.setPageSize(pageSize);
			commandMessage.setPageNum(pageNum);
				
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			//获取数据
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			returnValue=loginCommand.searchSysList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("e----"+e);
		}
		return returnValue;
	}
	
	/***
	 * 系统设置获取
	 * @param flag:标识符
	 * @return int:请求服务端返回值，出错时为-1
	 */
	public int getSystemSetupInfo(int flag) {
		// A server reply that itself yields -1 cannot be told apart from a failure.
		int returnInt=-1;
		try {
			//发送命令
			LoginCommand commandMessage = new LoginCommand(254);
			commandMessage.setFlag(flag);
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			//获取返回值
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			returnInt=loginCommand.getSystemSetupInfo();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnInt;
	}
	
	/***
	 * 获取系统文件根路径
	 */
	public boolean getFileRoot() {
		boolean re=false;
		try {
			//发送
			LoginCommand commandMessage = new LoginCommand(1005);
			//通信
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(commandMessage);
			checkValid (recvBaseCmd);
			//获取返回数据
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			// False comes back both when the reply says so and when any step throws.
			re=loginCommand.getFileRootPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return re;
	}
	
	/***
	 * 退出系统
	 */
	public boolean exit() {
		// Starts true, so only a reply code other than 1 or an exception reports failure. A null
		// reply throws a NullPointerException at getResponeCode, which the catch turns into false.
		boolean result = true;
		try {
			//构造发送消息体
			ExitCommand exitMessage = new ExitCommand();
			
			//提交发送
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(exitMessage);
			
			if (recvBaseCmd.getResponeCode() != 1) {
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
	
	public Login getSystemInfo(long sysId) {
		// Exceptions are dropped without printing, so every failure returns null silently.
		Login login = null;
		try {
			//构造发送消息体
			LoginCommand loginGet = new LoginCommand(203);
			loginGet.setSysId(sysId);
			
			//提交发送
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(loginGet);
			
			checkValid (recvBaseCmd);
			//获取返回实体
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			login=loginCommand.getSystemInfo();
			
			
		}catch (Exception e) {
			
		}
		return login;
	}
	public Login getSystemInfoNew(long sysId,int sign) {
		Login login = null;
		try {
			//构造发送消息体
			LoginCommand loginGet = new LoginCommand(205);
			loginGet.setSysId(sysId);
			// The sign value is sent as the command flag and also passed to the reply parser.
			// Failures return null silently, as in getSystemInfo.
			loginGet.setFlag(sign);
			
			//提交发送
			Transport transport = new Transport();
			BaseCommand recvBaseCmd = transport.submit(loginGet);
			
			checkValid (recvBaseCmd);
			//获取返回实体
			LoginCommand loginCommand = new LoginCommand(recvBaseCmd,0);
			login=loginCommand.getSystemInfoNew(sign);
			
			
		}catch (Exception e) {
			
		}
		return login;
	}
	
}
