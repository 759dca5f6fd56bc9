/*
 * Defines the outgoing-document command codes, a result state for a document number that already
 * exists, and static readers for each reply shape. Every reader takes a stream positioned after
 * the result state and reads fields strictly in wire order, so it fits ParamCommand.Parser for use
 * with call and readPage. readContent builds on readItem, so a content reply starts with the same
 * seven fields as a list row.
 */
package com.selritia.oa.client.command.document;

import com.selritia.oa.client.command.ParamCommand;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.datamodel.document.Member;
import com.selritia.oa.client.datamodel.document.Module;
import com.selritia.oa.client.datamodel.document.OptionNode;
import com.selritia.oa.client.datamodel.document.Process;
import com.selritia.oa.client.util.io.StreamReader;

/**
 * 发文命令
 */
public class DocumentCommand extends ParamCommand {

	public static final int CMD_APPLY_LIST = 21901;// 可拟稿的发文类型
	public static final int CMD_PENDING_LIST = 21902;// 待办列表
	public static final int CMD_PROCESS_LIST = 21903;// 办理过程
	public static final int CMD_PROCESS_DETAIL = 21904;// 流程与下一环节
	public static final int CMD_SETTING_INFO = 21905;// 设置信息
	public static final int CMD_MODULE_LIST = 21906;// 文号模块
	public static final int CMD_NODE_DETAIL = 21907;// 环节办理人
	public static final int CMD_SETTING_INFO_NEW = 21908;// 文号设置
	public static final int CMD_NODE_AUTO_FILE_NUM = 21909;// 环节是否自动生成文号
	public static final int CMD_SEND_APPLY = 21910;// 拟稿发送
	public static final int CMD_CONTENT = 21911;// 公文内容
	public static final int CMD_SEND_PENDING = 21912;// 办理发送
	public static final int CMD_SEARCH_LIST = 21913;// 查询(经手的公文)
	public static final int CMD_SUPERVISE_LIST = 21914;// 督办(办理中的公文)

	/** 文号已存在 */
	public static final int STATE_DOC_NUM_EXISTS = 219001;

	public DocumentCommand(int command, Object... params) {
		super(command, params);
	}

	/** 列表项(发文类型列表只有 typeId、typeName) */
	public static Document readItem(StreamReader in) {
		Document d = new Document();
		d.setDocumentId(in.readLong());
		d.setDocumentName(in.readString());
		d.setPriorityStr(in.readString());
		d.setState(in.readString());
		d.setApplyTime(in.readString());
		d.setTypeId(in.readLong());
		d.setTypeName(in.readString());
		return d;
	}

	public static Document readContent(StreamReader in) {
		// Reuses the list-row layout, then reads the extra fields that follow it.
		Document d = readItem(in);
		d.setApplicantName(in.readString());
		d.setDocNum(in.readString());
		d.setSendDp(in.readString());
		d.setCopySendDp(in.readString());
		d.setMainTopic(in.readString());
		d.setCheckPeople(in.readString());
		d.setContentName(in.readString());
		d.setContentPath(in.readString());
		// Attachments arrive as n pairs of name then path, kept in two parallel lists, so index i
		// in each belongs to the same attachment. For example, n = 2 reads name1, path1, name2,
		// path2.
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			d.getAttachmentNames().add(in.readString());
			d.getAttachmentPaths().add(in.readString());
		}
		// The transact flag comes after the attachments, so a wrong count misreads it.
		d.setTransact(in.readBoolean());
		return d;
	}

	/** 办理过程的一步 */
	public static OptionNode readStep(StreamReader in) {
		OptionNode node = new OptionNode();
		node.setNodeName(in.readString());
		node.setTransactTime(in.readString());
		node.setTransactor(in.readString());
		return node;
	}

	/**
	 * A binding flag and the current node id come first, then a count of candidate next nodes,
	 * each read as a long id and a name.
	 */
	public static Process readProcess(StreamReader in) {
		Process p = new Process();
		p.setIsbindProcess(in.readBoolean());
		p.setCurrentNodeId(in.readLong());
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			OptionNode node = new OptionNode();
			node.setNodeId(in.readLong());
			node.setNodeName(in.readString());
			p.getOptionNode().add(node);
		}
		return p;
	}

	/**
	 * Two permission flags come before the list of candidate handlers, each read as an int id and
	 * a name.
	 */
	public static OptionNode readNode(StreamReader in) {
		OptionNode node = new OptionNode();
		node.setAllowMultiTransactor(in.readBoolean());
		node.setAllowOtherTransactor(in.readBoolean());
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			Member m = new Member();
			m.setTranscatorId(in.readInt());
			m.setTranscatorName(in.readString());
			node.getListMember().add(m);
		}
		return node;
	}

	/**
	 * Three fields: module name, number style string and current number.
	 */
	public static Module readModule(StreamReader in) {
		Module m = new Module();
		m.setModuleName(in.readString());
		m.setFileNumStyle(in.readString());
		m.setCurrentNum(in.readInt());
		return m;
	}
}
