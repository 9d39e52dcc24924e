/*
 * Adds each subclass instance to JcjApp right after super.onCreate and removes it right after
 * super.onDestroy.
 */
package com.mibezo.app4w.lib;

import android.app.Activity;
import android.os.Bundle;

import com.mibezo.app4w.JcjApp;

/**
 * 界面基类：登记到应用中，退出时统一关闭
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JcjApp.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JcjApp.getInstance().removeActivity(this);
	}
}
