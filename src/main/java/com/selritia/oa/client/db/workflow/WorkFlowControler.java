/*
 * Keeps only the Context it is given and defines no operations on it.
 */
package com.selritia.oa.client.db.workflow;

import android.content.Context;

/**
 * 流程表单的本地数据控制器
 */
public class WorkFlowControler {
	private Context context;

	public WorkFlowControler(Context context) {
		this.context = context;
	}
}
