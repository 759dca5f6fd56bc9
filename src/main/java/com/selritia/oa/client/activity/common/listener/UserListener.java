/*
 * Click listener that opens UserSelectActivity, passing its three settings as intent extras. It
 * uses startActivity rather than startActivityForResult, so nothing comes back through
 * onActivityResult. Callers read the choice from Variable.userList when they resume.
 */
package com.selritia.oa.client.activity.common.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selritia.oa.client.activity.user.UserSelectActivity;

/**
 * 点击后打开选人界面, 结果放在 Variable.userList
 */
public class UserListener implements View.OnClickListener {

	private Activity activity;
	/** 1: 单选, 0: 多选 */
	private int flag;
	/** 是否需要手机号 */
	private boolean isNeedPhone;
	/** 0: 手机号, 1: id */
	private int option;

	public UserListener(Activity activity, int flag, boolean isNeedPhone, int option) {
		this.activity = activity;
		this.flag = flag;
		this.isNeedPhone = isNeedPhone;
		this.option = option;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, UserSelectActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("isNeedPhone", isNeedPhone);
		intent.putExtra("option", option);
		activity.startActivity(intent);
	}
}
