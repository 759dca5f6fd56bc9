/*
 * Wraps a Handler that toasts the outcome of a send. Callers post what == 1 for success and any
 * other code for failure. The Handler binds to the Looper of the constructing thread, so it has to
 * be built on the UI thread.
 */
package com.selritia.oa.client.activity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 在界面线程提示发送结果：1为成功，其他为失败.
 */
public class ResultHandler {

	public Handler mResultHandler;

	public ResultHandler(final Activity activity) {
		mResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(activity, msg.what == 1 ? "发送成功" : "发送失败", Toast.LENGTH_SHORT).show();
			}
		};
	}
}
