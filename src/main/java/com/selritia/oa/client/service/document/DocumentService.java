/*
 * Client calls for outgoing documents, each built as a DocumentCommand and sent over this
 * instance's Transport. Reads share call, which pairs a command code and its arguments with a
 * parser for the reply and a value passed as empty, and page, which wraps a per-item parser into a
 * paged-list parser. Sending a draft or a handling step uses the command's state instead of a
 * parsed body. The draft send reads Variable.contentFile and ParamCommand.attachments(), so those
 * must be set before the call.
 */
package com.selritia.oa.client.service.document;

import android.app.Activity;
import android.content.Context;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.ParamCommand;
import com.selritia.oa.client.command.document.DocumentCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.datamodel.document.OptionNode;
import com.selritia.oa.client.datamodel.document.Process;
import com.selritia.oa.client.datamodel.document.SettingInfo;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.io.File;
import java.util.HashMap;

/**
 * 发文服务
 */
public class DocumentService extends BaseService {

	Transport transport = new Transport();

	/**
	 * Accepts any Context but keeps it only when it is an Activity; any other context leaves
	 * activity untouched.
	 */
	public DocumentService(Context context) {
		if (context instanceof Activity)
			this.activity = (Activity) context;
	}

	private <T> T call(int command, ParamCommand.Parser<T> parser, T empty, Object... params) {
		return new DocumentCommand(command, params).call(this, transport, parser, empty);
	}

	/**
	 * item parses one element; Parser<?> lets lists with different element types share this
	 * helper, for example readItem for documents and readStep for process steps.
	 */
	private PageData page(int command, ParamCommand.Parser<?> item, Object... params) {
		return call(command, in -> ParamCommand.readPage(in, item), null, params);
	}

	/** 可拟稿的发文类型(不分页) */
	public PageData getApplyList() {
		// Called with no params, so no page size or page number is sent.
		return page(DocumentCommand.CMD_APPLY_LIST, DocumentCommand::readItem);
	}

	public PageData getPendingList(int pageSize, int pageNum) {
		return page(DocumentCommand.CMD_PENDING_LIST, DocumentCommand::readItem, pageSize, pageNum);
	}

	/** 经手的公文 */
	public PageData getSearchList(int pageSize, int pageNum) {
		return page(DocumentCommand.CMD_SEARCH_LIST, DocumentCommand::readItem, pageSize, pageNum);
	}

	/** 督办: 办理中的公文 */
	public PageData getSuperviseList(int pageSize, int pageNum) {
		return page(DocumentCommand.CMD_SUPERVISE_LIST, DocumentCommand::readItem, pageSize, pageNum);
	}

	/** 办理过程, 每步为一个 OptionNode */
	public PageData getProcressList(long docId) {
		return page(DocumentCommand.CMD_PROCESS_LIST, DocumentCommand::readStep, docId);
	}

	/** 流程与可选的下一环节(拟稿时 docId 为0) */
	public Process getProcessDetail(long docId, long typeId) {
		return call(DocumentCommand.CMD_PROCESS_DETAIL, DocumentCommand::readProcess, null, docId, typeId);
	}

	public SettingInfo getSettingInfo() {
		// The parser reads nothing from the reply and returns a new SettingInfo.
		return call(DocumentCommand.CMD_SETTING_INFO, in -> new SettingInfo(), null);
	}

	public PageData getModuleListNew(int flag) {
		return page(DocumentCommand.CMD_MODULE_LIST, DocumentCommand::readModule, flag);
	}

	public OptionNode getOptionNodeDetail(long docId, long nodeId) {
		return call(DocumentCommand.CMD_NODE_DETAIL, DocumentCommand::readNode, null, docId, nodeId);
	}

	/** 键 isHideFileNum(是否隐藏文号)、fileNumState, 不为 null */
	public HashMap<String, Object> getSettingInfoNew(int flag) {
		// The map is filled with defaults first so it can serve as the value passed as empty; when
		// the reply is parsed, the same map is overwritten and returned, so the result is never
		// null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isHideFileNum", false);
		map.put("fileNumState", 0);
		return call(DocumentCommand.CMD_SETTING_INFO_NEW, in -> {
			// The boolean is read before the int; this read order must match the reply layout.
			map.put("isHideFileNum", in.readBoolean());
			map.put("fileNumState", in.readInt());
			return map;
		}, map, flag);
	}

	/** 环节是否自动生成文号 */
	public boolean getOptionNodeDetailNew(long docId, long nodeId, int flag) {
		return call(DocumentCommand.CMD_NODE_AUTO_FILE_NUM, in -> in.readBoolean(), false, docId, nodeId, flag);
	}

	/**
	 * 拟稿发送: 正文取自 FileScanActivity2, 附件取自 FileScanActivity;
	 * 返回结果状态(1 成功, 219001 文号已存在)
	 */
	public int sendApplyContent(long moduleId, int priority, int depId, int jobId, String sendDp,
			String copySendDp, String mainTopic, String docNum, String docName, String checkPeople, long nextNode,
			String transactorIds, boolean sendMessage, boolean sendStraight, boolean allowDocNumSame) {
		// A missing body file becomes an empty array, so the request always gets an array: null
		// gives new File[0], and a set file gives a one-element array.
		File[] content = Variable.contentFile == null ? new File[0] : new File[] { Variable.contentFile };
		// The argument order here is the request order, with the body array and the attachments
		// last.
		return new DocumentCommand(DocumentCommand.CMD_SEND_APPLY, moduleId, priority, depId, jobId, sendDp,
				copySendDp, mainTopic, docNum, docName, checkPeople, nextNode, transactorIds, sendMessage,
				sendStraight, allowDocNumSame, content, ParamCommand.attachments()).state(this, transport);
	}

	/** 公文内容 */
	public Document getPendingContent(long docId) {
		return call(DocumentCommand.CMD_CONTENT, DocumentCommand::readContent, null, docId);
	}

	/**
	 * 办理发送: nextNode 为0时办结; 返回结果状态(1 成功)
	 */
	public int sendPendingInfo(long docId, long nextNode, String transactorIds, String opinion, boolean sendMessage) {
		// Returns the raw state; callers compare it against 1 themselves.
		return new DocumentCommand(DocumentCommand.CMD_SEND_PENDING, docId, nextNode, transactorIds, opinion,
				sendMessage).state(this, transport);
	}
}
