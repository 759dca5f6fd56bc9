/*
 * Binds the shared title bar inside an activity's already-inflated layout, so these methods must
 * be called after setContentView. Views are looked up by id, and any that are missing are silently
 * skipped. bindData wires back plus a home link to the main panel for logged-in users.
 * noticeBindData wires only back, and bindData2 wires back and hides the home area.
 */
package com.selritia.oa.client.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.system.PanelActivity;

/**
 * 标题栏（布局topbar）：返回按钮bt_topbar_back、主页区ll_topbar_home、右侧按钮区zl_topright.
 */
public class TopBar {

	private Activity activity;
	/** 启动界面传入的标志，未传为-1 */
	private int flag = -1;

	public TopBar(Activity activity) {
		this.activity = activity;
	}

	public TopBar(Activity activity, int flag) {
		this(activity);
		this.flag = flag;
	}

	/** 标题栏不随主题变化，主题参数不用 */
	public TopBar(Activity activity, Resources themeResources, String pkgName) {
		this(activity);
	}

	/**
	 * 返回键关闭当前界面，主页区回到主面板（登录后）.
	 */
	public void bindData() {
		bindBack();
		View home = activity.findViewById(R.id.ll_topbar_home);
		// A userId of 0, the static default before login, leaves the home area without a click
		// action.
		if (home != null && UserInfo.userId != 0) {
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PanelActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing PanelActivity forward and
					// closes the screens above it instead of stacking a new copy; this screen is
					// then finished as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		}
	}

	/**
	 * 四川版：主页区留给界面自己的标题，只绑定返回键.
	 */
	public void noticeBindData() {
		bindBack();
	}

	/**
	 * 日程内容界面：只有返回键，不显示主页区.
	 */
	public void bindData2() {
		bindBack();
		View home = activity.findViewById(R.id.ll_topbar_home);
		if (home != null) {
			// INVISIBLE keeps the home area's space in the layout, whereas GONE would shift the
			// other bar items.
			home.setVisibility(View.INVISIBLE);
		}
	}

	private void bindBack() {
		View back = activity.findViewById(R.id.bt_topbar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
