/*
 * Keeps one process-wide list of open activities, ordered by when each was last added. Screens
 * register themselves with addActivity, currentActivity returns the newest one still running, and
 * AppExit finishes them all and kills the process. Every method locks the same instance.
 */
package com.selritia.oa.client.util.workflow;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * Activity 管理(单例): 记录打开的界面, 退出时全部关闭
 */
public class ActivityOperate {

	/**
	 * Created lazily inside the synchronized getAppManager, so every caller gets the same
	 * instance.
	 */
	private static ActivityOperate instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivityOperate getAppManager() {
		if (instance == null)
			instance = new ActivityOperate();
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Walks backwards so removing an entry does not shift the indices still to be visited;
		// finishing activities are pruned here.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing())
				activityList.remove(i);
		}
		// Removing before adding moves a re-registered activity to the end instead of listing it
		// twice.
		activityList.remove(activity);
		activityList.add(activity);
	}

	/**
	 * 最后加入且未关闭的 Activity
	 */
	public synchronized Activity currentActivity() {
		// Finishing activities at the end are skipped; null comes back when every entry is
		// finishing or the list is empty.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (!activityList.get(i).isFinishing())
				return activityList.get(i);
		}
		return null;
	}

	/**
	 * 关闭所有 Activity 并退出程序
	 */
	public synchronized void AppExit(Context context) {
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// Cleared before the process is killed, so nothing keeps references to the finished
		// activities.
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
