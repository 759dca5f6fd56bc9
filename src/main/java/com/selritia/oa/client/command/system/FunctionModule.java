/*
 * Turns a comma-separated list of module ids into a menu XML file in the app's data directory.
 * setFunctionModule parses each id, and dealWithString maps it to one Menu element with a name,
 * icon and activity class and appends it to moduleStrs. writeFile then writes the whole list
 * between an XML header and the Menus root. An empty id string deletes the file instead, and menu
 * order follows the order of ids in the input.
 */
package com.selritia.oa.client.command.system;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块操作类
 * 
 */
public class FunctionModule {
	/**
	 * Pending Menu elements in the order they will be written; dealWithString and
	 * setFunctionModule add to it, and writeFile reads it.
	 */
	List<String> moduleStrs = new ArrayList<String>();
	String tmp = "";
	private String fileName = "menu.xml";
	private String path = "";
	private Context context;
	private String baseOAPackage = "com.selritia.oa.client.activity.";
	/**
	 * When true, setFunctionModule appends one fixed extra Menu element after the numbered
	 * modules, so it must be set before that call.
	 */
	private boolean isHasYXT;

	public FunctionModule(Context context) {
		this.context = context;
	}

	public boolean isHasYXT() {
		return isHasYXT;
	}

	public void setHasYXT(boolean isHasYXT) {
		this.isHasYXT = isHasYXT;
	}

	public void setFunctionModule(String moduleId) {
		// The path is recomputed on every call, and writeFile relies on it being set first.
		path = context.getApplicationInfo().dataDir + "/" + fileName;
		if ("".equals(moduleId) == false) {
			String[] module = moduleId.split(",");
			for (int i = 0; i < module.length; i++) {
				// Each part goes through Integer.parseInt, so a part with spaces or letters throws
				// NumberFormatException; for example "1,3" yields the notice and message menus, in
				// that order.
				dealWithString(Integer.parseInt(module[i]));
			}
			
			// 判断是否拥有翼校通功能模块
			String yxt = "<Menu name=\"翼校通\" icon=\"icon_yxt\" activity=\"com.selritia.jxhd.client.yuanxt.activity.system.MainActivity\"></Menu>";
			if(isHasYXT()){
				moduleStrs.add(yxt);
			}
			
			writeFile();
		} else {
			// With no ids the menu file is removed rather than written empty.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 写XML文件
	 */
	private void writeFile() {
		FileWriter write = null;
		try {
			String top = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			String second = "<Menus>";
			String last = "</Menus>";
			File f = new File(path);
			// FileWriter truncates any existing file, so each write replaces the previous menu.
			write = new FileWriter(f);
			write.write(top);
			write.write("\r\n");
			write.write(second);
			write.write("\r\n");
			// Each element goes on its own line with CRLF endings; the closing tag has no line
			// break after it.
			for (int i = 0; i < moduleStrs.size(); i++) {
				write.write(moduleStrs.get(i));
				write.write("\r\n");
			}
			write.write(last);
			write.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (write != null) {
				try {
					write.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成每一条功能模块数据
	 * 
	 * @param id
	 */
	private void dealWithString(int id) {
		// Ids 1 to 15 each map to one activity under baseOAPackage; any other id matches no case
		// and adds nothing. The tmp field only holds the latest element built.
		switch (id) {
		case 1:
			tmp = "<Menu name=\"公告\" icon=\"notice\" activity=\""
					+ baseOAPackage + "notice.NoticeActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 2:
			tmp = "<Menu name=\"邮件\" icon=\"mail\" activity=\""
					+ baseOAPackage + "mail.MailActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 3:
			tmp = "<Menu name=\"短信\" icon=\"message\" activity=\""
					+ baseOAPackage + "message.MessageActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 4:
			tmp = "<Menu name=\"收文\" icon=\"dispatch\" activity=\""
					+ baseOAPackage + "dispatch.DispatchActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 5:
			tmp = "<Menu name=\"工作报告\" icon=\"report\" activity=\""
					+ baseOAPackage + "report.WorkReportActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 6:
			tmp = "<Menu name=\"留言箱\" icon=\"infoback\" activity=\""
					+ baseOAPackage + "infoBack.InfoBackActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 7:
			tmp = "<Menu name=\"即时聊天\" icon=\"im\" activity=\""
					+ baseOAPackage + "im.ImListActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 8:
			tmp = "<Menu name=\"日程安排\" icon=\"schedule\" activity=\""
					+ baseOAPackage + "schedule.ScheduleActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 9:
			tmp = "<Menu name=\"监控系统\" icon=\"monitor\" activity=\""
					+ baseOAPackage + "monitor.MonitorSystemActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 10:
			tmp = "<Menu name=\"通讯录\" icon=\"icon_contact\" activity=\""
					+ baseOAPackage + "contact.ContactActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 11:
			tmp = "<Menu name=\"发文\" icon=\"document\" activity=\""
					+ baseOAPackage + "document.DocumentActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 12:
			tmp = "<Menu name=\"我的工资\" icon=\"salary\" activity=\""
					+ baseOAPackage + "salary.SalaryListActivity2"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 13:
			tmp = "<Menu name=\"工作流程\" icon=\"userworkflow\" activity=\""
					+ baseOAPackage
					+ "userworkflow.UserWorkFlowActivity"
					+ "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 14:
			tmp = "<Menu name=\"办公流程\" icon=\"workflow\" activity=\""
					+ baseOAPackage + "workflow.WorkFlowActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 15:
			tmp = "<Menu name=\"计划/总结\" icon=\"plan_summary\" activity=\""
					+ baseOAPackage + "plan.PlanHomeActivity" + "\"></Menu>";
			moduleStrs.add(tmp);
			break;
		}
	}
}
