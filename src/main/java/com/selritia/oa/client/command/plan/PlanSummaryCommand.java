/*
 * Encodes requests and decodes replies for plans and summaries: paged list, detail, write with
 * attachments, type list and setting the active state. toByteArray writes the stock-code bytes,
 * then chooses the body layout by command code. A write request reads the PlanSummary given
 * through setItem together with the parallel file name and path arrays, so setItem and
 * setAttachmentNum must be called first. Each reply parser checks the command code and that
 * getCommandType() is 2; when the check fails, sendResult returns -5 and activeResult returns -1.
 * Both constructors size the attachment arrays from Global.attachmentNum.
 */
package com.selritia.oa.client.command.plan;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.Attachment;
import com.selritia.oa.client.datamodel.plan.PlanSummary;
import com.selritia.oa.client.datamodel.plan.Type;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.ArrayList;

public class PlanSummaryCommand extends DataCommand {
	public static final int CMD_PLAN_SUMMARY_LIST = 22301;// 日志列表
	public static final int CMD_PLAN_SUMMARY_DETAIL = 22302;// 日志明细
	public static final int CMD_PLAN_SUMMARY_WRITE = 22303;// 写计划
	public static final int CMD_PLAN_SUMMARY_TYPE_LIST = 22304;// 类型列表
	public static final int CMD_PLAN_SUMMARY_SET_IS_ACTIVE = 22305;// 设置未完成项目

	public final int PLAN_TYPE = 0;
	public final int SUMMARY_TYPE = 1;

	private String timeString;// 时间
	private int planType;// 发送数据是计划还是总结.0:计划 1:总结
	private int shareType;// 类型

	private PlanSummary item;
	private String[] pathArray;
	private String[] fileNameArray;
	private int attachmentNum;
	private boolean isActive;

	public PlanSummaryCommand() {
		super();
		// Each array has Global.attachmentNum slots unless the setters replace it. An
		// attachmentNum larger than that length makes the write loop throw, and toByteArray then
		// returns null.
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	public PlanSummaryCommand(BaseCommand baseCommand) {
		super(baseCommand);
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/**
	 * Skips the four-byte action flag and then reads a long, unlike activeResult, which reads an
	 * int.
	 */
	public long sendResult() {
		long code = -5;
		if (getCommand() == CMD_PLAN_SUMMARY_WRITE
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			code = stream.readLong();
		}
		return code;
	}

	/**
	 * Reads the int from the very start of the body without skipping the action flag.
	 */
	public int activeResult() {
		int code = -1;
		if (getCommand() == CMD_PLAN_SUMMARY_SET_IS_ACTIVE
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader stream = new StreamReader(getBody());
			code = stream.readInt();
		}
		return code;
	}

	public PageData getList(int flag) {
		if (getCommand() == CMD_PLAN_SUMMARY_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageList = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			// The total across pages is stored as the record count, and the second count bounds
			// this page's loop.
			int allRecordNumber = stream.readInt();
			int recordNumber = stream.readInt();
			pageList.setRecordCount(allRecordNumber);
			for (int i = 0; i < recordNumber; i++) {
				PlanSummary item = getItem(stream);
				pageList.getList().add(item);
			}
			return pageList;
		} else {
			return null;
		}
	}

	/**
	 * Returns null if any read throws; getList still adds that null to the page.
	 */
	private PlanSummary getItem(StreamReader stream) {
		PlanSummary item = null;
		try {
			item = new PlanSummary();
			item.setId(stream.readLong());// 编号
			item.setTitle(stream.readString());// 标题
			item.setType(stream.readInt());// 类型，0 : 计划 ；1 : 总结；
			item.setDepartment(stream.readString());// 单位
			item.setShareState(stream.readString());// 共享状态
			item.setShareUserName(stream.readString());// 共享人
			item.setReplay(stream.readBoolean());// 是否推送回复
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	public PageData getTypeList() {
		if (getCommand() == CMD_PLAN_SUMMARY_TYPE_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageData = new PageData();
			StreamReader stream = new StreamReader(getBody());
			stream.skip(4);// actionFlag
			// Unlike the other lists, no record count is set on the returned page. Any exception
			// from the reader reaches the caller, because nothing here catches it.
			int recordNumber = stream.readInt();
			for (int i = 0; i < recordNumber; i++) {
				Type type = new Type();
				type.setTypeId(stream.readLong());// 编号
				type.setTypeName(stream.readString());// 名称
				pageData.getList().add(type);
			}
			return pageData;
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty PlanSummary, not null, when the command or body check fails. Null comes
	 * back only when a read throws partway through.
	 */
	public PlanSummary getDetail(int flag) {
		PlanSummary item = null;
		try {
			item = new PlanSummary();
			if (getCommand() == CMD_PLAN_SUMMARY_DETAIL
					&& getCommandType() == 2
					&& getBody() != null) {
				StreamReader stream = new StreamReader(getBody());
				stream.skip(4);// actionFlag
				item.setTitle(stream.readString());// 标题
				item.setType(stream.readInt());// 类型
				item.setDepartment(stream.readString());// 部门
				item.setCreateUserName(stream.readString());// 创建的人
				item.setActivityState(stream.readString());// 状态
				item.setCategory(stream.readString());// 类别
				item.setShareState(stream.readString());// 共享状态
				item.setReplay(stream.readBoolean());// 是否推送回复信息
				item.setContentType(stream.readInt());// 内容格式
				item.setContent(stream.readString());// 内容
				int attachmentCount = stream.readInt();// 附件数量
				ArrayList<Attachment> array = new ArrayList<Attachment>();
				// Each attachment is read as two strings: the first is stored as the old path and
				// the second as the new path.
				for (int i = 0; i < attachmentCount; i++) {
					Attachment ach = new Attachment();
					String nameString = stream.readString();// 文件名称
					Utils.showLog("AAA", "NAME:" + "======================:"
							+ nameString);
					ach.setOldPath(nameString);
					ach.setNewPath(stream.readString());
					array.add(ach);
				}
				item.setAttachmentList(array);
			}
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
			// Needs setItem to have been called first. With a null item the first item access
			// throws, and the method prints the stack trace and returns null.
			if (getCommand() == CMD_PLAN_SUMMARY_WRITE) {
				stream.writeLong(getId());// Long 计划编号;为-1表示添加计划,其他表示跟改计划
				stream.writeInt(item.getType());// 类型，0 : 计划 ；1 : 总结
				stream.writeString(getTimeString());// 时间，计划/总结拟定发送的时间。

				stream.writeInt(item.getDepartmentId());
				stream.writeLong(item.getCategoryId());
				stream.writeString(item.getTitle());// 标题
				stream.writeInt(item.getContentType());// 内容格式
				stream.writeString(item.getContent());// 内容
				stream.writeBoolean(item.isActivity());
				stream.writeInt(getAttachmentNum());// 附件

				// Attachments are written in index order, each as its name followed by the file
				// read from pathArray. With attachmentNum 2 the body ends name0, file0, name1,
				// file1.
				for (int i = 0; i < getAttachmentNum(); i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}
			} else {
				// List, detail, active-state and type-list requests all read from the command's
				// own fields and never touch item, so they work without setItem.
				if (getCommand() == CMD_PLAN_SUMMARY_LIST) {
					stream.writeInt(getPageSize());// 页面记录数
					stream.writeInt(getPageNum());// 页面序号

					stream.writeInt(getPlanType()); // 0:计划 1:总结
					stream.writeInt(getShareType());
					stream.writeInt(getIdInt2());
				} else if (getCommand() == CMD_PLAN_SUMMARY_DETAIL) {
					stream.writeLong(getId()); // Long 编号
					stream.writeInt(getIdInt()); // int 0: 计划 1: 总结
				} else if (getCommand() == CMD_PLAN_SUMMARY_SET_IS_ACTIVE) {
					stream.writeLong(getId()); // Long 编号
					stream.writeBoolean(isActive());
				} else if (getCommand() == CMD_PLAN_SUMMARY_TYPE_LIST) {
					stream.writeInt(getIdInt()); // 0:计划（添加计划时的计划类型列表） 1:总结（添加总结时的日志类型列表）
					stream.writeInt(getIdInt2()); // false：我负责的，true：共享给我的
				}
			}
			super.setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setItem(PlanSummary item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

}
