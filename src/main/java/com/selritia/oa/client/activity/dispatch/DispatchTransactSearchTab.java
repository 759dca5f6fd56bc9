/*
 * Read-only variant that puts a "search" extra into its own intent before super.onCreate copies
 * that intent to the content activity.
 */
package com.selritia.oa.client.activity.dispatch;

import android.os.Bundle;

/**
 * 监控中查看收文: 只读的办理界面
 */
public class DispatchTransactSearchTab extends DispatchTransactTab {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("search", "search");
		super.onCreate(savedInstanceState);
	}
}
