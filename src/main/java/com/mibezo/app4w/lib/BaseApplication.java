package com.mibezo.app4w.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	private List<Activity> mActivityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		if (activity != null)
			mActivityList.add(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 界面销毁后从列表中移除，不再持有
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivityList.remove(activity);
			}
		});
	}

	public void exit() {
		for (Activity activity : mActivityList) {
			if (activity != null)
				activity.finish();
		}
	}
}
