/*
 * Shows a short toast, so callers without a context at hand can still pass null and get the JcjApp
 * instance used instead.
 */
package com.mibezo.app4w.util;

import android.content.Context;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;

public class Utils {
	/** 弹出Toast，context为空时用应用 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context == null ? JcjApp.getInstance() : context, msg, Toast.LENGTH_SHORT).show();
	}
}
