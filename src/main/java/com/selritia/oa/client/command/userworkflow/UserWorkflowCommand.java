/*
 * Encodes requests and decodes replies for the custom workflow protocol. A caller sets the command
 * code and only the fields that code uses, calls toByteArray, and once the reply arrives calls the
 * single reader whose code matches; other readers return null, or 0 or -2 for the int readers. The
 * flow number, step and node id are shared by many requests through writeStep. The flag bits
 * change the request layout for flow and node info. The signet detail reader also writes an image
 * file to external storage.
 */
package com.selritia.oa.client.command.userworkflow;

import android.os.Environment;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.datamodel.userworkflow.UploadFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowProcessInformation;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowType;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流程(自定义流程)命令: 命令码决定 toByteArray 写哪些字段, 以及哪个解析方法可读应答.
 * 每个解析方法先检查自己的命令码, 类型 2 与包体.
 */
public class UserWorkflowCommand extends DataCommand {
	public static final int CMD_TYPE_LIST = 22201;// 流程类型列表
	public static final int CMD_APPLY_LIST = 22202;// 可申请的流程列表
	public static final int CMD_PRIORITY_LIST = 22203;// 优先级列表
	public static final int CMD_NODE_INFO = 22204;// 节点的表单元素
	public static final int CMD_SEARCH = 22211;// 流程检索
	public static final int CMD_PENDING = 22212;// 待办列表
	public static final int CMD_FLOW_INFO = 22213;// 流程详情(表单HTML)
	public static final int CMD_FLOW_NODE_INFO = 22214;// 当前节点的办理标志
	public static final int CMD_FORM_ITEMS = 22221;// 表单项列表
	public static final int CMD_FORM_ITEM_DETAIL = 22222;// 表单项详情
	public static final int CMD_FLOW_DETAIL = 22223;// 表单已填的值
	public static final int CMD_SIGNET_TYPES = 22241;// 印章类型
	public static final int CMD_SIGNETS = 22242;// 印章列表
	public static final int CMD_MY_SIGNETS = 22243;// 个人印章列表
	public static final int CMD_SIGNET_DETAIL = 22244;// 印章详情(密码, 图片)
	public static final int CMD_CREATE = 22251;// 新建流程
	public static final int CMD_SAVE = 22252;// 保存表单
	public static final int CMD_SUBMIT = 22253;// 提交表单, 返回下一步节点
	public static final int CMD_SUBMIT_NEXT = 22254;// 提交下一步办理人
	public static final int CMD_PROGRESS = 22261;// 办理进度
	public static final int CMD_RETURN_RECORDS = 22262;// 退回记录
	public static final int CMD_RELEVANCE = 22263;// 关联工作
	public static final int CMD_RENAME = 22271;// 重命名
	public static final int CMD_RETURN_INFO = 22272;// 退回信息
	public static final int CMD_RETURN = 22273;// 退回
	public static final int CMD_RECALL_DETAIL = 22274;// 可撤回的环节
	public static final int CMD_RECALL = 22275;// 撤回
	public static final int CMD_CANCEL = 22276;// 作废
	public static final int CMD_DELETE = 22277;// 删除
	public static final int CMD_HASTEN = 22278;// 催办
	public static final int CMD_CHANGE_TRANSACTOR = 22279;// 更换办理人
	public static final int CMD_ACCEPT = 22280;// 接受工作
	public static final int CMD_SYS_CONFIG = 22299;// 权限位: 1 可更换办理人, 2 可自定义标题

	/**
	 * Reused per command: options for lists and detail requests; for flow info, bit 0x10 adds tmp;
	 * for node info, bit 0x800 adds tmp2.
	 */
	private int flag;
	private int flag3;
	/**
	 * Sent only for CMD_FLOW_INFO, and only when flag has bit 0x10.
	 */
	private int tmp;
	/**
	 * Sent only for CMD_FLOW_NODE_INFO, and only when flag has bit 0x800.
	 */
	private int tmp2;
	private int type;
	private int workflowType;
	private int step;
	private int nodeId;
	private int workflowId;
	private int departmentId;
	private int jobId;
	private int priority;
	/**
	 * Number of key/value pairs written for CMD_SAVE; it must not exceed the length of keys or
	 * values.
	 */
	private int size;
	private int transactorId;
	private String flagStr;
	private String idString;
	private String flowNum;
	private String title;
	private String content;
	/**
	 * Parallel to values: pair i is keys[i] with values[i].
	 */
	private String[] keys;
	private String[] values;
	/**
	 * Read only for CMD_SUBMIT, which iterates it, so it must be set for that command.
	 */
	private List<UploadFormItem> uploadFormItems;
	/**
	 * CMD_SUBMIT_NEXT writes four fields per node, while CMD_RETURN writes only the id and the
	 * return reason.
	 */
	private List<Node> nodes;
	/**
	 * Ids written for CMD_RECALL, preceded by their count.
	 */
	private List<Integer> nodeIds;

	public UserWorkflowCommand() {
	}

	public UserWorkflowCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setFlag3(int flag3) {
		this.flag3 = flag3;
	}

	public void setTmp(int tmp) {
		this.tmp = tmp;
	}

	public void setTmp2(int tmp2) {
		this.tmp2 = tmp2;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWorkflowType(int workflowType) {
		this.workflowType = workflowType;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}

	public void setFlagStr(String flagStr) {
		this.flagStr = flagStr;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public void setUploadFormItems(List<UploadFormItem> uploadFormItems) {
		this.uploadFormItems = uploadFormItems;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	public void setNodeIds(List<Integer> nodeIds) {
		this.nodeIds = nodeIds;
	}

	/**
	 * 会话块之后按命令码写入请求字段
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter w = new StreamWriter();
			// Every request starts with the session code block, whatever the command.
			w.write(getStockCodeByte());
			switch (getCommand()) {
			case CMD_SYS_CONFIG:
				w.writeInt(flag);
				break;
			case CMD_APPLY_LIST:
				w.writeInt(workflowType);
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				break;
			// Two inherited int ids, then the option flag.
			case CMD_NODE_INFO:
				w.writeInt(getIdInt());
				w.writeInt(getIdInt2());
				w.writeInt(flag);
				break;
			case CMD_SEARCH:
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				w.writeInt(type);
				w.writeString(flagStr);
				w.writeInt(flag);
				break;
			case CMD_PENDING:
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				w.writeInt(type);
				w.writeInt(flag);
				break;
			case CMD_FLOW_INFO:
				w.writeString(flagStr);
				w.writeInt(flag);
				w.writeInt(flag3);
				// Layout depends on the flag: flag 0x13 sends tmp as a fourth int, flag 0x03 does
				// not, and the server must expect the same.
				if ((flag & 0x10) != 0)
					w.writeInt(tmp);
				break;
			case CMD_FLOW_NODE_INFO:
				writeStep(w);
				w.writeInt(flag);
				w.writeInt(flag3);
				// Same pattern with bit 0x800: flag 0x801 appends tmp2, flag 0x001 does not.
				if ((flag & 0x800) != 0)
					w.writeInt(tmp2);
				break;
			case CMD_FORM_ITEMS:
				w.writeString(flowNum);
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				w.writeInt(flag);
				break;
			case CMD_FORM_ITEM_DETAIL:
				w.writeInt(getIdInt());
				w.writeString(idString);
				w.writeInt(flag);
				break;
			// Flow detail and delete share a body made only of the flow number.
			case CMD_FLOW_DETAIL:
			case CMD_DELETE:
				w.writeString(flowNum);
				break;
			case CMD_SIGNET_TYPES:
			case CMD_MY_SIGNETS:
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				break;
			case CMD_SIGNETS:
				// The inherited long id comes first, then the page size and page number.
				w.writeLong(getId());
				w.writeInt(getPageSize());
				w.writeInt(getPageNum());
				break;
			case CMD_SIGNET_DETAIL:
				w.writeLong(getId());
				w.writeInt(getIdInt());
				break;
			case CMD_CREATE:
				w.writeInt(workflowId);
				w.writeInt(departmentId);
				w.writeInt(jobId);
				w.writeInt(priority);
				break;
			case CMD_SAVE:
				writeStep(w);
				w.writeInt(size);
				// size sets how many pairs are sent; a size larger than either array throws, and
				// toByteArray then returns null.
				for (int i = 0; i < size; i++) {
					w.writeString(keys[i]);
					w.writeString(values[i]);
				}
				break;
			case CMD_SUBMIT:
				writeStep(w);
				// Count first, then for each item its type, key, value and the two counted name
				// lists.
				w.writeInt(uploadFormItems.size());
				for (UploadFormItem item : uploadFormItems) {
					w.writeInt(item.getType());
					w.writeString(item.getKey());
					w.writeString(item.getValue());
					writeStrings(w, item.getName());
					writeStrings(w, item.getSaveName());
				}
				break;
			case CMD_SUBMIT_NEXT:
				writeStep(w);
				// Each chosen next node sends its id, flag, change-transactor marker and
				// transactor string.
				w.writeInt(nodes.size());
				for (Node node : nodes) {
					w.writeInt(node.getNodeId());
					w.writeInt(node.getFlag());
					w.writeInt(node.getIsChangeTransactor());
					w.writeString(node.getTransactor());
				}
				break;
			// These four queries share the flow number plus flag layout.
			case CMD_PROGRESS:
			case CMD_RETURN_RECORDS:
			case CMD_RELEVANCE:
			case CMD_RECALL_DETAIL:
				w.writeString(flowNum);
				w.writeInt(flag);
				break;
			case CMD_RENAME:
				w.writeString(flowNum);
				w.writeString(title);
				break;
			// Return info and accept need only the flow number, step and node triple.
			case CMD_RETURN_INFO:
			case CMD_ACCEPT:
				writeStep(w);
				break;
			case CMD_RETURN:
				writeStep(w);
				w.writeInt(nodes.size());
				for (Node node : nodes) {
					w.writeInt(node.getNodeId());
					w.writeString(node.getReturnReason());
				}
				break;
			case CMD_RECALL:
				w.writeString(flowNum);
				// Count, then each id unboxed; a null element throws and the whole request becomes
				// null.
				w.writeInt(nodeIds.size());
				for (Integer id : nodeIds)
					w.writeInt(id);
				break;
			case CMD_CANCEL:
				w.writeString(flowNum);
				w.writeString(content);
				break;
			case CMD_HASTEN:
				writeStep(w);
				w.writeInt(transactorId);
				break;
			case CMD_CHANGE_TRANSACTOR:
				writeStep(w);
				w.writeInt(getIdInt());
				w.writeInt(getIdInt2());
				break;
			// Codes without a case, such as CMD_TYPE_LIST and CMD_PRIORITY_LIST, send only the
			// session block.
			default:
				break;
			}
			// The body must be set before super.toByteArray, which builds the packet from it.
			setBody(w.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			// Any exception while writing, such as a null list for a command that iterates it,
			// yields null.
			return null;
		}
	}

	/** 流水号, 步骤, 节点 */
	private void writeStep(StreamWriter w) {
		// The order is flow number, step, node id; all three setters must have been called for
		// commands that use this.
		w.writeString(flowNum);
		w.writeInt(step);
		w.writeInt(nodeId);
	}

	/** 个数 + 字符串; null 写为 0 个 */
	private static void writeStrings(StreamWriter w, List<String> list) {
		// A null list is sent as count 0, so the server reads an empty list.
		w.writeInt(list == null ? 0 : list.size());
		if (list != null)
			for (String s : list)
				w.writeString(s);
	}

	/** 命令码与应答类型相符时返回跳过结果状态的包体, 否则 null */

	/** 仅含一个 int 的应答; 不相符时为 0 */
	private int intReply(int command) {
		// 0 stands for both no matching reply and a reply that holds 0, so callers cannot tell
		// these apart.
		StreamReader in = reply(command);
		return in == null ? 0 : in.readInt();
	}

	/** 分页列表: int 总数, int 本页条数 */
	private PageData page(StreamReader in) {
		// Reads only the total and leaves the stream at the page count, which each caller reads as
		// its loop bound.
		PageData pd = new PageData();
		pd.setRecordCount(in.readInt());
		return pd;
	}

	public int getSystemConfigration(int flag) {
		StreamReader in = reply(CMD_SYS_CONFIG);
		// -2 marks the absence of a matching reply, as distinct from any returned permission bits.
		return in == null ? -2 : in.readInt();
	}

	public PageData getWorkFlowTypeList() {
		StreamReader in = reply(CMD_TYPE_LIST);
		if (in == null)
			return null;
		PageData pd = page(in);
		// Counts down from the page count read here; a count of 0 or less reads no records.
		for (int i = in.readInt(); i > 0; i--) {
			UserWorkflowType t = new UserWorkflowType();
			t.setTypeId(in.readInt());
			t.setTypeName(in.readString());
			pd.getList().add(t);
		}
		return pd;
	}

	public PageData getWorkflowApplyList() {
		StreamReader in = reply(CMD_APPLY_LIST);
		if (in == null)
			return null;
		PageData pd = page(in);
		for (int i = in.readInt(); i > 0; i--) {
			UserWorkflowItem item = new UserWorkflowItem();
			item.setWorkflowId(in.readInt());
			item.setWorkflowName(in.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	/** 优先级: Map{priorityId, priorityName} */
	public PageData getWorkflowPriorityList() {
		StreamReader in = reply(CMD_PRIORITY_LIST);
		if (in == null)
			return null;
		PageData pd = new PageData();
		// The priority list is not paged: one count serves as both the total and the loop bound.
		int count = in.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("priorityId", in.readInt());
			map.put("priorityName", in.readString());
			pd.getList().add(map);
		}
		return pd;
	}

	public UserWorkflowNode getNodeInfo(int flag) {
		StreamReader in = reply(CMD_NODE_INFO);
		if (in == null)
			return null;
		UserWorkflowNode node = new UserWorkflowNode();
		// No total is given; each element's position i becomes its form item number.
		int count = in.readInt();
		for (int i = 0; i < count; i++)
			node.getElementList().add(readFormItem(in, i));
		return node;
	}

	/**
	 * 表单项: name, nameStr, fatherName, fatherNameStr, displayType, checkType, defaultValue,
	 * inputType, fieldLength, maxLines, maxValue, minValue, flag, allowType, rejectType,
	 * miniOption, 选项个数 + {key, value}
	 */
	private UserFormItem readFormItem(StreamReader in, int number) {
		// Fields are read strictly in wire order; reordering any read would shift every field
		// after it.
		String name = in.readString();
		String nameStr = in.readString();
		String fatherName = in.readString();
		String fatherNameStr = in.readString();
		int displayType = in.readInt();
		int checkType = in.readInt();
		String defaultValue = in.readString();
		int inputType = in.readInt();
		int fieldLength = in.readInt();
		int maxLines = in.readInt();
		String maxValue = in.readString();
		String minValue = in.readString();
		int flag = in.readInt();
		String allowType = in.readString();
		String rejectType = in.readString();
		int miniOption = in.readInt();
		// Each option becomes a map with "key" and "value", read after a count.
		List<HashMap> options = new ArrayList<HashMap>();
		for (int i = in.readInt(); i > 0; i--) {
			HashMap<String, String> option = new HashMap<String, String>();
			option.put("key", in.readString());
			option.put("value", in.readString());
			options.add(option);
		}
		// The constructor argument order differs from the wire order; number is the item's
		// position within this reply.
		UserFormItem item = new UserFormItem(number, displayType, name, nameStr, fatherName,
				fatherNameStr, checkType, defaultValue, options, inputType, fieldLength,
				maxLines, maxValue, minValue, flag, allowType, rejectType);
		item.setMiniOption(miniOption);
		return item;
	}

	/** 检索: flowNumStr, fileNumStr, workflowName, fileName, applyTime */
	public PageData getWorkflowSearchList(int flag) {
		StreamReader in = reply(CMD_SEARCH);
		if (in == null)
			return null;
		PageData pd = page(in);
		for (int i = in.readInt(); i > 0; i--) {
			UserFlowItem item = new UserFlowItem();
			item.setFlowNumStr(in.readString());
			item.setFileNumStr(in.readString());
			item.setWorkflowName(in.readString());
			item.setFileName(in.readString());
			item.setApplyTime(in.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	/**
	 * 待办: flowNumStr, stepNum, nodeId, fileNumStr, workflowName, fileName, transactNodeName,
	 * applyUserName, applyTime, transactType
	 */
	public PageData getWorkflowPendingList(int flag) {
		StreamReader in = reply(CMD_PENDING);
		if (in == null)
			return null;
		PageData pd = page(in);
		// The ints and strings alternate as listed in the Javadoc; each read must keep that order.
		for (int i = in.readInt(); i > 0; i--) {
			UserFlowItem item = new UserFlowItem();
			item.setFlowNumStr(in.readString());
			item.setStepNum(in.readInt());
			item.setNodeId(in.readInt());
			item.setFileNumStr(in.readString());
			item.setWorkflowName(in.readString());
			item.setFileName(in.readString());
			item.setTransactNodeName(in.readString());
			item.setApplyUserName(in.readString());
			item.setApplyTime(in.readString());
			item.setTransactType(in.readInt());
			pd.getList().add(item);
		}
		return pd;
	}

	/** 流程详情: flowId, formId, formVersionNum, flag2, flowContent */
	public UserFlowItem getWorkflowInfo(int flag, int flag2) {
		StreamReader in = reply(CMD_FLOW_INFO);
		if (in == null)
			return null;
		UserFlowItem item = new UserFlowItem();
		item.setFlowId(in.readInt());
		item.setFormId(in.readInt());
		item.setFormVersionNum(in.readInt());
		item.setFlag2(in.readInt());
		item.setFlowContent(in.readString());
		return item;
	}

	/** 节点办理标志: flag, flag2 */
	public UserWorkflowNode getWorkflowNodeInfo(int flag) {
		StreamReader in = reply(CMD_FLOW_NODE_INFO);
		if (in == null)
			return null;
		UserWorkflowNode node = new UserWorkflowNode();
		node.setFlag(in.readInt());
		node.setFlag2(in.readInt());
		return node;
	}

	public PageData getFormItemList(int flag) {
		StreamReader in = reply(CMD_FORM_ITEMS);
		if (in == null)
			return null;
		PageData pd = page(in);
		int count = in.readInt();
		// The index restarts at 0 on every page, so item numbers are relative to the page.
		for (int i = 0; i < count; i++)
			pd.getList().add(readFormItem(in, i));
		return pd;
	}

	public UserFormItem getFormItemDetail(int flag) {
		StreamReader in = reply(CMD_FORM_ITEM_DETAIL);
		// A detail reply carries exactly one form item, numbered 0.
		return in == null ? null : readFormItem(in, 0);
	}

	/**
	 * 已填的值: Map{type, key, value}; 601/602 另有 attachment: [{attachmentName, attachmentPath}]
	 */
	public PageData getWorkflowDetail() {
		StreamReader in = reply(CMD_FLOW_DETAIL);
		if (in == null)
			return null;
		PageData pd = new PageData();
		// Not paged: the count is both the total and the loop bound.
		int count = in.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			int type = in.readInt();
			map.put("type", type);
			map.put("key", in.readString());
			map.put("value", in.readString());
			// Only types 601 and 602 carry an attachment list; e.g. type 601 with 2 attachments
			// reads one count and 4 extra strings before the next record.
			if (type == 601 || type == 602) {
				List<Map<String, Object>> attachment = new ArrayList<Map<String, Object>>();
				for (int j = in.readInt(); j > 0; j--) {
					Map<String, Object> att = new HashMap<String, Object>();
					att.put("attachmentName", in.readString());
					att.put("attachmentPath", in.readString());
					attachment.add(att);
				}
				map.put("attachment", attachment);
			}
			pd.getList().add(map);
		}
		return pd;
	}

	/** 印章类型: HashMap{typeId, typeName} */
	public PageData getSignetType() {
		return readIdNames(CMD_SIGNET_TYPES, "typeId", "typeName");
	}

	/** 印章: HashMap{signetId, signetName} */
	public PageData getSignetList() {
		return readIdNames(CMD_SIGNETS, "signetId", "signetName");
	}

	public PageData getPersonalSignetList() {
		return readIdNames(CMD_MY_SIGNETS, "signetId", "signetName");
	}

	/** 分页的 {long id, String name}, id 以字符串存放 */
	private PageData readIdNames(int command, String idKey, String nameKey) {
		StreamReader in = reply(command);
		if (in == null)
			return null;
		PageData pd = page(in);
		for (int i = in.readInt(); i > 0; i--) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The id is read as a long and stored as a decimal string because the map holds
			// strings.
			map.put(idKey, in.readLong() + "");
			map.put(nameKey, in.readString());
			pd.getList().add(map);
		}
		return pd;
	}

	/**
	 * 印章详情: flag 位1 为 password(MD5); 位2 为图片(文件名 + 内容),
	 * 存为 oadata/signet_<id>.<扩展名>, 其路径放在 filePath
	 */
	public HashMap<String, String> getSignetDetail(int flag, long signetId) {
		StreamReader in = reply(CMD_SIGNET_DETAIL);
		if (in == null)
			return null;
		HashMap<String, String> map = new HashMap<String, String>();
		// The flag must equal the one sent in the request, since its bits decide which fields the
		// reply holds; the password comes before the image.
		if ((flag & 1) != 0)
			map.put("password", in.readString());
		if ((flag & 2) != 0) {
			String fileName = in.readString();
			byte[] data = in.readBytes();
			// Saved under oadata in external storage; mkdirs creates the folder when it is absent.
			File dir = new File(Environment.getExternalStorageDirectory(), "oadata");
			dir.mkdirs();
			// The file name keeps the server name's extension: "seal.png" with id 7 gives
			// signet_7.png; with no dot, lastIndexOf is -1, clamped to 0, so "seal" gives
			// signet_7seal.
			File file = new File(dir, "signet_" + signetId + fileName.substring(Math.max(0, fileName.lastIndexOf("."))));
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				map.put("filePath", file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** 新建流程: workflowNum, nodeId, step */
	public UserWorkflowItem createWorkflow() {
		StreamReader in = reply(CMD_CREATE);
		if (in == null)
			return null;
		UserWorkflowItem item = new UserWorkflowItem();
		item.setWorkflowNum(in.readString());
		item.setNodeId(in.readInt());
		item.setStep(in.readInt());
		return item;
	}

	public int saveWorkflowDataNormal() {
		return intReply(CMD_SAVE);
	}

	/**
	 * 下一步节点: nodeId, nodeName, flag, isChangeTransactor, 办理人个数 +
	 * {transactorId, departmentId, jobId, displayName}; 空表为办理完成
	 */
	public List<Node> getSummitResult() {
		StreamReader in = reply(CMD_SUBMIT);
		if (in == null)
			return null;
		List<Node> list = new ArrayList<Node>();
		// Each node carries its own transactor count, read before that node's transactor records.
		for (int i = in.readInt(); i > 0; i--) {
			Node node = new Node();
			node.setNodeId(in.readInt());
			node.setNodeName(in.readString());
			node.setFlag(in.readInt());
			node.setIsChangeTransactor(in.readInt());
			int count = in.readInt();
			node.setTransactorCount(count);
			for (int j = 0; j < count; j++) {
				Map<String, Object> t = new HashMap<String, Object>();
				t.put("transactorId", in.readInt());
				t.put("departmentId", in.readInt());
				t.put("jobId", in.readInt());
				t.put("displayName", in.readString());
				node.getTransactorList().add(t);
			}
			list.add(node);
		}
		return list;
	}

	public int getSummitResultNextStep() {
		return intReply(CMD_SUBMIT_NEXT);
	}

	/**
	 * 办理进度: step, nodeId, transactNode, applayTime, receiverTime, transactTime,
	 * transactorId, transactorName, flag, isAllowUrge, isAllowChangeTransactor
	 */
	public PageData getWorkflowProgressList(int flag) {
		StreamReader in = reply(CMD_PROGRESS);
		if (in == null)
			return null;
		PageData pd = new PageData();
		// The progress list is not paged; recordCount stays unset and only the list is filled.
		for (int i = in.readInt(); i > 0; i--) {
			UserWorkflowProcessInformation p = new UserWorkflowProcessInformation();
			p.setStep(in.readInt());
			p.setNodeId(in.readInt());
			p.setTransactNode(in.readString());
			p.setApplayTime(in.readString());
			p.setReceiverTime(in.readString());
			p.setTransactTime(in.readString());
			p.setTransactorId(in.readInt());
			p.setTransactorName(in.readString());
			p.setFlag(in.readInt());
			// Two booleans close each record: allow urge, then allow change of transactor.
			p.setAllowUrge(in.readBoolean());
			p.setAllowChangeTransactor(in.readBoolean());
			pd.getList().add(p);
		}
		return pd;
	}

	/** 退回记录(最近的在前): returnTime, returnReason */
	public PageData getWorkflowReturnRecordList(int flag) {
		StreamReader in = reply(CMD_RETURN_RECORDS);
		if (in == null)
			return null;
		PageData pd = new PageData();
		// Records are added in reply order, which the Javadoc gives as most recent first.
		for (int i = in.readInt(); i > 0; i--) {
			UserWorkflowProcessInformation p = new UserWorkflowProcessInformation();
			p.setReturnTime(in.readString());
			p.setReturnReason(in.readString());
			pd.getList().add(p);
		}
		return pd;
	}

	/** 关联工作: flowNumStr, workflowName */
	public PageData getWorkflowRelevanceWorkList(int flag) {
		StreamReader in = reply(CMD_RELEVANCE);
		if (in == null)
			return null;
		PageData pd = new PageData();
		for (int i = in.readInt(); i > 0; i--) {
			UserFlowItem item = new UserFlowItem();
			item.setFlowNumStr(in.readString());
			item.setWorkflowName(in.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public int userWorkflowRename() {
		return intReply(CMD_RENAME);
	}

	/**
	 * 退回信息, 三个表: 已确认退回人{affirmReturnUserName}, 未确认退回人{notAffirmReturnUserName},
	 * 可退回的节点{nodeId, nodeName, returnReason}
	 */
	public List<List<Map<String, Object>>> userWorkflowGetReturnInformation() {
		StreamReader in = reply(CMD_RETURN_INFO);
		if (in == null)
			return null;
		List<List<Map<String, Object>>> lists = new ArrayList<List<Map<String, Object>>>();
		// Both name lists share a layout and fill result indexes 0 and 1 in this order; the
		// returnable nodes go to index 2.
		for (String key : new String[] { "affirmReturnUserName", "notAffirmReturnUserName" }) {
			List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();
			for (int i = in.readInt(); i > 0; i--) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(key, in.readString());
				names.add(map);
			}
			lists.add(names);
		}
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		// Each returnable node is read as id, name and reason, in that order.
		for (int i = in.readInt(); i > 0; i--) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nodeId", in.readInt());
			map.put("nodeName", in.readString());
			map.put("returnReason", in.readString());
			nodes.add(map);
		}
		lists.add(nodes);
		return lists;
	}

	public int workflowReturn() {
		return intReply(CMD_RETURN);
	}

	/** 可撤回的环节: step, nodeId, nodeName */
	public PageData getRecallDetail(int flag) {
		StreamReader in = reply(CMD_RECALL_DETAIL);
		if (in == null)
			return null;
		PageData pd = new PageData();
		// Each recallable step is read as step, node id and node name.
		for (int i = in.readInt(); i > 0; i--) {
			UserWorkflowNode node = new UserWorkflowNode();
			node.setStep(in.readInt());
			node.setNodeId(in.readInt());
			node.setNodeName(in.readString());
			pd.getList().add(node);
		}
		return pd;
	}

	public int workflowCancelReturn() {
		// Result of the recall request built from flowNum and nodeIds.
		return intReply(CMD_RECALL);
	}

	public int workflowCancel() {
		return intReply(CMD_CANCEL);
	}

	public int workflowDelete() {
		return intReply(CMD_DELETE);
	}

	public int getHastenTransactResult() {
		return intReply(CMD_HASTEN);
	}

	public int workflowChangeTransactor() {
		return intReply(CMD_CHANGE_TRANSACTOR);
	}

	public int acceptWork() {
		return intReply(CMD_ACCEPT);
	}
}
