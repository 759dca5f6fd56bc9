/*
 * Drives the office workflow on the server: type and apply lists, creating instances, form items
 * and data, node lists and node info, submitting, signing for receipt, pending and search lists,
 * progress, returning, cancelling, deleting, hastening and changing the transactor. Every request
 * goes through request, which sends the command through transport, runs checkValid, wraps the
 * reply in a WorkFlowCommand and reads it with a Reader. Any exception gives the failure value
 * supplied by the caller. list and result specialise request for PageData, which is null on
 * failure, and for a 0/1 status. Form saving and submitting first upload files chosen in
 * App.fileArray or Variable.file through CommonService. An upload that returns "" stops the method
 * with 0 before the main request is sent.
 */
package com.selritia.oa.client.service.workflow;

import android.app.Activity;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.workflow.WorkFlowCommand;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowNode;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.service.system.CommonService;
import com.selritia.oa.client.transport.Transport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 办公流程服务. 失败时列表与对象返回 null, 结果返回 0(成功为 1)
 */
public class WorkFlowService extends BaseService {

	Transport transport = new Transport();
	/** 上传附件; 与本服务一样须在有 Looper 的线程上构造 */
	private CommonService commonService;

	public WorkFlowService(Activity activity) {
		// Sets the static activity shared by all services. saveWorkflowDataCustom later reads this
		// activity's application context.
		WorkFlowService.activity = activity;
		commonService = new CommonService(activity);
	}

	private WorkFlowCommand command(int code) {
		WorkFlowCommand command = new WorkFlowCommand();
		command.setCommand(code);
		return command;
	}

	/** 从应答中读出结果 */
	private interface Reader<T> {
		T read(WorkFlowCommand reply);
	}

	/** 发送请求, 校验应答后读出结果; 出错时返回 failed */
	private <T> T request(WorkFlowCommand command, T failed, Reader<T> reader) {
		try {
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			return reader.read(new WorkFlowCommand(receive));
		} catch (Exception e) {
			e.printStackTrace();
			return failed;
		}
	}

	private PageData list(WorkFlowCommand command, final int flag) {
		// flag is passed to getList so the reply is parsed with the same field selection the
		// request carried. Most callers pass 0.
		return request(command, null, reply -> reply.getList(flag));
	}

	private int result(WorkFlowCommand command) {
		// State 1 maps to 1 and every other state, for example 0 or 2, maps to 0. An exception
		// also gives 0.
		return request(command, 0, reply -> reply.getResultState() == 1 ? 1 : 0);
	}

	/** 获取流程类型列表 */
	public PageData getWorkFlowTypeList() {
		return list(command(WorkFlowCommand.CMD_TYPE_LIST), 0);
	}

	/** 获取可申请的流程列表, typeId 为 -1 时取全部 */
	public PageData getWorkflowApplyList(long typeId, int pageSize, int pageNum) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_APPLY_LIST);
		command.setId(typeId);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return list(command, 0);
	}

	/** 新建流程, 返回流程实例ID与申请人环节ID */
	public WorkflowItem createWorkflow(long workflowId, int departmentId, int jobId, int priority, String title) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_CREATE);
		command.setId(workflowId);
		command.setIdInt(departmentId);
		command.setIdInt2(jobId);
		// The priority travels in the flag field and the title in the text field.
		command.setFlag(priority);
		command.setText(title);
		return request(command, null, WorkFlowCommand::getCreateResult);
	}

	/**
	 * 获取流程详情
	 * @param type 1 流程实例ID, 2 环节ID
	 * @param flag 1 模板, 2 附件, 4 标题, 8 表单类型
	 */
	public FlowItem getWorkflowInfo(int type, long id, int flag) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_WORKFLOW_INFO);
		command.setType(type);
		command.setId(id);
		command.setFlag(flag);
		// flag is a sum of bits, for example 6 for attachments (2) plus title (4). The same flag
		// is passed to getWorkflowInfo to read the reply.
		return request(command, null, reply -> reply.getWorkflowInfo(flag));
	}

	/** 获取表单项列表 */
	public PageData getFormItemList(int type, long workflowId, int flag) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_FORM_ITEM_LIST);
		command.setType(type);
		command.setId(workflowId);
		command.setFlag(flag);
		return list(command, flag);
	}

	/**
	 * 保存表单数据; 值为 FileScan 选中的文件(App.fileArray)时先上传, 以服务器路径代替
	 */
	public int saveWorkflowDataCustom(int type, long workflowId, ArrayList<Map<String, Object>> list) {
		// The application context must be an App, or a ClassCastException is thrown. This code and
		// the upload loop run outside request, so their exceptions reach the caller.
		App app = (App) activity.getApplicationContext();
		for (Map<String, Object> pair : list) {
			// Each pair's value is compared with the absolute path of every selected file. For
			// example, the value "/sdcard/a.jpg" matching fileArray[1] is uploaded under the
			// pair's key, and the returned server path replaces the value. A null fileArray skips
			// the search.
			for (int i = 0; app.fileArray != null && i < app.fileNum; i++) {
				if (app.fileArray[i].getAbsolutePath().equals(pair.get("value"))) {
					// pair.get("key") + "" turns a missing key into the text "null".
					String path = upload(workflowId, pair.get("key") + "", app.fileArray[i]);
					// A failed upload returns 0 at once. Values already replaced stay replaced in
					// the caller's list, and the form is not saved.
					if (path.length() == 0)
						return 0;
					pair.put("value", path);
					break;
				}
			}
		}
		WorkFlowCommand command = command(WorkFlowCommand.CMD_SAVE_FORM);
		command.setType(type);
		command.setId(workflowId);
		command.setPairs(list);
		return result(command);
	}

	/** 上传附件, 返回服务器上的路径, 失败为 "" */
	private String upload(long id, String field, File file) {
		// The upload item carries the workflow or node id as a Long, followed by the field name.
		List<Object> item = Arrays.<Object>asList(Long.valueOf(id), field);
		return commonService.fileUpload(WorkFlowCommand.FILE_TYPE_WORKFLOW, file.getAbsolutePath(), item);
	}

	/** 获取下一环节列表 */
	public PageData getNodeList(long nodeId, int singleNode) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_NODE_LIST);
		command.setId(nodeId);
		command.setFlag(singleNode);
		return list(command, 0);
	}

	/** 获取节点信息: 性质、标志、办理方式与办理人 */
	public WorkflowNode getNodeInfo(long nodeId, int flag) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_NODE_INFO);
		command.setId(nodeId);
		command.setFlag(flag);
		return request(command, null, reply -> {
			WorkflowNode node = reply.getNodeInfo();
			// The requested node id is stored on the parsed node. A null node throws here, and the
			// request yields null.
			node.setNodeId(nodeId);
			return node;
		});
	}

	/**
	 * 提交办理; FileScanActivity 选中的附件(Variable.file)先上传到该环节
	 */
	public int summit(long nodeId, int action, String opinion, long nextNodeId, String transactorIds) {
		// The selected file is uploaded to this node under the field "attachment" before
		// submitting. It is cleared only after a successful upload, so after a failure it is still
		// set for the next call.
		if (Variable.file != null) {
			if (upload(nodeId, "attachment", Variable.file).length() == 0)
				return 0;
			Variable.file = null;
		}
		WorkFlowCommand command = command(WorkFlowCommand.CMD_SUMMIT);
		command.setId(nodeId);
		command.setFlag(action);
		command.setText(opinion);
		// The next node id and the transactor ids use the second id and second text fields.
		command.setId2(nextNodeId);
		command.setText2(transactorIds);
		return result(command);
	}

	/** 签收: 记录环节的接收时间 */
	public int getWorkflowNodeInfo(long nodeId, String receiveTime) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_RECEIVE_TIME);
		command.setId(nodeId);
		command.setText(receiveTime);
		return result(command);
	}

	/** 获取待办列表, flag 按位选字段(1023 全部, 0 只取ID) */
	public PageData getWorkflowPendingList(int pageSize, int pageNum, int flag) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_PENDING_LIST);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		command.setFlag(flag);
		// The same flag selects the fields in the request and the fields parsed from the reply.
		return list(command, flag);
	}

	/** 获取流程搜索列表 */
	public PageData getWorkflowSearchList(int pageSize, int pageNum) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_SEARCH_LIST);
		command.setPageSize(pageSize);
		command.setPageNum(pageNum);
		return list(command, 0);
	}

	/** 获取表单数据(key, value) */
	public PageData getWorkflowDetail(int type, long id) {
		return list(typed(WorkFlowCommand.CMD_FORM_DATA, type, id), 0);
	}

	/**
	 * Builds a command carrying a type and an id. It is shared by the form data, delete and
	 * progress requests.
	 */
	private WorkFlowCommand typed(int code, int type, long id) {
		WorkFlowCommand command = command(code);
		command.setType(type);
		command.setId(id);
		return command;
	}

	/**
	 * Shared by return, return-to-applicant and cancel, which differ only in the command code.
	 */
	private int explain(int code, long nodeId, String explain) {
		WorkFlowCommand command = command(code);
		command.setId(nodeId);
		command.setText(explain);
		return result(command);
	}

	/** 退回上一级 */
	public int workflowReturn(long nodeId, String explain) {
		return explain(WorkFlowCommand.CMD_RETURN, nodeId, explain);
	}

	/** 退回申请人 */
	public int workflowReturnToApplyUser(long nodeId, String explain) {
		return explain(WorkFlowCommand.CMD_RETURN_APPLY_USER, nodeId, explain);
	}

	/** 作废 */
	public int workflowCancel(long nodeId, String explain) {
		return explain(WorkFlowCommand.CMD_CANCEL, nodeId, explain);
	}

	/** 删除 */
	public int workflowDelete(int type, long nodeId) {
		return result(typed(WorkFlowCommand.CMD_DELETE, type, nodeId));
	}

	/** 获取流程进程 */
	public PageData getWorkflowProgressList(int type, long id) {
		return list(typed(WorkFlowCommand.CMD_PROGRESS_LIST, type, id), 0);
	}

	/** 获取进程的办理意见, 与进程同序; 失败时为空列表 */
	public PageData getWorkflowProgressListForm(int type, long id) {
		PageData pageData = list(typed(WorkFlowCommand.CMD_PROGRESS_OPINION, type, id), 0);
		// Replaces null with an empty PageData, so callers can iterate without a null check but
		// cannot tell a failure from an empty result.
		return pageData == null ? new PageData() : pageData;
	}

	/** 催办, 失败返回 0 */
	public int workflowHastenTransact(long nodeId) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_HASTEN);
		command.setId(nodeId);
		return result(command);
	}

	/** 更换环节的办理人 */
	public int workflowChangeTransactor(long nodeId, int userId) {
		WorkFlowCommand command = command(WorkFlowCommand.CMD_CHANGE_TRANSACTOR);
		command.setId(nodeId);
		command.setIdInt(userId);
		return result(command);
	}
}
