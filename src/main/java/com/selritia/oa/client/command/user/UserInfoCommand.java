package com.selritia.oa.client.command.user;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

/**
 * 当前用户信息命令; 请求均以会话编码块开头, userId 小于等于0 表示当前登录用户
 */
public class UserInfoCommand extends DataCommand {

	/** 基本信息 应答: int userId, str userName, int unitId, str unitName, int departmentId, str departmentName, int jobId, str jobName */
	public static final int CMD_USER_INFO = 26101;
	/** 其他信息 请求: int userId, int flag 应答按位: 1 int 民族Id, 2 str 民族, 4 int 文化程度Id, 8 str 文化程度, 16 int 党派Id, 32 str 党派 */
	public static final int CMD_USER_OTHER_INFO = 26102;
	/** 详细信息 请求: int userId, int flag 应答按位(0-18)依次为 DETAIL_FIELDS 的字段 */
	public static final int CMD_USER_INFO_DETAIL = 26103;
	/** 权限 请求: int userId, str 权限编码(","分隔) 应答: str 每个编码"0"/"1", ","分隔 */
	public static final int CMD_USER_AUTHORITY = 26104;
	/** 修改密码 请求: int userId, str 原密码MD5, str 新密码MD5 应答: 状态 1 成功, 26002 原密码错误 */
	public static final int CMD_CHANGE_PASSWORD = 26105;
	/** 头像地址 请求: int userId 应答: str 完整地址, 无则"" */
	public static final int CMD_USER_ICON_PATH = 26106;
	/** 任职列表 请求: int userId 应答: int n, n×(int departmentId, str departmentName, int jobId, str jobName) */
	public static final int CMD_USER_INFO_LIST = 26107;

	/** 详细信息各位对应的字段; INT_FIELDS 中的位为 int, 其余为 str */
	public static final String[] DETAIL_FIELDS = { "userId", "userName", "userAccount", "sex", "unitId",
			"unitName", "departmentId", "departmentName", "jobId", "jobName", "userNumber", "telephone",
			"phone", "mail", "employDate", "photoPath", "rankId", "rankName", "phoneHide" };
	private static final int INT_FIELDS = 1 | 1 << 4 | 1 << 6 | 1 << 8 | 1 << 16;

	private int userId;
	private int flag;
	private String authority;
	private String oldPassword;
	private String newPassword;

	public UserInfoCommand() {
		super();
	}

	public UserInfoCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setPassword(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	private StreamReader reader(int command) {
		if (getCommand() != command || getCommandType() != 2 || getBody() == null)
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);// actionFlag
		return stream;
	}

	/**
	 * 基本信息
	 */
	public User getUserInfo() {
		StreamReader stream = reader(CMD_USER_INFO);
		if (stream == null)
			return null;
		User user = new User();
		user.setUserId(stream.readInt());
		user.setUserName(stream.readString());
		user.setUnitId(stream.readInt());
		user.setUnitName(stream.readString());
		user.setDepartmentId(stream.readInt());
		user.setDepartmentName(stream.readString());
		user.setJobId(stream.readInt());
		user.setJobName(stream.readString());
		return user;
	}

	/**
	 * 其他信息: {民族Id, 民族, 文化程度Id, 文化程度, 党派Id, 党派}, 未请求的为null
	 */
	public Object[] getOtherInfo(int flag) {
		StreamReader stream = reader(CMD_USER_OTHER_INFO);
		if (stream == null)
			return null;
		Object[] info = new Object[6];
		for (int i = 0; i < 6; i++) {
			if ((flag & (1 << i)) != 0)
				info[i] = i % 2 == 0 ? (Object) stream.readInt() : stream.readString();
		}
		return info;
	}

	/**
	 * 详细信息, 只含 flag 中请求的字段
	 */
	public User getUserInfoDetail(int flag) {
		StreamReader stream = reader(CMD_USER_INFO_DETAIL);
		if (stream == null)
			return null;
		String[] s = new String[DETAIL_FIELDS.length];
		int[] n = new int[DETAIL_FIELDS.length];
		for (int i = 0; i < DETAIL_FIELDS.length; i++) {
			if ((flag & (1 << i)) == 0)
				continue;
			if ((INT_FIELDS & (1 << i)) != 0)
				n[i] = stream.readInt();
			else
				s[i] = stream.readString();
		}
		User user = new User();
		user.setUserId(n[0]);
		user.setUserName(s[1]);
		user.setUserAccount(s[2]);
		user.setSex(s[3]);
		user.setUnitId(n[4]);
		user.setUnitName(s[5]);
		user.setDepartmentId(n[6]);
		user.setDepartmentName(s[7]);
		user.setJobId(n[8]);
		user.setJobName(s[9]);
		user.setUserNumber(s[10]);
		user.setTelephone(s[11]);
		user.setPhone(s[12]);
		user.setMail(s[13]);
		user.setEmployDate(s[14]);
		user.setPhotoPath(s[15]);
		user.setRankId(n[16]);
		user.setRankName(s[17]);
		user.setPhoneHide(s[18]);
		return user;
	}

	/**
	 * 权限串、头像地址
	 */
	public String getString() {
		StreamReader stream = reader(getCommand());
		return stream == null ? null : stream.readString();
	}

	/**
	 * 任职列表(User: departmentId, departmentName, jobId, jobName)
	 */
	@SuppressWarnings("unchecked")
	public PageData getUserInfoList() {
		StreamReader stream = reader(CMD_USER_INFO_LIST);
		if (stream == null)
			return null;
		PageData pageData = new PageData();
		int n = stream.readInt();
		pageData.setRecordCount(n);
		for (int i = 0; i < n; i++) {
			User user = new User();
			user.setDepartmentId(stream.readInt());
			user.setDepartmentName(stream.readString());
			user.setJobId(stream.readInt());
			user.setJobName(stream.readString());
			pageData.getList().add(user);
		}
		return pageData;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() != CMD_USER_INFO)
				stream.writeInt(userId);
			if (getCommand() == CMD_USER_OTHER_INFO || getCommand() == CMD_USER_INFO_DETAIL)
				stream.writeInt(flag);
			if (getCommand() == CMD_USER_AUTHORITY)
				stream.writeString(authority);
			if (getCommand() == CMD_CHANGE_PASSWORD) {
				stream.writeString(oldPassword);
				stream.writeString(newPassword);
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
