/*
 * Builds and parses the login-stage commands: plain login (code 1001), area and system lists,
 * system search, system info, setup info, file root and user login. A caller picks the code
 * through a constructor or setCommand, fills the request fields, then calls toByteArray, whose
 * switch chooses the body layout. Each response getter checks the command code, command type 2 and
 * a body, skips the first four body bytes and reads fields in a fixed order, so the reads must
 * match what the server writes. getFileRootPath also updates the shared Global.fileRoot.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.system.Login;
import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;
import com.selritia.oa.client.util.io.TypeUtils;

/**
 * 登录命令
 */
public class LoginCommand extends BaseCommand {

	public static final int CMD_FILE_ROOT = 1005;
	public static final int CMD_GET_SYSTEM_INFO = 203;
	public static final int CMD_GET_SYSTEM_INFO_NEW = 205;
	public static final int CMD_GET_SYSTEM_SETUP_INFO = 254;
	public static final int CMD_LOGIN_AREA = 1011;
	public static final int CMD_LOGIN_SYS = 1012;
	public static final int CMD_SEARCH_SYSTEM_LIST = 204;
	public static final int CMD_USER_LOGIN = 212;

	/**
	 * 登录
	 */
	public LoginCommand() {
		// Code 1001 has no named constant; getResult2 and the 1001 case in toByteArray pair with
		// it.
		setCommand(1001);
	}

	public LoginCommand(int command) {
		setCommand(command);
	}

	/**
	 * 登录命令
	 * 
	 * @param baseCommand
	 *            基本OaPackage
	 */
	public LoginCommand(BaseCommand baseCommand, int sign) {
		// Copies the base command without the state-code parsing done by the one-argument
		// constructor.
		super(baseCommand);
	}

	/**
	 * 登录命令
	 * 
	 * @param baseCommand
	 *            基本OaPackage
	 */
	public LoginCommand(BaseCommand baseCommand) {
		super(baseCommand);
		// The body needs more than four bytes: byte index 4 is the result flag read by getResult,
		// and the state code string starts right after it at offset 5.
		if (getBody() != null && getBody().length > 4) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(5);
			String stateCode = streamReader.readString();
			System.out.println("登录时获取的状态码---" + stateCode);
			setStateCode(stateCode);
		}

	}

	/**
	 * 获取地区列表
	 * 
	 * @return 地区列表
	 */
	public PageData getAreaList() {
		if (getCommand() != CMD_LOGIN_AREA || getCommandType() != 2
				|| getBody() == null)
			return null;
		PageData list = new PageData();
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);
		// The parent area id comes before the count and is stored only when the list is not empty.
		long superAreaId = streamReader.readLong();
		int dataCount = streamReader.readInt();
		// An empty area list gives null, not an empty PageData, so callers must check for null.
		if (dataCount == 0)
			return null;
		list.setSuperAreaId(superAreaId);
		for (int i = 0; i < dataCount; i++) {
			Login login = getItem(streamReader, 0);
			list.getList().add(login);
		}
		return list;
	}

	/**
	 * 获取系统列表
	 * 
	 * @return 系统列表
	 */
	public PageData getSysList() {
		if (getCommand() != CMD_LOGIN_SYS || getCommandType() != 2
				|| getBody() == null)
			return null;

		PageData PageData = new PageData();
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);

		// The total record count comes before the count of items in this page; only the second one
		// drives the loop.
		int recordCount = streamReader.readInt();
		int dataCount = streamReader.readInt();

		PageData.setRecordCount(recordCount);
		for (int i = 0; i < dataCount; i++) {
			Login loginItem = getItem(streamReader, 1);
			PageData.getList().add(loginItem);

		}
		return PageData;
	}

	/**
	 * Style 0 reads an area record (id and name); any other value reads a system record (id, name,
	 * site and module string).
	 */
	private Login getItem(StreamReader streamReader, int style) {
		try {
			Login loginItem = new Login();
			if (style == 0) {
				loginItem.setAreaId(streamReader.readLong());
				loginItem.setAreaName(streamReader.readString());
			} else {
				loginItem.setSysId(streamReader.readLong());
				loginItem.setSysName(streamReader.readString());
				loginItem.setSysSite(streamReader.readString());
				loginItem.setFunctionModule(streamReader.readString());
			}
			return loginItem;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取文件根目录路径
	 * 
	 * @return 文件根目录路径
	 */
	public boolean getFileRootPath() {
		if (getCommand() != CMD_FILE_ROOT || getCommandType() != 2
				|| getBody() == null)
			return false;
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);
		String fileRoot = streamReader.readString();
		if (fileRoot == null || "".equals(fileRoot))
			return false;
		// Backslashes become slashes and a trailing slash is added, so a reply of a\b is stored as
		// a/b/.
		Global.fileRoot = fileRoot.replaceAll("\\\\", "/") + "/";
		return true;
	}

	/**
	 * 登录结果
	 * 
	 * @return 登录结果
	 */
	public Boolean getResult() {
		// Does not check the command code, so it applies to any reply whose fifth body byte holds
		// the result.
		if (getBody() != null && getBody().length > 4)
			return TypeUtils.byte2Boolean(getBody()[4]);
		else
			return false;
	}

	/**
	 * 登录结果第二种方式
	 * 
	 * @return 登录结果
	 */
	public OnlineInfo getResult2() {
		if (getCommand() != 1001 || getCommandType() != 2
				|| getBody() == null)
			return null;
		StreamReader streamReader = new StreamReader(getBody());
		OnlineInfo onlineInfo = new OnlineInfo();
		// Reads the login state as a boolean, then the online code and an error message string.
		streamReader.skip(4);

		onlineInfo.setLoginState(streamReader.readBoolean());
		onlineInfo.setOnlineCode(streamReader.readString());
		onlineInfo.setErrorMessage(streamReader.readString());

		return onlineInfo;

	}

	/**
	 * 登录结果
	 * 
	 * @return 登录结果
	 */
	public OnlineInfo getResult3() {
		// Same field order as getResult2; only the accepted command code differs.
		if (getCommand() != LoginCommand.CMD_USER_LOGIN
				|| getCommandType() != 2 || getBody() == null)
			return null;
		StreamReader streamReader = new StreamReader(getBody());
		OnlineInfo onlineInfo = new OnlineInfo();
		streamReader.skip(4);

		onlineInfo.setLoginState(streamReader.readBoolean());
		onlineInfo.setOnlineCode(streamReader.readString());
		onlineInfo.setErrorMessage(streamReader.readString());

		return onlineInfo;

	}

	/**
	 * 获取系统信息
	 * 
	 * @return 系统信息
	 */
	public Login getSystemInfo() {
		// Reads all four system fields unconditionally; getSystemInfoNew reads them selectively by
		// flag.
		if (getCommand() != CMD_GET_SYSTEM_INFO || getCommandType() != 2
				|| getBody() == null)
			return null;
		StreamReader streamReader = new StreamReader(getBody());
		Login loginItem = new Login();
		streamReader.skip(4);
		loginItem.setSysId(streamReader.readLong());
		loginItem.setSysName(streamReader.readString());
		loginItem.setSysSite(streamReader.readString());
		loginItem.setFunctionModule(streamReader.readString());
		return loginItem;
	}

	/**
	 * 获取系统信息New
	 * 
	 * @return 系统信息
	 */
	public Login getSystemInfoNew(int flag) {
		if (getCommand() != CMD_GET_SYSTEM_INFO_NEW || getCommandType() != 2
				|| getBody() == null)
			return null;
		StreamReader streamReader = new StreamReader(getBody());
		Login loginItem = new Login();
		streamReader.skip(4);
		// Each set bit of flag adds one field in bit order, so the flag must equal the one sent in
		// the request; for example 0x0B reads sysId, sysName and functionModule and skips sysSite.
		if ((flag & 0x01) != 0x00)
			loginItem.setSysId(streamReader.readLong());
		if ((flag & 0x02) != 0x00)
			loginItem.setSysName(streamReader.readString());
		if ((flag & 0x04) != 0x00)
			loginItem.setSysSite(streamReader.readString());
		if ((flag & 0x08) != 0x00)
			loginItem.setFunctionModule(streamReader.readString());
		if ((flag & 0x10) != 0x00)
			loginItem.setHasYXT(streamReader.readBoolean());
		return loginItem;
	}

	/**
	 * 获取系统设置信息
	 * 
	 * @return 系统设置信息
	 */
	public int getSystemSetupInfo() {
		if (getCommand() != CMD_GET_SYSTEM_SETUP_INFO
				|| getCommandType() != 2 || getBody() == null)
			return -1;
		StreamReader streamReader = new StreamReader(getBody());
		int isReverse = 0;
		streamReader.skip(4);
		isReverse = streamReader.readInt();
		return isReverse;
	}

	/**
	 * 搜索系统列表
	 * 
	 * @return 系统列表
	 */
	public PageData searchSysList() {
		if (getCommand() != CMD_SEARCH_SYSTEM_LIST
				|| getCommandType() != 2 || getBody() == null)
			return null;

		PageData list = new PageData();
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);

		int recordCount = streamReader.readInt();
		Utils.showLog("dataCount", "数据总量:" + recordCount);
		int dataCount = streamReader.readInt();

		list.setRecordCount(recordCount);
		// Items here are area records read inline, not through getItem.
		for (int i = 0; i < dataCount; i++) {
			Login loginItem = new Login();
			loginItem.setAreaId(streamReader.readLong());
			loginItem.setAreaName(streamReader.readString());
			list.getList().add(loginItem);
		}
		return list;
	}

	private String username; // 用户名
	private String password; // 密码
	private Login item; // 登录项
	private long sysId; // 系统
	private String fileRoot; // 根文件路径

	private int pageSize; // 条
	private int pageNum; // 页
	private String searchName;// 查询名
	private int flag;
	private long districtId;
	private String systemName;// 系统名
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getDistrictId() {
		return districtId;
	}

	public void setDistrictId(long districtId) {
		this.districtId = districtId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Login getItem() {
		return item;
	}

	public void setItem(Login item) {
		this.item = item;
	}

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
	}

	public String getFileRoot() {
		return fileRoot;
	}

	public void setFileRoot(String fileRoot) {
		this.fileRoot = fileRoot;
	}

	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();

			// Codes 1001, CMD_LOGIN_AREA, CMD_LOGIN_SYS, CMD_USER_LOGIN and CMD_SEARCH_SYSTEM_LIST
			// send no stock code bytes, while the other handled codes start the body with them. A
			// code handled neither here nor below leaves the body empty.
			switch (getCommand()) {
			case 1001:
				stream.writeLong(getSysId());
				stream.writeString(username);
				stream.writeString(password);
				break;
			case CMD_LOGIN_AREA:
				// item must be set for the area and system list requests; a null item throws, and
				// the catch turns that into a null result.
				stream.writeLong(item.getAreaId());
				stream.writeInt(item.getSign());
				break;
			case CMD_LOGIN_SYS:
				stream.writeLong(item.getAreaId());
				stream.writeInt(item.getPageSize());
				stream.writeInt(item.getPageNum());
				break;
			case CMD_FILE_ROOT:
				stream.write(getStockCodeByte());
				break;
			case CMD_GET_SYSTEM_INFO:
				stream.write(getStockCodeByte());
				stream.writeLong(getSysId());
				break;
			case CMD_GET_SYSTEM_INFO_NEW:
				stream.write(getStockCodeByte());
				stream.writeLong(getSysId());
				stream.writeInt(getFlag());
				break;
			case CMD_USER_LOGIN:
				stream.writeString(getSystemName());
				stream.writeString(getUsername());
				stream.writeString(getPassword());
				break;
			case CMD_SEARCH_SYSTEM_LIST:
				stream.writeLong(getDistrictId());
				stream.writeString(getSearchName());
				stream.writeInt(getFlag());
				stream.writeInt(getPageSize());
				stream.writeInt(getPageNum());
				break;
			}

			// The setup info request is built outside the switch: the stock code bytes, then the
			// flag.
			if (getCommand() == CMD_GET_SYSTEM_SETUP_INFO) {
				stream.write(getStockCodeByte());
				stream.writeInt(getFlag());
			}

			super.setBody(stream.toByteArray());

			return super.toByteArray();
		} catch (Exception e) {
			// Failures print the exception message and null is returned instead of a body.
			System.out.print(e.getMessage());
		}
		return null;
	}
}
