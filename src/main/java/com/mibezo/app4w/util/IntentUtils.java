/*
 * Starts the target activity by class, then finishes the calling one, in that order.
 */
package com.mibezo.app4w.util;

import android.app.Activity;
import android.content.Intent;

public class IntentUtils {
	/** 打开界面并关闭当前界面 */
	public static void startActivityAndFinish(Activity from, Class<?> target) {
		from.startActivity(new Intent(from, target));
		from.finish();
	}
}
