/*
 * Keeps a list of registered activities so exit() can finish each one still listed. Null
 * activities are never added, and activities leave the list only through removeActivity.
 */
package com.mibezo.app4w.lib;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	private List<Activity> mActivityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		if (activity != null)
			mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void exit() {
		for (Activity activity : mActivityList) {
			if (activity != null)
				activity.finish();
		}
	}
}
