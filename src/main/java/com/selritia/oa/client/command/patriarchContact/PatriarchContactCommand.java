/*
 * Encodes and decodes three requests about parent contacts: a type list, one level of groups and a
 * paged list of parents. The caller sets the filter fields (typeId, groupId, userType, name,
 * phone, flag, byteFlag and paging) before calling toByteArray. toByteArray writes the stock-code
 * bytes, then only the fields the current command code needs. getTypeList, getGroupList and
 * getPatriarchList each return null unless the command code matches and getCommandType() is 2. The
 * item parsers return null when a read fails, and that null is still added to the page.
 */
package com.selritia.oa.client.command.patriarchContact;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.patriarchContact.Group;
import com.selritia.oa.client.datamodel.patriarchContact.Patriarch;
import com.selritia.oa.client.datamodel.patriarchContact.Type;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

public class PatriarchContactCommand extends DataCommand {
	// 家长列表
	private int typeId;
	private int userType;
	private String name;
	private String phone;

	// 页面记录
	private int pageSize;
	private int pageNum;
	private int byteFlag;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * These override the inherited paging accessors with this class's own fields, so toByteArray
	 * sends the values set here and not any held by the superclass.
	 */
	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getPageNum() {
		return pageNum;
	}

	@Override
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	private long groupId;

	// 获取类别列表
	public static final int GET_TYPE_LIST = 22001;
	// 获取组列表
	public static final int GET_NEXT_GROUP = 22002;
	// 获取家长联系人列表
	public static final int GET_PATRIARCHCONTACT_LIST = 22003;

	public PatriarchContactCommand() {
		super();
	}

	public PatriarchContactCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	private int flag;

	public PageData getTypeList() {
		if (getCommand() == GET_TYPE_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			// The type list reply carries a single count. It serves both as the record count and
			// as the loop bound, whereas the parent list sends a total and a page count
			// separately.
			int recordNumber = stream.readInt();
			pageList.setRecordCount(recordNumber);
			for (int i = 0; i < recordNumber; i++) {
				Type item = getItem(stream);
				pageList.getList().add(item);
			}
			return pageList;
		} else {
			return null;
		}
	}

	private Type getItem(StreamReader stream) {
		Type item = null;
		try {
			item = new Type();
			item.setTypeId(stream.readInt());// 类型ID
			item.setTypeName(stream.readString());// 类型名称
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * The caller's flag decides which fields each group record is read with. It has to describe
	 * the layout the reply really has, or every following read is shifted.
	 */
	public PageData getGroupList(int flag) {
		if (getCommand() == GET_NEXT_GROUP
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			int recordNumber = stream.readInt();
			pageList.setRecordCount(recordNumber);
			for (int i = 0; i < recordNumber; i++) {
				Group item = getGroupItem(stream, flag);
				pageList.getList().add(item);
			}
			return pageList;
		} else {
			return null;
		}
	}

	private Group getGroupItem(StreamReader stream, int flag) {
		Group item = null;
		try {
			item = new Group();
			// Bits are tested in a fixed order: id, then name, then parent id. For example, flag 6
			// (2|4) reads a long id and a name and leaves the parent id unset; bit 1 is never
			// tested.
			if ((flag & 2) != 0) {
				item.setGroupId(stream.readLong());
			}
			if ((flag & 4) != 0) {
				item.setGroupName(stream.readString());
			}
			if ((flag & 8) != 0) {
				item.setParentId(stream.readLong());
			}
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	public PageData getPatriarchList() {
		if (getCommand() == GET_PATRIARCHCONTACT_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			// The total across all pages becomes the record count, while the count for this page
			// bounds the loop.
			int allRecordNumber = stream.readInt();
			int recordNumber = stream.readInt();
			pageList.setRecordCount(allRecordNumber);
			for (int i = 0; i < recordNumber; i++) {
				Patriarch item = getPatriarchItem(stream);
				pageList.getList().add(item);
			}
			return pageList;
		} else {
			return null;
		}
	}

	private Patriarch getPatriarchItem(StreamReader stream) {
		Patriarch item = null;
		try {
			item = new Patriarch();
			item.setId(stream.readLong());// id
			item.setName(stream.readString());// 名称
			item.setPhone(stream.readString());// 联系方式
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			if (getCommand() == GET_TYPE_LIST) {
				// The type list request sends the same flag field that the parent list request
				// writes as its display flag.
				stream.writeInt(getFlag());
			}
			if (getCommand() == GET_NEXT_GROUP) {
				// For the group request the type id comes before the group id, which is the
				// reverse of the order in the parent list request below.
				stream.writeInt(getTypeId());
				stream.writeLong(getGroupId());// id
				stream.writeInt(getByteFlag());
			}
			if (getCommand() == GET_PATRIARCHCONTACT_LIST) {
				stream.writeLong(getGroupId());// id
				stream.writeInt(getTypeId());// id
				stream.writeInt(getUserType());
				stream.writeString(getName());// 姓名
				stream.writeString(getPhone());// 电话
				stream.writeInt(getFlag());// 显示字段
				stream.writeInt(getPageSize());// 页面记录数
				stream.writeInt(getPageNum());// 页面序号
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public int getByteFlag() {
		return byteFlag;
	}

	public void setByteFlag(int byteFlag) {
		this.byteFlag = byteFlag;
	}

}
