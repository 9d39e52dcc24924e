/*
 * Object exposed to web pages as a JavaScript interface; getToken returns the stored login token,
 * or null when no one is logged in.
 */
package com.mibezo.app4w.lib;

import android.content.Context;
import android.webkit.WebView;

import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;

public class JavaScriptObject {

	Context mContext;
	WebView mWebView;

	public JavaScriptObject(Context mContext, WebView webView) {
		this.mContext = mContext;
		mWebView = webView;
	}

	public String getToken() {
		return GlobalCacheUtils.getGlobalToken() == null ? null : GlobalCacheUtils.getGlobalToken().token;
	}

}
