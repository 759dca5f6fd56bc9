/*
 * Builds the binary request body for each workflow command code and parses the matching response
 * bodies into data-model objects. toByteArray writes the stock code byte, then a field sequence
 * chosen by getCommand(). It takes the values from the setters below and from the inherited id,
 * page and int-id getters. Each response parser opens a fresh reader over the body, skips the
 * four-byte result status and reads fields in a fixed order. List responses go through getList,
 * which picks each item's layout by the same command code, so flags passed to a parser must match
 * the ones the request carried.
 */
package com.selritia.oa.client.command.workflow;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.FlowProcessInformation;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowNode;
import com.selritia.oa.client.datamodel.workflow.WorkflowType;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办公流程命令
 */
public class WorkFlowCommand extends DataCommand {

	/**
	 * The command code chooses both the request layout in toByteArray and the item type in
	 * readItem; CMD_TYPE_LIST has no request case, so its body is only the stock code byte.
	 */
	public static final int CMD_TYPE_LIST = 22101;// 流程类型列表
	public static final int CMD_APPLY_LIST = 22102;// 可申请的流程列表
	public static final int CMD_NODE_INFO = 22104;// 节点信息
	public static final int CMD_NODE_LIST = 22105;// 下一环节列表
	public static final int CMD_SEARCH_LIST = 22111;// 流程搜索列表
	public static final int CMD_PENDING_LIST = 22112;// 待办列表
	public static final int CMD_WORKFLOW_INFO = 22113;// 流程详情
	public static final int CMD_RECEIVE_TIME = 22114;// 签收时间
	public static final int CMD_FORM_ITEM_LIST = 22121;// 表单项列表
	public static final int CMD_FORM_DATA = 22123;// 表单数据
	public static final int CMD_CREATE = 22151;// 新建流程
	public static final int CMD_SAVE_FORM = 22152;// 保存表单
	public static final int CMD_SUMMIT = 22153;// 提交办理
	public static final int CMD_PROGRESS_LIST = 22161;// 流程进程
	public static final int CMD_PROGRESS_OPINION = 22162;// 进程意见
	public static final int CMD_RETURN = 22173;// 退回上一级
	public static final int CMD_RETURN_APPLY_USER = 22174;// 退回申请人
	public static final int CMD_CANCEL = 22176;// 作废
	public static final int CMD_DELETE = 22177;// 删除
	public static final int CMD_HASTEN = 22178;// 催办
	public static final int CMD_CHANGE_TRANSACTOR = 22179;// 换人

	/** 上传附件的文件类型(CommonCommand 253): long 流程ID, String 字段名 */
	public static final int FILE_TYPE_WORKFLOW = 22101;

	/**
	 * type is written first as an int for the info, form, progress, delete and save-form commands;
	 * flag is a field mask for the pending list and workflow info, is also sent with node and
	 * form-item requests, and holds the priority for create and the action for submit.
	 */
	private int type;
	private int flag;
	/**
	 * id2 and text2 are sent only by CMD_SUMMIT; text is the title for create and the opinion or
	 * note for submit, receive time, return and cancel.
	 */
	private long id2;
	private String text;
	private String text2;
	/**
	 * Read only by CMD_SAVE_FORM, which needs it non-null; each map supplies its "key" and "value"
	 * entries.
	 */
	private List<Map<String, Object>> pairs;

	public WorkFlowCommand() {
		super();
	}

	public WorkFlowCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setId2(long id2) {
		this.id2 = id2;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public void setPairs(List<Map<String, Object>> pairs) {
		this.pairs = pairs;
	}

	@Override
	public byte[] toByteArray() {
		StreamWriter stream = new StreamWriter();
		// The stock code byte leads every body, including commands that have no case below.
		stream.write(getStockCodeByte());
		switch (getCommand()) {
		case CMD_APPLY_LIST:
			stream.writeLong(getId());
			stream.writeInt(getPageSize());
			stream.writeInt(getPageNum());
			break;
		case CMD_SEARCH_LIST:
		case CMD_PENDING_LIST:
			stream.writeInt(getPageSize());
			stream.writeInt(getPageNum());
			// Search and pending lists share the paging fields; only the pending list appends the
			// flag, which later tells the response parser which item fields follow.
			if (getCommand() == CMD_PENDING_LIST)
				stream.writeInt(flag);
			break;
		case CMD_NODE_INFO:
		case CMD_NODE_LIST:
			stream.writeLong(getId());
			stream.writeInt(flag);
			break;
		case CMD_WORKFLOW_INFO:
		case CMD_FORM_ITEM_LIST:
			stream.writeInt(type);
			stream.writeLong(getId());
			stream.writeInt(flag);
			break;
		case CMD_FORM_DATA:
		case CMD_PROGRESS_LIST:
		case CMD_PROGRESS_OPINION:
		case CMD_DELETE:
			stream.writeInt(type);
			stream.writeLong(getId());
			break;
		case CMD_CREATE:
			stream.writeLong(getId());
			stream.writeInt(getIdInt());// 部门
			stream.writeInt(getIdInt2());// 职位
			stream.writeInt(flag);// 优先级
			stream.writeString(text);// 标题
			break;
		case CMD_SAVE_FORM:
			stream.writeInt(type);
			stream.writeLong(getId());
			// The pair count goes before the pairs so the reader knows how many string pairs
			// follow; a null pairs list fails here with NullPointerException.
			stream.writeInt(pairs.size());
			for (Map<String, Object> pair : pairs) {
				// String concatenation turns a missing entry or a null value into the text "null",
				// and any other object into its toString().
				stream.writeString(pair.get("key") + "");
				stream.writeString(pair.get("value") + "");
			}
			break;
		case CMD_SUMMIT:
			stream.writeLong(getId());
			stream.writeInt(flag);// 操作
			stream.writeString(text);// 意见
			stream.writeLong(id2);// 下一环节
			stream.writeString(text2);// 办理人ID
			break;
		case CMD_RECEIVE_TIME:
		case CMD_RETURN:
		case CMD_RETURN_APPLY_USER:
		case CMD_CANCEL:
			stream.writeLong(getId());
			stream.writeString(text);
			break;
		case CMD_HASTEN:
			stream.writeLong(getId());
			break;
		case CMD_CHANGE_TRANSACTOR:
			stream.writeLong(getId());
			stream.writeInt(getIdInt());
			break;
		default:
			break;
		}
		// The encoded body replaces the command's body before the inherited serializer runs, so
		// the returned bytes come from the super call rather than from this stream alone.
		super.setBody(stream.toByteArray());
		return super.toByteArray();
	}

	/** 应答包体(跳过结果状态) */
	private StreamReader reader() {
		StreamReader stream = new StreamReader(getBody());
		// Each call builds a new reader at offset zero, so the four status bytes are skipped once
		// per parser, and several parsers can run on one response.
		stream.skip(4);// actionFlag
		return stream;
	}

	/**
	 * 列表应答: int 总数, int 本页条数, 再逐条; flag 为请求时的标志(待办列表按位取字段)
	 */
	public PageData getList(int flag) {
		StreamReader stream = reader();
		PageData pageData = new PageData();
		// The total across all pages comes first, then this page's item count, which bounds the
		// loop; a count of 0 returns an empty list.
		pageData.setRecordCount(stream.readInt());
		int count = stream.readInt();
		for (int i = 0; i < count; i++)
			pageData.getList().add(readItem(stream, flag));
		return pageData;
	}

	/**
	 * The layout is chosen by the command code, not by anything in the stream, so getList must run
	 * on the command that sent the request; CMD_FORM_DATA and any unlisted code fall to the
	 * key/value case.
	 */
	private Object readItem(StreamReader stream, int flag) {
		switch (getCommand()) {
		case CMD_TYPE_LIST:
			WorkflowType type = new WorkflowType();
			type.setTypeId(stream.readLong());
			type.setTypeName(stream.readString());
			return type;
		case CMD_APPLY_LIST:
			WorkflowItem item = new WorkflowItem();
			item.setWorkflowId(stream.readLong());
			item.setWorkflowName(stream.readString());
			return item;
		case CMD_NODE_LIST:
			WorkflowNode node = new WorkflowNode();
			node.setNodeId(stream.readLong());
			node.setNodeName(stream.readString());
			return node;
		case CMD_SEARCH_LIST:
			// Fixed mask 683 (1|2|8|32|128|512): after flowId it reads flow number, workflow name,
			// title, applicant and apply time as strings, then state as an int.
			return readFlowItem(stream, 1 | 2 | 8 | 32 | 128 | 512);
		case CMD_PENDING_LIST:
			// The caller's flag must equal the one written into the request, or later fields are
			// read from the wrong offsets.
			return readFlowItem(stream, flag);
		case CMD_FORM_ITEM_LIST:
			return readFormItem(stream);
		case CMD_PROGRESS_LIST:
			FlowProcessInformation info = new FlowProcessInformation();
			info.setNodeId(stream.readLong());
			info.setTransactNode(stream.readString());
			info.setApplayTime(stream.readString());
			info.setReceiverTime(stream.readString());
			info.setTransactTime(stream.readString());
			info.setTransactor(stream.readString());
			info.setFlag(stream.readInt());
			return info;
		case CMD_PROGRESS_OPINION:
			return pair(stream, "opinion", "comment");
		default:// CMD_FORM_DATA
			return pair(stream, "key", "value");
		}
	}

	/**
	 * Reads two strings in stream order and stores them under the given names; the result is a
	 * HashMap, which the cast in readFormItem relies on.
	 */
	private static Map<String, Object> pair(StreamReader stream, String key, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, stream.readString());
		map.put(value, stream.readString());
		return map;
	}

	/**
	 * flowId 之后的字段按标志位出现: 1 流水号, 2 流程名, 4 节点ID, 8 标题, 16 办理环节, 32 申请人,
	 * 64 办理人, 128 申请时间, 256 提交时间, 512 状态
	 */
	private FlowItem readFlowItem(StreamReader stream, int flag) {
		// Fields are read in ascending bit order and a clear bit skips that read; for flag 9 (1|8)
		// the stream holds flowId, flow number, then title.
		FlowItem item = new FlowItem();
		item.setFlowId(stream.readLong());
		if ((flag & 1) != 0)
			item.setFlowNumStr(stream.readString());
		if ((flag & 2) != 0)
			item.setWorkflowName(stream.readString());
		if ((flag & 4) != 0)
			item.setNodeId(stream.readLong());
		if ((flag & 8) != 0)
			item.setTitle(stream.readString());
		if ((flag & 16) != 0)
			item.setTransactNodeName(stream.readString());
		if ((flag & 32) != 0)
			item.setApplyUser(stream.readString());
		if ((flag & 64) != 0)
			item.setTransactor(stream.readString());
		if ((flag & 128) != 0)
			item.setApplyTime(stream.readString());
		if ((flag & 256) != 0)
			item.setSummitTime(stream.readString());
		if ((flag & 512) != 0)
			item.setState(stream.readInt());
		return item;
	}

	/**
	 * The options are a count-prefixed run of key/value string pairs that sits between the default
	 * value and six trailing ints.
	 */
	private FormItem readFormItem(StreamReader stream) {
		FormItem item = new FormItem();
		item.setDisplayType(stream.readInt());
		item.setName(stream.readString());
		item.setNameStr(stream.readString());
		item.setDefaultValue(stream.readString());
		List<HashMap> options = new ArrayList<HashMap>();
		int count = stream.readInt();
		for (int i = 0; i < count; i++)
			options.add((HashMap) pair(stream, "key", "value"));
		item.setAddDate(options);
		item.setInputType(stream.readInt());
		item.setFieldLength(stream.readInt());
		item.setIsRequired(stream.readInt());
		item.setMaxLines(stream.readInt());
		item.setMaxValue(stream.readInt());
		item.setMinValue(stream.readInt());
		return item;
	}

	/** 流程详情: [1] 模板, [2] 附件, [4] 标题, [8] 表单类型 */
	public FlowItem getWorkflowInfo(int flag) {
		// Sections are read only when their bit is set, in bit order 1, 2, 4, 8; for flag 5 the
		// stream holds the content string and then the title, with no attachment count.
		StreamReader stream = reader();
		FlowItem item = new FlowItem();
		if ((flag & 1) != 0)
			item.setContent(stream.readString());
		if ((flag & 2) != 0) {
			// Attachments are count-prefixed name/path pairs, appended to the list the FlowItem
			// already holds.
			int count = stream.readInt();
			for (int i = 0; i < count; i++)
				item.getAttachments().add(pair(stream, "attachmentName", "attachmentPath"));
		}
		if ((flag & 4) != 0)
			item.setTitle(stream.readString());
		if ((flag & 8) != 0)
			item.setFormType(stream.readInt());
		return item;
	}

	/** 节点信息: 性质, 标志, 办理方式, 办理人(id, name) */
	public WorkflowNode getNodeInfo() {
		// The node name comes first, before the three ints, followed by a count-prefixed list of
		// id/name string pairs for the handlers.
		StreamReader stream = reader();
		WorkflowNode node = new WorkflowNode();
		node.setNodeName(stream.readString());
		node.setNodeNature(stream.readInt());
		node.setNodeSign(stream.readInt());
		node.setTransactionMethod(stream.readInt());
		List<Map<String, Object>> transactors = new ArrayList<Map<String, Object>>();
		int count = stream.readInt();
		for (int i = 0; i < count; i++)
			transactors.add(pair(stream, "id", "name"));
		node.setTransactorList(transactors);
		return node;
	}

	/** 新建流程: 实例ID, 申请人环节ID */
	public WorkflowItem getCreateResult() {
		// Both values are longs: the new instance id is stored as the workflow id, then the node
		// id.
		StreamReader stream = reader();
		WorkflowItem item = new WorkflowItem();
		item.setWorkflowId(stream.readLong());
		item.setNodeId(stream.readLong());
		return item;
	}
}
