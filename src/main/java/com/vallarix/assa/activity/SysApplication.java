/*
 * Process-wide registry of open activities: pages add themselves, and exit() finishes each
 * recorded page and empties the list. The single instance is created lazily on the first
 * getInstance() call.
 */
package com.vallarix.assa.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的页面，退出应用时一起关闭
 */
public class SysApplication {
	private static SysApplication instance = null;

	/**
	 * Entries are kept in the order they were added, and only exit() removes them.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
