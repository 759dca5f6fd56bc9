/*
 * The same report list, with getKind returning 1 to show received reports.
 */
package com.selritia.oa.client.activity.report;

/**
 * 已接收的报告
 */
public class ReportReceiveListActivity extends ReportSendListActivity {

	@Override
	protected int getKind() {
		return 1;
	}
}
