/*
 * Wraps each workflow operation of the server protocol in one blocking call. A method fills a
 * fresh UserWorkflowCommand with a numeric command code and its arguments, sends it through the
 * instance's Transport and passes the reply to checkValid. It then wraps the reply in a second
 * UserWorkflowCommand, whose matching getter parses it into a PageData, node, form, map, list or
 * int. The methods share only the Transport and the Activity stored by the constructor, and the
 * shown code enforces no order between calls. Each method catches every Exception and returns a
 * fallback: null for objects, 0 for ints, and -2 for the system configuration.
 */
package com.selritia.oa.client.service.userworkflow;

import android.app.Activity;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.userworkflow.UserWorkflowCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.datamodel.userworkflow.UploadFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseService, which supplies checkValid and the static activity field that the
 * constructor assigns.
 */
public class UserWorkFlowService extends BaseService {
	@SuppressWarnings("unused")
	private final String tag = "userWorkFlow";
	/**
	 * Created once for each service instance when the object is built, and every request method of
	 * that instance submits through this same Transport object.
	 */
	Transport transport = new Transport();

	public UserWorkFlowService(Activity activity) {
		// activity is reached through the class name, so it is a static field. Constructing any
		// service stores this Activity for every instance sharing that field, and the last
		// constructor call wins.
		UserWorkFlowService.activity = activity;
	}

	/** 获取系统配置，失败时返回 -2 */
	public int getSystemConfigration(int flag) {
		// Fallback returned when building, sending, checking or parsing throws. Unlike the other
		// methods, this one does not print the stack trace.
		int objectId = -2;
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22299);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The same flag goes into the request and into the parser, so the reply is read with
			// the options that were asked for.
			return comm.getSystemConfigration(flag);
		} catch (Exception e) {
			return objectId;
		}
	}

	/** 获取流程类型列表 */
	public PageData getWorkFlowTypeList() {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22201);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The parser runs on a new command wrapped around the reply, not on the request object
			// built above.
			return comm.getWorkFlowTypeList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 获取某类型文件的申请列表 */
	public PageData getWorkflowApplyList(int type, int pagesize, int pageindex) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22202);
			command.setWorkflowType(type);
			command.setPageSize(pagesize);
			// pageindex is passed to setPageNum unchanged, with no range check here, so callers
			// must give it in whatever numbering the server expects.
			command.setPageNum(pageindex);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getWorkflowApplyList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 获取流程优先级列表 */
	public PageData getWorkflowPriorityList() {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22203);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getWorkflowPriorityList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取节点信息
	/**
	 * @param userWorkflowId
	 *            流程Id
	 * @param userWorkflowNodeId
	 *            下一步流程节点ID
	 * @param flag
	 *            标志
	 */
	public UserWorkflowNode getNodeInfo(int userWorkflowId,
			int userWorkflowNodeId, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22204);
			// The generic integer slots carry the ids: idInt holds the workflow id and idInt2 the
			// next node id.
			command.setIdInt(userWorkflowId);
			command.setIdInt2(userWorkflowNodeId);// 下一步流程节点ID
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getNodeInfo(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 获取流程搜索列表 搜索流程列表
	/**
	 * @param pagesize
	 * @param pageindex
	 * @param flag
	 *            标志
	 * @param key
	 *            关键字
	 * @param type
	 *            搜索范围
	 * */
	public PageData getWorkflowSearchList(int pagesize, int pageindex,
			int type, String key, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22211);
			command.setPageSize(pagesize);
			command.setPageNum(pageindex);
			command.setType(type);
			// The search keyword travels in the flagStr slot, and a null key is handed on as it
			// is.
			command.setFlagStr(key);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// flag is given to both the request and the parser, so the fields the parser reads
			// match those requested.
			return comm.getWorkflowSearchList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取待办流程列表
	/**
	 * @param pagesize
	 * @param pageindex
	 * @param flag
	 *            标志
	 * @param type
	 *            搜索范围
	 * */
	public PageData getWorkflowPendingList(int pagesize, int pageindex,
			int type, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22212);
			command.setPageSize(pagesize);
			command.setPageNum(pageindex);
			command.setType(type);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getWorkflowPendingList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 获取流程详情
	/**
	 * @param flowNum
	 *            流水号
	 * @param flag
	 *            标志
	 * @param flag2
	 *            是否更新时间
	 * */
	public UserFlowItem getWorkflowInfo(String flowNum, int flag, int flag2) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22213);
			// Unlike most calls here, the flow number goes into flagStr rather than through
			// setFlowNum, and flag2 goes into the flag3 slot.
			command.setFlagStr(flowNum);
			command.setFlag(flag);
			command.setFlag3(flag2);
			// Only bit 0x10 of flag is tested. For flag 0x13, 0x13 & 0x10 is 0x10, so tmp is set
			// to 1; for flag 0x0F the result is 0 and tmp is left unset.
			if ((flag & 0x10) != 0)
				command.setTmp(1);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// Both flags reach the parser, so the reply is read with the same settings sent in the
			// request.
			return comm.getWorkflowInfo(flag, flag2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取流程详情节点信息
	/**
	 * @param flowNum
	 *            流水号
	 * @param nodeId
	 *            节点ID
	 * @param step
	 *            步骤
	 * @param flag
	 *            标志
	 * @param flag2
	 *            是否更新时间
	 * 
	 * */
	public UserWorkflowNode getWorkflowNodeInfo(String flowNum, int step,
			int nodeId, int flag, int flag2) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22214);
			command.setFlowNum(flowNum);
			// The parameter order is step then nodeId, which matches these setters; the javadoc
			// lists the two the other way round.
			command.setStep(step);
			command.setNodeId(nodeId);
			command.setFlag(flag);
			command.setFlag3(flag2);
			// Only bit 0x800 is tested. Flag 0x801 gives 0x800 and sets tmp2 to 1, while flag
			// 0x7FF gives 0 and leaves tmp2 unset.
			if ((flag & 0x800) != 0)
				command.setTmp2(1);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// Only flag reaches the parser here, while flag2 is sent in the request alone.
			return comm.getWorkflowNodeInfo(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 获取表单列表
	/**
	 * @param flowNum
	 *            流水号
	 * @param pageSize
	 *            每页记录数
	 * @param pageNum
	 *            第几页
	 * */
	public PageData getFormItemList(String flowNum, int pageSize, int pageNum,
			int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22221);
			command.setFlowNum(flowNum);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The parser reads the reply with the same flag that was sent, so the item fields it
			// expects match the request.
			return comm.getFormItemList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取表单详情
	/**
	 * @param formId
	 *            表单ID
	 * @param formVersionNum
	 *            表单版本号
	 * @param itemName
	 *            表单项名称
	 * @param flag
	 *            标志
	 * */
	public UserFormItem getFormItemDetail(int formId, int formVersionNum,
			String itemName, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22222);
			// formId, formVersionNum and itemName ride in the generic idInt, idInt2 and idString
			// slots, in that order.
			command.setIdInt(formId);
			command.setIdInt2(formVersionNum);
			command.setIdString(itemName);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getFormItemDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取流程文件
	/**
	 * @param flowNum
	 *            流程文件流水号
	 * 
	 * */
	public PageData getWorkflowDetail(String flowNum) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22223);
			command.setFlowNum(flowNum);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getWorkflowDetail();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取类型列表(印章类型列表)
	/**
	 * @param pageSize
	 *            每页记录数
	 * @param pageNum
	 *            第几页
	 * */
	public PageData getSignetType(int pageSize, int pageNum) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22241);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getSignetType();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取印章列表
	/**
	 * @param signetType
	 *            印章类型
	 * @param pageSize
	 *            每页记录数
	 * @param pageNum
	 *            第几页
	 * */
	public PageData getSignetList(long signetType, int pageSize, int pageNum) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22242);
			// The long signet type id goes into the same long id slot that getSignetDetail uses
			// for a signet id.
			command.setId(signetType);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getSignetList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取个人印章列表
	/**
	 * @param pageSize
	 *            每页记录数
	 * @param pageNum
	 *            第几页
	 * */
	public PageData getPersonalSignetList(int pageSize, int pageNum) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22243);

			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getPersonalSignetList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取印章详情
	/**
	 * @param signetId
	 *            印章ID
	 * @param flag
	 *            标记位
	 * */
	public HashMap<String, String> getSignetDetail(long signetId, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22244);
			command.setId(signetId);
			// The flag goes into the idInt slot rather than through setFlag, while the parser
			// receives both flag and signetId directly.
			command.setIdInt(flag);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getSignetDetail(flag, signetId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 创建流程
	/**
	 * @param workFlowTypeId
	 *            流程类型ID
	 * @param departmentId
	 *            申请部门
	 * @param jobId
	 *            申请岗位
	 * @param priority
	 *            流程优先级
	 * */
	public UserWorkflowItem createWorkflow(int workFlowTypeId,
			int departmentId, int jobId, int priority) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22251);
			// The workflow type id is sent through setWorkflowId.
			command.setWorkflowId(workFlowTypeId);
			command.setDepartmentId(departmentId);
			command.setJobId(jobId);
			command.setPriority(priority);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// Returns the parsed item for the newly created workflow, or null when any step threw.
			return comm.createWorkflow();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存流程文件
	 * 
	 * */
	public int saveWorkflowData(String flowNumber, int step, int nodeId,
			List<Map<String, Object>> uloadinfoList) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22252);
			command.setFlowNum(flowNumber);
			command.setStep(step);
			command.setNodeId(nodeId);
			// A null list throws here, before anything is sent, and the method then returns 0.
			int size = uloadinfoList.size();
			command.setSize(size);

			// key and value are parallel arrays: entry i of each comes from map i of the list, so
			// the list order is the order sent.
			String[] key = new String[size];
			String[] value = new String[size];

			for (int i = 0; i < size; i++) {
				// Concatenating with "" turns a missing entry into the text "null". For a map
				// holding only key "title", the pair sent is "title" and "null".
				String keyNmae = uloadinfoList.get(i).get("key") + "";// 获取表单的key值
				String valuetr = uloadinfoList.get(i).get("value") + "";// 获取表单的value值
				key[i] = keyNmae;
				value[i] = valuetr;

			}
			command.setKeys(key);
			command.setValues(value);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// 0 is also the value returned after any exception, through the return below the
			// catch.
			return comm.saveWorkflowDataNormal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 提交流程文件
	 * 
	 * */

	public List<Node> summit(String flowNumber, int step, int nodeId,
			List<Map<String, Object>> uloadinfoList) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22253);

			command.setFlowNum(flowNumber);
			command.setStep(step);
			command.setNodeId(nodeId);
			// A null list throws here, and the method returns null without sending anything.
			int size = uloadinfoList.size();
			command.setSize(size);
			// Each input map becomes one UploadFormItem carrying its type, key and value. Items of
			// the attachment types listed below also carry file name lists.
			List<UploadFormItem> obj = new ArrayList<UploadFormItem>();

			for (int i = 0; i < size; i++) {
				UploadFormItem item = new UploadFormItem();
				Map<String, Object> map = uloadinfoList.get(i);
				// displayType must be present and numeric. A missing one becomes "null", parseInt
				// throws, and the whole submit returns null before transport.submit is reached.
				int type = Integer.parseInt(map.get("displayType") + "");// 获取表单类型
				String key = map.get("key") + "";// 获取表单的key值
				String valueStr = map.get("value") + "";// 获取表单的value值
				Utils.showLog("userWorkFlow", "类型:" + type + "----key----" + key
						+ "----valueStr---" + valueStr);
				item.setType(type);
				item.setKey(key);
				item.setValue(valueStr);

				// 附件类表单项需要附带文件名称列表
				if (type == 301 || type == 302 || type == 303
						|| type == 401 || type == 412 || type == 413
						|| type == 414 || type == 402 || type == 403
						|| type == 404 || type == 405 || type == 406
						|| type == 431 || type == 432 || type == 433
						|| type == 434 || type == 435 || type == 436
						|| type == 442 || type == 443 || type == 444
						|| type == 601 || type == 602 || type == 445) {

					// nameList collects names from obj_one and saveNameList the server-side names
					// from obj_two. Both start empty, so an attachment item with no files is sent
					// with count 0 and empty lists.
					List<String> nameList = new ArrayList<String>();
					List<String> saveNameList = new ArrayList<String>();

					String nameTmp = uloadinfoList.get(i).get("obj_one") + "";// 获取表单附件上传文件的"名称"
					String saveNameTmp = uloadinfoList.get(i).get("obj_two")
							+ "";// 获取表单附件上传文件的服务端保存的"名称"
					Utils.showLog("hh", "type:" + type + "-----nameTmp:"
							+ nameTmp + "-------saveNameTmp:" + saveNameTmp);

					// The text "null", which a missing obj_one produces above, and the empty
					// string both skip the split and leave nameList empty.
					if (!nameTmp.equals("null") && nameTmp != null
							&& nameTmp.length() > 0) {
						// Splitting on commas gives one entry per file, so "a.doc,b.pdf" yields
						// two names. String.split drops trailing empty pieces, so "a.doc," yields
						// one name.
						String[] nameStr = nameTmp.split(",");

						for (int j = 0; j < nameStr.length; j++) {
							nameList.add(nameStr[j]);

						}

					}

					// The saved names from obj_two follow the same rule: "null" and empty text
					// leave saveNameList empty.
					if (!saveNameTmp.equals("null") && saveNameTmp != null
							&& saveNameTmp.length() > 0) {
						String[] saveNameStr = saveNameTmp.split(",");

						for (int k = 0; k < saveNameStr.length; k++) {

							saveNameList.add(saveNameStr[k]);

						}
					}
					// The count comes from nameList only, and nothing here compares it with the
					// length of saveNameList.
					item.setCount(nameList.size());
					item.setName(nameList);
					item.setSaveName(saveNameList);

				}

				// Items of non-attachment types are added without a count or name lists.
				obj.add(item);

			}

			command.setUploadFormItems(obj);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);

			// Parsed into a list of Node. Null means the build, send, check or parse threw.
			return comm.getSummitResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// 提交下一节点文件
	public int summitNextStep(String flowNum, int step, int flowNode,
			List<Map> nextNode) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22254);
			command.setFlowNum(flowNum);
			command.setStep(step);
			command.setNodeId(flowNode);
			// 传值
			int size = nextNode.size();
			// Each raw map in nextNode becomes one Node. A null nextNode throws at the size call
			// above, and the method returns 0.
			List<Node> obj = new ArrayList<Node>();
			for (int i = 0; i < size; i++) {
				Node item = new Node();
				// isChangeTransactor, nodeId and flag must all be present as numbers. Any missing
				// or non-numeric one throws NumberFormatException, so nothing is sent and 0 is
				// returned.
				int isChangeTransactor = Integer.parseInt(nextNode.get(i).get(
						"isChangeTransactor") + ""); // 是否更换办理人
				int nodeId1 = Integer.parseInt(nextNode.get(i).get("nodeId")
						+ ""); // 流程节点ID
				int flag = Integer.parseInt(nextNode.get(i).get("flag") + ""); // 流程节点流转方式
				// transactorId is sent as text, so a missing one becomes "null" rather than
				// causing a failure.
				String transactorId = nextNode.get(i).get("transactorId") + ""; // 办理人
				Utils.showLog("wf", "提交22254：办理人：" + transactorId);
				item.setFlag(flag);
				item.setNodeId(nodeId1);
				item.setIsChangeTransactor(isChangeTransactor);
				item.setTransactor(transactorId);

				obj.add(item);
			}
			// An empty nextNode sends an empty node list rather than failing.
			command.setNodes(obj);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// 0 is also the value returned after any exception.
			int result = comm.getSummitResultNextStep();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	// 获取流程阅读进度
	/**
	 * @param flowNum
	 *            流水号
	 * @param flag
	 *            标志
	 * 
	 * */
	public PageData getWorkflowProgressList(String flowNum, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22261);
			command.setFlowNum(flowNum);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The same flag is sent and used for parsing, so the progress fields read match those
			// requested.
			return comm.getWorkflowProgressList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取退回记录列表
	/**
	 * @param flowNum
	 *            流程流水号
	 * 
	 * */
	public PageData getWorkflowReturnRecordList(String flowNum, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22262);
			command.setFlowNum(flowNum);
			command.setFlag(flag);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// Like the other flag-taking queries, the flag is both sent and given to the parser.
			return comm.getWorkflowReturnRecordList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取关联工作列表
	/**
	 * @param flowNum
	 *            流程流水号
	 * @param flag
	 *            标志
	 * */
	public PageData getWorkflowRelevanceWorkList(String flowNum, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22263);
			command.setFlowNum(flowNum);
			command.setFlag(flag);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.getWorkflowRelevanceWorkList(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 重命名流程
	/**
	 * @param workflowflowNum
	 *            文件流水号
	 * @param newName
	 *            新名称
	 * @return 重命名结果
	 * */
	public int userWorkflowRename(String workflowflowNum, String newName) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22271);
			command.setFlowNum(workflowflowNum);
			// The new name is carried by setTitle.
			command.setTitle(newName);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.userWorkflowRename();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 流程退回之前获取退回信息
	/**
	 * @param workflowFlowNum
	 *            流程文件流水号
	 * @param step
	 *            步骤号
	 * @param nodeId
	 *            节点ID
	 * @return 退回信息
	 * */
	public List<List<Map<String, Object>>> userWorkflowGetReturnInformation(
			String workflowFlowNum, int step, int nodeId) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22272);
			command.setFlowNum(workflowFlowNum);
			command.setStep(step);
			command.setNodeId(nodeId);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The parser returns nested lists of maps, or null when any step threw.
			return comm.userWorkflowGetReturnInformation();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 退回流程
	/**
	 * @param flowNum
	 *            流程文件流水号
	 * @param step
	 *            步骤号
	 * @param nodeId
	 *            节点ID
	 * @param nodes
	 *            退回的节点
	 * */
	public int workflowReturn(String flowNum, int step, int nodeId,
			List<Node> nodes) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22273);
			command.setFlowNum(flowNum);
			command.setStep(step);
			command.setNodeId(nodeId);
			// The Node list is handed over as the caller built it, with no conversion from maps as
			// done in summitNextStep.
			command.setNodes(nodes);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.workflowReturn();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 获取撤回详情。GetRecallDetail
	/**
	 * @param flowNum
	 *            流程文件流水号
	 * @param flag
	 *            标志位、撤回或取消显示不同信息
	 * */
	public PageData getRecallDetail(String flowNum, int flag) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22274);
			command.setFlowNum(flowNum);
			command.setFlag(flag);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// The flag is sent and also drives parsing, so recall and cancel replies are read with
			// matching options.
			return comm.getRecallDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 撤回流程。Recall

	public int workflowCancelReturn(String flowNum, List<Integer> nodeIds) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22275);
			command.setFlowNum(flowNum);
			// The list of node ids is passed through without copying or checks.
			command.setNodeIds(nodeIds);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.workflowCancelReturn();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 流程作废

	public int workflowCancel(String flowNum, String content) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22276);
			command.setFlowNum(flowNum);
			// The content text is attached through setContent alongside the flow number.
			command.setContent(content);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.workflowCancel();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 流程删除

	public int workflowDelete(String flowNum) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22277);
			command.setFlowNum(flowNum);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.workflowDelete();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 催办
	/**
	 * @param flowNum
	 *            流程文件流水号
	 * @param step
	 *            步骤号
	 * @param nodeId
	 *            节点ID
	 * @param transactorId
	 *            办理人ID
	 * */
	public int workflowHastenTransact(String flowNum, int step, int nodeId,
			int transactorId) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22278);
			command.setFlowNum(flowNum);
			command.setStep(step);
			command.setNodeId(nodeId);
			command.setTransactorId(transactorId);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// On an exception the catch only prints it, and control falls through to the return 0
			// below.
			return comm.getHastenTransactResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 流程更换办理人
	 */
	public int workflowChangeTransactor(String flowNum, int step, int nodeId,
			int oldTransactorId, int newTransactorId) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22279);
			command.setFlowNum(flowNum);
			command.setStep(step);
			command.setNodeId(nodeId);
			// The old transactor goes in idInt and the new one in idInt2, the same generic slots
			// getNodeInfo uses for its ids.
			command.setIdInt(oldTransactorId);
			command.setIdInt2(newTransactorId);
			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			return comm.workflowChangeTransactor();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 流程接收 */
	public int acceptWork(String flowNum, int step, int nodeId) {
		try {
			UserWorkflowCommand command = new UserWorkflowCommand();
			command.setCommand(22280);
			command.setFlowNum(flowNum);
			command.setStep(step);
			command.setNodeId(nodeId);

			BaseCommand receive = transport.submit(command);
			checkValid(receive);
			UserWorkflowCommand comm = new UserWorkflowCommand(receive);
			// Returns the parsed acceptance result, or 0 when any step threw.
			return comm.acceptWork();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}
}
