/*
 * Opens a banner link in a WebView with JavaScript, DOM storage and wide viewport enabled and
 * caching off. The starting "bannerUri" and every later navigation go through
 * UriResolveToJump.uriResolve, which decides how each address is handled. Downloads are handed to
 * an external viewer. The static instance is set in onCreate and cleared in onDestroy, so other
 * code can reach the open screen while it exists.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.UriResolveToJump;

/**
 * 轮播图链接页
 */
public class BannerBrowseActivity extends Activity {
	/**
	 * Non-null only between onCreate and onDestroy of the most recently created screen.
	 */
	public static BannerBrowseActivity instance;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_rules);
		instance = this;
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		mWebView = (WebView) findViewById(R.id.wv_news_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressBarGone();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				UriResolveToJump.uriResolve(BannerBrowseActivity.this, view, url);
				return true;
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// The download URL goes to whatever app handles ACTION_VIEW for it, instead of
				// being fetched inside the page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		// 应用内链接（如 /waiters/{id}）打开对应界面，其余在网页中打开
		UriResolveToJump.uriResolve(this, mWebView, intent.getStringExtra("bannerUri"));
	}

	public void setProgressBarGone() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 有上一页就返回上一页
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
