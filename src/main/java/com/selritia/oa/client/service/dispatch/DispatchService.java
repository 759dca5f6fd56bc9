/*
 * Client calls for incoming-document work, each built as a DispatchCommand and sent over this
 * instance's Transport. Most methods go through call, which hands the command, a parser for the
 * reply stream and a value passed as empty to DispatchCommand.call. The three list methods share
 * page. Accepting, counter-signing, signing and forwarding use the command's state instead of a
 * parsed body, and sending reads its attachments through ParamCommand.attachments() at the moment
 * of the call.
 */
package com.selritia.oa.client.service.dispatch;

import android.app.Activity;

import com.selritia.oa.client.command.ParamCommand;
import com.selritia.oa.client.command.dispatch.DispatchCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.datamodel.dispatch.Transactor;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

/**
 * 收文服务
 */
public class DispatchService extends BaseService {

	/**
	 * One Transport per service instance, shared by every request it sends.
	 */
	Transport transport = new Transport();

	public DispatchService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The params array goes to the DispatchCommand constructor unchanged, so the argument order at
	 * each call site is the order used for the request.
	 */
	private <T> T call(int command, ParamCommand.Parser<T> parser, T empty, Object... params) {
		return new DispatchCommand(command, params).call(this, transport, parser, empty);
	}

	private PageData page(int command, int pageSize, int pageNum) {
		// Page size goes before page number; null is the value handed to call as empty for lists.
		return call(command, in -> ParamCommand.readPage(in, DispatchCommand::readItem), null, pageSize, pageNum);
	}

	/** 待办收文, recordCount 为待办总数 */
	public PageData getPendingList(int pageSize, int pageNum) {
		return page(DispatchCommand.CMD_PENDING_LIST, pageSize, pageNum);
	}

	/** 已办收文 */
	public PageData getSearchList(int pageSize, int pageNum) {
		return page(DispatchCommand.CMD_SEARCH_LIST, pageSize, pageNum);
	}

	/** 收文监控 */
	public PageData getMonitorList(int pageSize, int pageNum) {
		return page(DispatchCommand.CMD_MONITOR_LIST, pageSize, pageNum);
	}

	/** 撤销自己发出、对方尚未接收的办理 */
	public boolean recall(long id) {
		// The boolean read from the reply is the result; false is the value passed as empty.
		return call(DispatchCommand.CMD_RECALL, in -> in.readBoolean(), false, id);
	}

	/**
	 * 接收(办理、会签时 id 为环节, 签收时为收文Id)
	 */
	public int acceptWork(int transactType, long id) {
		// Returns the raw state, without reducing it to 1 or 0 as counter-signing and signing do
		// below.
		return new DispatchCommand(DispatchCommand.CMD_ACCEPT_WORK, transactType, id).state(this, transport);
	}

	/** 送签人的意见, 没有时为 "" */
	public String getOpinion(long dispatchId, int userId) {
		return call(DispatchCommand.CMD_OPINION, in -> in.readString(), "", dispatchId, userId);
	}

	public Dispatch getPendingContent(long dispatchId) {
		return call(DispatchCommand.CMD_CONTENT, DispatchCommand::readContent, null, dispatchId);
	}

	public boolean isAllowTranspond(long dispatchId) {
		return call(DispatchCommand.CMD_ALLOW_TRANSPOND, in -> in.readBoolean(), false, dispatchId);
	}

	/** 下一步办理人(当前环节办理人与申请人) */
	public Transactor getNodeInfo(long node, int flag) {
		return call(DispatchCommand.CMD_NODE_INFO, DispatchCommand::readTransactor, null, node, flag);
	}

	/**
	 * 办理发送, 附件取自 FileScanActivity 的选择
	 * @param execAction 0 审批, 1 会签, 2 传阅, 3 退回, 4 结束, 5 作废
	 * @param opinionIndex 0 同意, 1 已阅, 2 请传阅
	 */
	public boolean sendPendingInfo(long dispatchId, long node, int mode, int execAction, String opinion,
			int opinionIndex, String transactorIds, boolean sendMessage) {
		// Both the opinion text and opinionIndex are sent; the attachments come last and are
		// gathered at the moment of the call.
		return call(DispatchCommand.CMD_SEND, in -> in.readBoolean(), false, dispatchId, node, mode, execAction,
				opinion, opinionIndex, transactorIds, sendMessage, ParamCommand.attachments());
	}

	/** 会签: 1 成功, 0 失败 */
	public int dispatchCounterSign(long node, String opinion, boolean sendMessage) {
		// Any state other than 1, for example 2 or -1, collapses to 0.
		return new DispatchCommand(DispatchCommand.CMD_COUNTER_SIGN, node, opinion, sendMessage).state(this, transport) == 1 ? 1 : 0;
	}

	/** 签收: 1 成功, 0 失败 */
	public int dispatchSign(long dispatchId, String auditing, String opinion) {
		return new DispatchCommand(DispatchCommand.CMD_SIGN, dispatchId, auditing, opinion).state(this, transport) == 1 ? 1 : 0;
	}

	/** 转发给 userIds(逗号分隔) */
	public boolean transpond(long dispatchId, String userIds, String opinion, boolean sendMessage) {
		// Same state test as signing, returned as a boolean.
		return new DispatchCommand(DispatchCommand.CMD_TRANSPOND, dispatchId, userIds, opinion, sendMessage).state(this, transport) == 1;
	}
}
