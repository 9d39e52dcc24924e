/*
 * Runs an action after login. If already logged in, execute calls the listener at once; otherwise
 * it stores the listener and opens the login screen, and afterLogin later calls it once and clears
 * it.
 */
package com.mibezo.app4w.lib;

import android.content.Context;
import android.content.Intent;

public class LoginManager {
	private static OnLoginListener onLoginListener;

	public static void execute(Context context,
			Class<?> clz, boolean isLogin, OnLoginListener listener) {
		if (isLogin) {
			listener.afterLogin();
		} else {
			// Only one pending listener is kept; a later call replaces one that has not fired yet.
			onLoginListener = listener;
			context.startActivity(new Intent(context, clz));
		}
	}

	public static void afterLogin() {
		if (onLoginListener != null) {
			onLoginListener.afterLogin();
			onLoginListener = null;
		}
	}

	public interface OnLoginListener {
		public void afterLogin();
	}
}
