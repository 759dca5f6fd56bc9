/*
 * Defines the incoming-document command codes and static readers for their reply bodies. Requests
 * go through ParamCommand, using the parameters given to the constructor. Each reader has the
 * shape of ParamCommand.Parser and reads from a stream already past the result state. readItem can
 * also act as the per-row reader for readPage.
 */
package com.selritia.oa.client.command.dispatch;

import com.selritia.oa.client.command.ParamCommand;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.datamodel.dispatch.Transactor;
import com.selritia.oa.client.util.io.StreamReader;

import java.util.HashMap;

/**
 * 收文命令
 */
public class DispatchCommand extends ParamCommand {

	public static final int CMD_PENDING_LIST = 21501;// 待办列表
	public static final int CMD_SEARCH_LIST = 21502;// 已办列表
	public static final int CMD_MONITOR_LIST = 21503;// 监控列表
	public static final int CMD_CONTENT = 21504;// 收文内容
	public static final int CMD_OPINION = 21505;// 送签人意见
	public static final int CMD_ALLOW_TRANSPOND = 21506;// 是否允许转发
	public static final int CMD_ACCEPT_WORK = 21507;// 接收
	public static final int CMD_NODE_INFO = 21508;// 下一步办理人
	public static final int CMD_SEND = 21509;// 办理发送
	public static final int CMD_COUNTER_SIGN = 21510;// 会签
	public static final int CMD_SIGN = 21511;// 签收
	public static final int CMD_RECALL = 21512;// 撤销
	public static final int CMD_TRANSPOND = 21513;// 转发

	public DispatchCommand(int command, Object... params) {
		super(command, params);
	}

	/** 列表项 */
	public static Dispatch readItem(StreamReader in) {
		Dispatch d = new Dispatch();
		d.setDispatchId(in.readLong());
		d.setDispatchName(in.readString());
		d.setPriority(in.readInt());
		d.setPriorityStr(in.readString());
		d.setApplyTime(in.readString());
		d.setApplicantName(in.readString());
		d.setSender(in.readString());
		d.setTransactor(in.readString());
		d.setEndTime(in.readString());
		d.setState(in.readString());
		d.setTransactType(in.readInt());
		d.setNode(in.readLong());
		d.setMode(in.readInt());
		d.setIsRecall(in.readBoolean());
		return d;
	}

	/**
	 * Four strings and nothing else; the last one is the HTML body.
	 */
	public static Dispatch readContent(StreamReader in) {
		Dispatch d = new Dispatch();
		d.setSendDepartment(in.readString());// 来文单位
		d.setFileNum(in.readString());// 文号
		d.setReceiveDep(in.readString());// 收文部门
		d.setContent(in.readString());// 正文(HTML)
		return d;
	}

	/**
	 * Reads the applicant id and name, then a count n followed by n (id, name) pairs. Each pair is
	 * stored as a map under transactorId and transactorName.
	 */
	public static Transactor readTransactor(StreamReader in) {
		Transactor t = new Transactor();
		t.setApplyUserId(in.readInt());
		t.setApplyUserName(in.readString());
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("transactorId", in.readInt());
			map.put("transactorName", in.readString());
			t.getLastTransactors().add(map);
		}
		return t;
	}
}
