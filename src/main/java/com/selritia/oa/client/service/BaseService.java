/*
 * Gives services a shared way to report server reply states to the user. checkValid reads a
 * command's result state and, unless it is 1, posts it to errorHandler. The handler maps each code
 * to a toast, an app exit or a relogin dialog. The static activity field is shared by every
 * service instance, so the handler and dialog act on the activity set last. State 101 is counted
 * in Global.reTry, so only the first one opens the dialog until a dialog button resets the count.
 */
package com.selritia.oa.client.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.system.AppService;
import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 文件名：BaseService.java
 * 描　述：服务基类
 */
public class BaseService {

	// 广播ACTION
	private final String ACTION = "com.selritia.oa.client.relogin";

	/**
	 * 当前的activity
	 */
	public static Activity activity = null;

	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * constructs the service, not on the thread that calls checkValid.
	 */
	protected Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (activity != null) {
				if (101 == msg.what) {
					// Example: three 101 replies in a row raise reTry to 1, 2 and 3; only the
					// first opens the dialog, while each one still sends the stop-timer broadcast.
					Global.reTry++;
					if (Global.reTry == 1) {
						createDialog();
					}
					Intent intent = new Intent("action_stop_timer");
					activity.sendBroadcast(intent);// 停止时间监听器
				}

				// 退出系统
				else if (msg.what == 976358) {
					// Posted by the dialog's cancel button one second after the dialog closes.
					ActivityOperate.getAppManager().AppExit(activity);
				} else if (102 == msg.what) {
					Utils.showToast(activity, "读取数据出错");
					Log.i("log", "error end");
				} else if (msg.what == 999) {
					// 不做处理
				} else if (501 == msg.what) {
					Utils.showToast(activity, "无效的数据内容");
				} else if (502 == msg.what) {
					Utils.showToast(activity, "文件的后缀格式不允许.");
				} else if (219001 == msg.what) {
					Utils.showToast(activity, "文件号已存在");
				} else if (10 == msg.what) {
					Utils.showToast(activity, "没有权限");
				} else if (103 == msg.what) {
					Utils.showToast(activity, "服务器保存数据出错");
				}else if (26001 == msg.what) {
					Utils.showToast(activity, "用户没有绑定部门");
				}else if (105 == msg.what) {
					Utils.showToast(activity, "获取服务器信息出错");
				}else if (601 == msg.what) {
					Utils.showToast(activity, "保存文件出错.");
				}else if (602 == msg.what) {
					Utils.showToast(activity, "读取附件数据出错.");
				}else if (26002 == msg.what) {
					Utils.showToast(activity, "用户密码错误");
				} else {
					// Reached for any unlisted code, including the 0 posted for a null reply; it
					// only closes the progress dialog, which the listed codes leave open.
					Utils.dismissProgressDialog();
				}
			}

		}
	};

	/**
	 * 重新登录
	 */
	private void relogin() {
		Intent serviceIntent = new Intent(activity, AppService.class);
		serviceIntent.setAction(ACTION);
		activity.startService(serviceIntent);
	}

	// 弹出框
	private Dialog dialog = null;

	private View layout = null;

	// 弹出框
	private void createDialog() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// 绑定视图
		View layout = inflater.inflate(R.layout.error_dialog, null);
		Button album_confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button album_cancel = (Button) layout.findViewById(R.id.album_cancel);
		album_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resetting the counter lets a later 101 open the dialog again.
				Global.reTry = 0;
				dialog.cancel();

				// 跳转
				Intent serviceIntent = new Intent(activity, AppService.class);
				serviceIntent.setAction(ACTION);
				activity.startService(serviceIntent);
			}
		});

		album_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Global.reTry = 0;
				dialog.cancel();
				// 直接退出系统
				errorHandler.sendEmptyMessageDelayed(976358, 1000);
			}
		});

		// Dismissing any earlier dialog first keeps a single dialog open, the one the button
		// listeners cancel.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(activity, R.style.NewTheme);
		dialog.setContentView(layout);
		if (!dialog.isShowing())
			dialog.show();
	}

	public void checkValid(BaseCommand command) {
		if (command == null) {
			errorHandler.sendEmptyMessage(0);
		} else {

			int state = command.getResultState();
			Log.e("logState", "command:" + command.getCommand() + "====state:" + state);
			// 1 is the success state and posts nothing; in either case the caller goes on to read
			// the reply.
			if (state != 1) {
				errorHandler.sendEmptyMessage(state);// 请求错误
			}
		}
	}

}
