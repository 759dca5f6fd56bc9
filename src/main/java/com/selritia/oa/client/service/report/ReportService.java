/*
 * Wraps the work-report requests: the unread count, sending a report, listing reports and fetching
 * one report. Each method builds a ReportCommand, and submit sends it, calls checkValid on the
 * reply and rewraps it for reading. getReportList and getReport turn any exception into null.
 * getUnreadNum and sendReport have no catch block, so their exceptions reach the caller.
 * sendReport takes its attachments from the shared Variable file selection.
 */
package com.selritia.oa.client.service.report;

import android.app.Activity;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.report.ReportCommand;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.report.Report;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;

import java.io.File;
import java.util.Arrays;

/**
 * 工作报告服务
 */
public class ReportService extends BaseService {

	Transport transport = new Transport();

	public ReportService(Activity activity) {
		this.activity = activity;
	}

	private ReportCommand submit(ReportCommand command) {
		BaseCommand recvBaseCmd = transport.submit(command);
		checkValid(recvBaseCmd);
		return new ReportCommand(recvBaseCmd);
	}

	/**
	 * 未读报告数
	 * @param userId -1 为当前用户
	 * @param kind 1 已接收
	 */
	public int getUnreadNum(int userId, int kind) {
		ReportCommand command = new ReportCommand();
		command.setCommand(ReportCommand.CMD_REPORT_UNREAD);
		command.setIdInt(userId);
		command.setKind(kind);
		// Negative counts are clamped, so a reply of -1 yields 0.
		return Math.max(0, submit(command).getResultInt());
	}

	/**
	 * 发送报告, 附件取文件选择的结果(Variable.fileArray)
	 * @return -1 失败, 0 成功, 1 超出规定的时间范围, 2 未到发送时间, 3 接收者是自己
	 */
	public int sendReport(int reportType, String sendTime, String secondTitle, String receiverIds, String content) {
		ReportCommand command = new ReportCommand();
		command.setCommand(ReportCommand.CMD_REPORT_SEND);
		// Only the first fileNum selected files are sent. With five entries in fileArray and
		// fileNum 2, two files go out. A null array sends none, and Arrays.copyOf pads with nulls
		// if fileNum exceeds the array length.
		File[] files = Variable.fileArray == null ? new File[0] : Arrays.copyOf(Variable.fileArray, Variable.fileNum);
		command.setReport(reportType, sendTime, secondTitle, receiverIds, content, files);
		// The raw result code is returned without mapping. Its meanings are listed in the doc
		// comment.
		return submit(command).getResultInt();
	}

	/**
	 * 报告列表
	 * @param kind 0 已发送, 1 已接收
	 */
	public PageData getReportList(int pageSize, int pageNum, int kind) {
		try {
			ReportCommand command = new ReportCommand();
			command.setCommand(ReportCommand.CMD_REPORT_LIST);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			command.setKind(kind);
			return submit(command).getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Report getReport(long id) {
		try {
			ReportCommand command = new ReportCommand();
			command.setCommand(ReportCommand.CMD_REPORT_GET);
			command.setId(id);
			return submit(command).getItem();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
