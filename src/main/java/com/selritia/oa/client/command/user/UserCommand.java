/*
 * Builds requests and decodes responses for eight directory commands, chosen by the value of
 * getCommand(). Before calling toByteArray, the caller sets the fields its command reads, such as
 * unit for 1013, departmentId and isNeedPhone for 1008, or searchCondition and ids for 284. The
 * request body is the stock code bytes followed by those fields. Each list parser returns null
 * unless the command matches, the type is 2 and a body exists; it then skips 4 bytes and reads
 * counts and records in a fixed order into a PageData. getUserInfo fills a User the same way.
 * Parsers leave the request fields untouched, and only getUserList also writes two static Variable
 * fields.
 */
package com.selritia.oa.client.command.user;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.Department;
import com.selritia.oa.client.datamodel.user.JobRank;
import com.selritia.oa.client.datamodel.user.Unit;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.HashMap;
import java.util.Map;

public class UserCommand extends DataCommand {
	/** 获取单位列表 */
	public static final int CMD_UNIT_LIST = 1013;
	/** 获取部门列表 */
	public static final int CMD_USER_DEPARTMENT_LIST = 1007;
	/** 获取用户列表  */
	public static final int CMD_USER_USER_LIST = 1008;
	/** 获取用户搜索列表  */
	public static final int CMD_USER_SEARCH = 282;
	/** 获取用户信息 */
	public static final int CMD_USER_INFO = 283;  
	/** 职位等级列表  */
	public static final int CMD_GET_JOB_RANK = 273;  
	/** 职位列表  */
	public static final int CMD_GET_JOB_LIST = 274;
	/** 用户搜索列表  */
	public static final int CMD_SEARCH_USER_LIST = 284;
	
	/** 部门用户列表的部门 ID */
	private int departmentId;
	/**
	 * 部门用户是否需要手机号
	 */
	private Boolean isNeedPhone;
	/** 用户的头像是否需要下载 */
	private Boolean isGetIcon;
	/** 用户是否查询手机号字段 */
	private Boolean isGetPhone;
	/** 用户是否包含子业务单位 */
	private boolean isContainSubDep;
	
	/** 用户搜索对象内容*/
	private String content;
	
	/** 用户搜索指定业务单位ID*/
	private int unitId;
	/** 用户列表的Item */
	private User item;
	
	/**
	 * Read only when building a 1013 request, which writes its id and sign; if it is null there,
	 * toByteArray returns null.
	 */
	private Unit unit;
	//查询类型
	private int flag;
	/**
	 * Bit mask for 284 requests: bit 1 adds the unit id, 2 the department id, 4 the job id and 8
	 * the job rank id.
	 */
	private int searchCondition;
	/**
	 * Holds the ids that searchCondition selects, under the keys "unitId", "depId", "jobId" and
	 * "jobRankId". Each value is turned into text and parsed, so an Integer and a numeric String
	 * both work.
	 */
	Map<String,Object> ids;
	public Map<String, Object> getIds() {
		return ids;
	}

	public void setIds(Map<String, Object> ids) {
		this.ids = ids;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(int searchCondition) {
		this.searchCondition = searchCondition;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public UserCommand() {
	}
	/**
	 * 获得用户信息构造函数
	 * @param baseCommand
	 */
	public UserCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	/**
	 * 用户详细信息的
	 * @param user 用户
	 */
	public void setItem(User user) {
		this.item = user;
	}
	/** 用户是否查询手机号 **/
	public Boolean getIsGetPhone() {
		return isGetPhone;
	}
	/** 用户是否查询手机号  **/
	public void setIsGetPhone(Boolean isGetPhone) {
		this.isGetPhone = isGetPhone;
	}
	
	/** 获取单位ID **/
	
	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	/**  用户是否包含子业务单位 **/
	public boolean isContainSubDep() {
		return isContainSubDep;
	}

	public void setContainSubDep(boolean isContainSubDep) {
		this.isContainSubDep = isContainSubDep;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public Boolean getIsNeedPhone() {
		return isNeedPhone;
	}

	public void setIsNeedPhone(Boolean isNeedPhone) {
		this.isNeedPhone = isNeedPhone;
	}

	/** 用户的头像是否需要下载 **/
	public Boolean getIsGetIcon() {
		return isGetIcon;
	}
	/** 用户的头像是否需要下载 **/
	public void setIsGetIcon(Boolean isGetIcon) {
		this.isGetIcon = isGetIcon;
	}

	
	/**
	 * Reads the parent unit id, the total record count and this page's count, then that many
	 * units. The total and the page count can differ, and only the page count drives the loop.
	 */
	public PageData getUnitList(){
		PageData list = null;
		if(this.getCommand() == CMD_UNIT_LIST &&
			this.getCommandType() == 2 &&
			this.getBody() != null){
			list = new PageData();
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			int superUnitId = streamReader.readInt();
			int totalRecord = streamReader.readInt();
			int dataCount = streamReader.readInt();
			list.setRecordCount(totalRecord);
			list.setSuperId(superUnitId);
			for(int i=0; i<dataCount; i++){
				Unit unit = this.getUnitItem(streamReader);
				list.getList().add(unit);
			}
		}
		return list;
	}
	
	/**
	 * Reads an int id, then a name. It returns null if reading throws, and getUnitList adds that
	 * null to the list as is.
	 */
	public Unit getUnitItem(StreamReader streamReader){
		Unit unit = null;
		try {
			unit = new Unit();
			unit.setUnitId(streamReader.readInt());
			unit.setUnitName(streamReader.readString());
		} catch (Exception e) {
			unit = null;
		}
		return unit;
	}
	
	/**
	 * 获取部门列表
	 * @return
	 */
	public PageData getDepartmentList(){
		PageData list = null;
		if(this.getCommand() == CMD_USER_DEPARTMENT_LIST &&
			this.getCommandType() == 2 &&
			this.getBody() != null){
			list = new PageData();
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			// Department lists carry no parent id, only the total and then this page's count.
			int totalRecord = streamReader.readInt();
			int dataCount = streamReader.readInt();
			list.setRecordCount(totalRecord);
			for(int i=0; i<dataCount; i++){
				Department department = this.getDepartmentItem(streamReader);
				list.getList().add(department);
			}
		}
		return list;
	}
	
	/**
	 * Each department is an int id, then name and encoding strings; null if reading throws.
	 */
	private Department getDepartmentItem(StreamReader streamReader){
		Department department;
		try {
			department = new Department();
			department.setDepartmentId(streamReader.readInt());
			department.setDepartmentName(streamReader.readString());
			department.setDepartmentEncoding(streamReader.readString());
		} catch (Exception e) {
			department = null;
		}
		return department;
	}
	
	public PageData getUserList(){
		PageData list = null;
		if(this.getCommand() == CMD_USER_USER_LIST &&
			this.getCommandType() == 2 &&
			this.getBody() != null){
			list = new PageData();
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			int totalRecord = streamReader.readInt();
			int dataCount = streamReader.readInt();
			list.setRecordCount(totalRecord);
			for(int i=0; i<dataCount; i++){
				// User list entries use the four-field layout read by getUserItem2.
				User user = this.getUserItem2(streamReader);
				list.getList().add(user);
			}
			// After the records, the body ends with a department id and name, stored in the static
			// Variable fields. They can only be read once the loop has consumed every record.
			Variable.preDepartment = streamReader.readInt();
			Variable.preDepartmentName = streamReader.readString();
		}
		return list;
	}

	/**
	 * 获取单个用户的详细信息
	 * @param streamReader 为响应服务器传过来的消息
	 * @return user 
	 */
	private User getUserItem(StreamReader streamReader){
		User user;
		try {
			user = new User();
			user.setUserId(streamReader.readInt());
			user.setUserName(streamReader.readString());
			user.setPhoneHide(streamReader.readString());
			user.setTelephone(streamReader.readString());
			user.setDepartmentName(streamReader.readString());
			user.setJobName(streamReader.readString());
			user.setIconPath(streamReader.readString());
		} catch (Exception e) {
			user = null;
		} 
		return user;
	}
	
	/**
	 * Reads an int id and three strings, the shorter form of the getUserItem layout; null if
	 * reading throws.
	 */
	private User getUserItem2(StreamReader streamReader){
		User user;
		try {
			user = new User();
			user.setUserId(streamReader.readInt());
			user.setUserName(streamReader.readString());
			user.setPhoneHide(streamReader.readString());
			user.setTelephone(streamReader.readString());
		} catch (Exception e) {
			user = null;
		} 
		return user;
	}
	
	/**
	 * 用户搜索列表
	 * @return
	 */
	public PageData getUserSearchList(){
		PageData list = null;
		if(this.getCommand() == CMD_USER_SEARCH &&
			this.getCommandType() == 2 &&
			this.getBody() != null){
			list = new PageData();
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			int totalRecord = streamReader.readInt();
			int dataCount = streamReader.readInt();
			list.setRecordCount(totalRecord);
			for(int i=0; i<dataCount; i++){
				// Search results use the seven-field layout of getUserItem.
				User user = this.getUserItem(streamReader);
				list.getList().add(user);
			}
		}
		return list;
	}
	
	/**
	 * 获得用户的详细信息
	 * @return
	 */
	public User getUserInfo(){
		// Returns an empty User, not null, when the command, type or body does not match; null
		// comes only from a read failure.
		User user = null;
		try {
			user = new User();
			if(this.getCommand() == CMD_USER_INFO &&
				this.getCommandType() == 2 &&
				this.getBody() != null){
				StreamReader streamReader = new StreamReader(this.getBody());
				streamReader.skip(4);
				// Eleven strings in a fixed order; the body holds no user id.
				user.setUserName(streamReader.readString());
				user.setUserAccount(streamReader.readString());
				user.setSex(streamReader.readString());
				user.setDepartmentName(streamReader.readString());
				user.setJobName(streamReader.readString());
				user.setUserNumber(streamReader.readString());
				user.setTelephone(streamReader.readString());
				user.setPhone(streamReader.readString());
				user.setMail(streamReader.readString());
				user.setEmployDate(streamReader.readString());
				user.setPhotoPath(streamReader.readString());
			}
		} catch (Exception e) {
			user = null;
			e.printStackTrace();
		} 
		return user;	
	}
	
	/**
	 * 获取职位等级列表
	 * @return
	 */
	public PageData getJobRankList(){
		PageData jobRankList=null;
		//检查命令，类型和数据是否包含数据
		if(this.getCommand()==CMD_GET_JOB_RANK&&
				this.getCommandType()==2&&
				this.getBody()!=null){
			jobRankList=new PageData();
			//构造字节流
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			//获取总记录数
			int totalRecord = streamReader.readInt();
			//设置总记录数
			jobRankList.setRecordCount(totalRecord);
			// The rank list has a single count, used both as the record count and as the loop
			// bound.
			for (int i = 0; i < totalRecord; i++) {
				JobRank jobRank=new JobRank();
				jobRank.setId(streamReader.readInt());
				jobRank.setName(streamReader.readString());
				jobRankList.getList().add(jobRank);
			}
		}
		return jobRankList;
	}
	
	/**
	 * 获取职位列表
	 * @return
	 */
	public PageData getJobList(){
		PageData jobList=null;
		//检查命令字，类型和数据是否包含数据
		if(this.getCommand()==CMD_GET_JOB_LIST
				&&this.getCommandType()==2
				&&this.getBody()!=null){
			jobList=new PageData();
			//构造包体字节流
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			//获取总记录数
			int totalRecord = streamReader.readInt();
			//获取本次实际数据的列表的个数
			int dataCount = streamReader.readInt();
			//设置总记录数
			jobList.setRecordCount(totalRecord);
			for (int i = 0; i < dataCount; i++) {
				// Each job becomes a map with an Integer under "jobId" and a String under
				// "jobName".
				Map<String,Object> map=new HashMap<String,Object>();
				int jobId=streamReader.readInt();
				String jobName=streamReader.readString();
				map.put("jobId", jobId);
				map.put("jobName", jobName);
				jobList.getList().add(map);
			}
		}
		return jobList;
	}
	
	/**
	 * 用户搜索列表
	 * @return
	 */
	public PageData searchUserList(){
		PageData userList=null;
		//检查命令，类型和数据是否包含数据
		if(this.getCommand()==CMD_SEARCH_USER_LIST
				&&this.getCommandType()==2
				&&this.getBody()!=null){
			userList=new PageData();
			//构造包体字节流
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			int totalRecord=streamReader.readInt();
			int dataCount=streamReader.readInt();
			userList.setRecordCount(totalRecord);
			for (int i = 0; i < dataCount; i++) {
				// Each user becomes a map with an Integer under "userId" and a String under
				// "userName".
				Map<String,Object> map=new HashMap<String,Object>();
				int userId=streamReader.readInt();
				String userName=streamReader.readString();
				map.put("userId", userId);
				map.put("userName", userName);
				userList.getList().add(map);
			}
		}
		return userList;
	}
	
	/**
	 * 将对象转为字节数组、
	 */
	@Override
	public byte[] toByteArray() {
		byte[] message = null;
		try {
			// 定义字节流
			StreamWriter streamWriter = new StreamWriter();
			// The stock code bytes lead every request body, ahead of the command's own fields.
			streamWriter.write(this.getStockCodeByte());
			// 构造传送数据为用户命令的字节数组
			int command = this.getCommand();
			if(command == CMD_UNIT_LIST){
				// Unit request field order: unit id, sign, page size, then page number.
				streamWriter.writeInt(this.unit.getUnitId());
				streamWriter.writeInt(this.unit.getSign());
				streamWriter.writeInt(this.getPageSize());
				streamWriter.writeInt(this.getPageNum());
			}else if(command == CMD_USER_DEPARTMENT_LIST){
				streamWriter.writeInt(this.getDepartmentId());
			}else if(command == CMD_USER_USER_LIST){
				// User list request field order: page size, page number, department id, then the
				// phone flag.
				streamWriter.writeInt(this.getPageSize());
				streamWriter.writeInt(this.getPageNum());
				streamWriter.writeInt(this.getDepartmentId());
				streamWriter.writeBoolean(this.getIsNeedPhone());
			} 
			else if (command== CMD_USER_SEARCH) {
				// Search request order: unit id, department id, search text, page size and number,
				// then four flags for phone need, phone query, icon and sub-units.
				streamWriter.writeInt(this.getUnitId());
				streamWriter.writeInt(this.getDepartmentId());
				streamWriter.writeString(this.getContent());
				streamWriter.writeInt(this.getPageSize());
				streamWriter.writeInt(this.getPageNum());
				streamWriter.writeBoolean(this.getIsNeedPhone());
				streamWriter.writeBoolean(this.getIsGetPhone());
				streamWriter.writeBoolean(this.getIsGetIcon());
				streamWriter.writeBoolean(this.isContainSubDep());
			}else if(command == CMD_USER_INFO){
				// A user info request carries only the int from getIdInt.
				streamWriter.writeInt(
						this.getIdInt());
			}else if(command == CMD_GET_JOB_LIST){
				streamWriter.writeInt(this.getIdInt());
				streamWriter.writeInt(this.getPageSize());
				streamWriter.writeInt(this.getPageNum());
			} 
				// This is a separate if, not another else-if, but 284 matches none of the earlier
				// codes, so at most one branch writes fields. Commands with no branch, such as
				// 273, send only the stock code.
				if(command==CMD_SEARCH_USER_LIST){
					streamWriter.writeInt(this.getPageSize());
					streamWriter.writeInt(this.getPageNum());
					int flag=this.getFlag();
					int searchCondition=this.getSearchCondition();
					streamWriter.writeInt(flag);
					streamWriter.writeInt(searchCondition);
					Map<String,Object> map=this.getIds();
					// Ids follow in the fixed order unit, department, job, rank, each only if its
					// bit is set; searchCondition 5 (1 + 4) writes the unit id, then the job id. A
					// missing key becomes the text "null", whose parseInt throws, so the message
					// is null.
					if((searchCondition&1)!=0){
						streamWriter.writeInt(Integer.parseInt(map.get("unitId")+""));
					}
					if((searchCondition&2)!=0){
						streamWriter.writeInt(Integer.parseInt(map.get("depId")+""));
					}
					if((searchCondition&4)!=0){
						streamWriter.writeInt(Integer.parseInt(map.get("jobId")+""));
					}
					if((searchCondition&8)!=0){
						streamWriter.writeInt(Integer.parseInt(map.get("jobRankId")+""));
					}
				}
			// 将字节流传入消息体中
			this.setBody(streamWriter.toByteArray());
			// 将消息体数据转换成字节数组
			message = super.toByteArray();
		} catch (Exception ex) {
		}
		// Null if any step throws, because the exception is swallowed.
		return message;
	}

}
