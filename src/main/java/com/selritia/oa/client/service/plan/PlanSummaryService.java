/*
 * Sends plan and summary requests to the server and turns the replies into lists, details and
 * numeric results. Each public method fills a new PlanSummaryCommand with a command code and its
 * arguments, passes it to submit, and reads its result from the rewrapped reply. Any exception
 * while building, sending, checking or parsing is printed and becomes a sentinel: null for lists
 * and details, -1 for setActive and -5 for add. add also reads the shared file selection in
 * Variable, so that selection has to be made before it is called.
 */
package com.selritia.oa.client.service.plan;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.plan.PlanSummaryCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.PlanSummary;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/**
 * 计划/总结服务
 */
public class PlanSummaryService extends BaseService {

	Transport transport = new Transport();

	/**
	 * checkValid runs before the reply is rewrapped, so a reply it rejects never reaches the
	 * parsing methods. Anything it throws lands in the calling method's catch block.
	 */
	private PlanSummaryCommand submit(PlanSummaryCommand command) {
		BaseCommand recvBaseCmd = transport.submit(command);
		checkValid(recvBaseCmd);
		return new PlanSummaryCommand(recvBaseCmd);
	}

	/**
	 * 计划/总结列表
	 * @param planType 0 计划, 1 总结
	 * @param shareType 0 我的, 1 共享给我的
	 */
	public PageData getList(int pageSize, int pageNum, int planType, int shareType, int x) {
		try {
			PlanSummaryCommand command = new PlanSummaryCommand();
			command.setCommand(PlanSummaryCommand.CMD_PLAN_SUMMARY_LIST);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			command.setPlanType(planType);
			command.setShareType(shareType);
			// The last argument, x, goes in the second generic integer field as given.
			command.setIdInt2(x);
			return submit(command).getList(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public PlanSummary getDetail(long id, int mask) {
		try {
			PlanSummaryCommand command = new PlanSummaryCommand();
			command.setCommand(PlanSummaryCommand.CMD_PLAN_SUMMARY_DETAIL);
			command.setId(id);
			command.setIdInt(mask);
			// The same mask is sent in the request and passed to getDetail, so the reply is read
			// with the field selection the request carried.
			return submit(command).getDetail(mask);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 启用/停用, 失败为-1
	 */
	public long setActive(long id, boolean active) {
		try {
			PlanSummaryCommand command = new PlanSummaryCommand();
			command.setCommand(PlanSummaryCommand.CMD_PLAN_SUMMARY_SET_IS_ACTIVE);
			command.setId(id);
			command.setActive(active);
			// activeResult supplies the returned value. An exception returns -1, the documented
			// failure value.
			return submit(command).activeResult();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 类别列表
	 * @param planOrSummary 0 计划类别, 1 总结类别
	 */
	public PageData getTypeList(int planOrSummary, int scope) {
		try {
			PlanSummaryCommand command = new PlanSummaryCommand();
			command.setCommand(PlanSummaryCommand.CMD_PLAN_SUMMARY_TYPE_LIST);
			command.setIdInt(planOrSummary);
			command.setIdInt2(scope);
			return submit(command).getTypeList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存或发布计划/总结, 附件取文件选择的结果(Variable.fileArray)
	 * @param id -1 新增
	 * @return 保存结果, -5 失败
	 */
	public long add(long id, int timeType, String time, int depId, long categoryId, String title,
			int contentType, String content, boolean isActivity) {
		try {
			PlanSummary item = new PlanSummary();
			item.setType(timeType);
			item.setDepartmentId(depId);
			item.setCategoryId(categoryId);
			item.setTitle(title);
			item.setContentType(contentType);
			item.setContent(content);
			item.setActivity(isActivity);
			PlanSummaryCommand command = new PlanSummaryCommand();
			command.setCommand(PlanSummaryCommand.CMD_PLAN_SUMMARY_WRITE);
			command.setId(id);
			command.setTimeString(time);
			command.setItem(item);
			// The attachment count comes from Variable.fileNum, and the loop writes entries 0 to
			// fileNum-1 of the command's name and path arrays. If Variable.fileArray is null or
			// shorter than fileNum, the resulting exception makes add return -5.
			command.setAttachmentNum(Variable.fileNum);
			for (int i = 0; i < Variable.fileNum; i++) {
				command.getFileNameArray()[i] = Variable.fileArray[i].getName();
				command.getPathArray()[i] = Variable.fileArray[i].getPath();
			}
			return submit(command).sendResult();
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
	}
}
