/*
 * Routes app links into a WebView or into activities by splitting the URL path on slashes:
 * /waiters/<digits> opens JsInfoWithRefreshActivity with that id, /webview?link=... shows the
 * link, and /login opens LoginActivity. uriResolve loads any other URL in the given WebView and
 * installs a client that runs bridge on each navigation. uriResolveWithOutWebView ignores
 * unmatched paths and shows webview links in BannerBrowseActivity. The static mContext, set only
 * by uriResolve, is shared by bridge and the download listener.
 */
package com.mibezo.app4w.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.activity.BannerBrowseActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.util.Logger;
import com.mibezo.app4w.util.Urls;

public class UriResolveToJump {
	/**
	 * Last context passed to uriResolve; bridge and the download listener read it, so it must be
	 * set before either runs.
	 */
	public static Context mContext;


	public static void uriResolve(Context context, WebView view, String url) {
		mContext = context;
		// The whole URL is percent-decoded once before parsing, and a missing path becomes the
		// empty string.
		Uri uri = Uri.parse(Uri.decode(url));
		String path = uri.getPath() == null ? "" : uri.getPath();
		// Example: "/waiters/42" splits into ["", "waiters", "42"]. Trailing empty pieces are
		// dropped, so "/" gives an empty array, while "" gives [""].
		String[] segments = path.split("/");

		// Neither case names a route, so the URL is loaded as a plain page.
		if (segments.length == 0 || path.length() == 0) {
			view.loadUrl(url);
			bridge(view, url);
			// Downloads are handed to another app through ACTION_VIEW, and a finished page load
			// hides the banner screen's progress bar if that screen exists.
			view.setDownloadListener(new MyWebViewDownLoadListener());
			view.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (BannerBrowseActivity.instance != null) {
						BannerBrowseActivity.instance.setProgressBarGone();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					bridge(view, url);
					// Returning false keeps the load inside this WebView; bridge runs first so the
					// JavaScript interface matches the new host.
					return false;
				}

			});
		} else {
			// A leading empty segment means the path starts with a slash; otherwise the URL is
			// loaded as it is.
			if ("".equals(segments[0])) {
				// An empty second segment, as in "//x", matches no route and loads nothing.
				if (!segments[1].equals("")) {

					if (segments[1].equals("waiters")) {
						// Example: /waiters/42 opens the detail screen with id "42", while
						// /waiters/abc and /waiters do nothing.
						String digitsPattern = "^[0-9]*$";
						// 判断字符串是否是数字
						if (segments.length > 2 && segments[2].matches(digitsPattern)) {
							Intent intentJs = new Intent(JcjApp.getInstance(),
									JsInfoWithRefreshActivity.class);
							intentJs.putExtra("id", segments[2]);
							context.startActivity(intentJs);
						}
					} else if (segments[1].equals("webview")) {
						String link = uri.getQueryParameter("link");
						if (link != null && !"".equals(link)) {
							// The link loads in the current WebView, which keeps whatever client
							// and download listener it already has.
							view.loadUrl(link);
							bridge(view, link);
						}
					} else if (segments[1].equals("login")) {
						Intent loginIntent = new Intent(JcjApp.getInstance(),
								LoginActivity.class);
						context.startActivity(loginIntent);
					} else{
						// Unknown first segment: the full URL is loaded with the same client setup
						// as above.
						view.loadUrl(url);
						bridge(view, url);
						view.setDownloadListener(new MyWebViewDownLoadListener());
						view.setWebViewClient(new WebViewClient() {

							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								if (BannerBrowseActivity.instance != null) {
									BannerBrowseActivity.instance
											.setProgressBarGone();
								}
							}

							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								bridge(view, url);
								return false;
							}

						});
					}
				}
			} else {
				// Path without a leading slash: the full URL is loaded as a page.
				view.loadUrl(url);
				bridge(view, url);
				view.setDownloadListener(new MyWebViewDownLoadListener());
				view.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (BannerBrowseActivity.instance != null) {
							BannerBrowseActivity.instance.setProgressBarGone();
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						bridge(view, url);
						return false;
					}

				});
			} 
		}
	}
	
	/**
	 * Unlike uriResolve, this does not decode the URL first and leaves mContext unchanged, and
	 * paths that match no route do nothing.
	 */
	public static void uriResolveWithOutWebView(Context context, String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath() == null ? "" : uri.getPath();
		String[] segments = path.split("/");
		// Needs a path that starts with a slash and has at least one more segment naming the
		// route.
		if (segments.length > 1 && "".equals(segments[0])) {
			if (!segments[1].equals("")) {
				if (segments[1].equals("waiters")) {
					String digitsPattern = "^[0-9]*$";
					// 判断字符串是否是数字
					if (segments.length > 2 && segments[2].matches(digitsPattern)) {
						Intent intentJs = new Intent(JcjApp.getInstance(),
								JsInfoWithRefreshActivity.class);
						intentJs.putExtra("id", segments[2]);
						context.startActivity(intentJs);
					}
				} else if (segments[1].equals("webview")) {
					String link = uri.getQueryParameter("link");
					if (link != null && !"".equals(link)) {
						// Webview links open in BannerBrowseActivity, passed as the bannerUri
						// extra.
						Intent intentBanner = new Intent(JcjApp.getInstance(),
								BannerBrowseActivity.class);
						intentBanner.putExtra("bannerUri", link);
						context.startActivity(intentBanner);
					}
				} else if (segments[1].equals("login")) {
					Intent loginIntent = new Intent(JcjApp.getInstance(),
							LoginActivity.class);
					context.startActivity(loginIntent);
				}
			}
		}
	}
	
	/**
	 * 取token的接口只给本应用服务器的网页，其它网页不挂
	 */
	private static void bridge(WebView view, String url) {
		// Exposes JavaScriptObject to the page as "android" only when the page's host equals the
		// service host. For any other host, including a URL with no host, the interface is
		// removed.
		if (Uri.parse(Urls.SERVICE_URL).getHost().equals(Uri.parse(url).getHost())) {
			view.addJavascriptInterface(new JavaScriptObject(mContext, view), "android");
		} else {
			view.removeJavascriptInterface("android");
		}
	}

	/**
	 * Logs each download's details, then opens its URL with ACTION_VIEW using the shared mContext.
	 */
	private static class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Logger.i("tag", "url=" + url);
			Logger.i("tag", "userAgent=" + userAgent);
			Logger.i("tag", "contentDisposition=" + contentDisposition);
			Logger.i("tag", "mimetype=" + mimetype);
			Logger.i("tag", "contentLength=" + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}

	}

}
