/*
 * Keeps a process-wide list of registered activities so that all of them, or all but the last one
 * added, can be finished together, optionally ending the process as well.
 */
package com.hp.pfm.sauce2ylds.comm;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Description: Activity控制类(单例模式.) .
 */
public class ActivityController {
	private static ActivityController activityController;
	private static List<Activity> activitylist;

	public ActivityController() {
		activitylist = new LinkedList<Activity>();
	}

	public static ActivityController getInstance() {
		if (activityController == null) {
			activityController = new ActivityController();
		}
		return activityController;
	}

	public void addActivity(Activity activity) {
		activitylist.add(activity);
	}

	public void reMoveActivity(Activity activity) {
		activitylist.remove(activity);
	}

	/**
	 * 关闭所有Activity并退出程序
	 */
	public void exit() {
		for (Activity activity : activitylist) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// After the activities are finished, System.exit(0) ends the whole process, so nothing
		// after exit runs.
		System.exit(0);
	}

	/**
	 * 关闭所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activitylist) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除最后一个以外的所有Activity
	 */
	public void finishFrontActivity() {
		// Stops one short of the end so the last added activity survives; with three entries
		// indices 0 and 1 are finished, and an empty or single-entry list finishes nothing.
		for (int i = 0; i < activitylist.size() - 1; i++) {
			if (!activitylist.get(i).isFinishing()) {
				activitylist.get(i).finish();
			}
		}
	}

	/**
	 * 清除Activity
	 */
	public void cleanActivity() {
		if (activitylist != null) {
			activitylist.clear();
		}
	}
}
