/*
 * Shows a web page whose URL and title come from the "bannerUri" and "title" extras, in a WebView
 * with JavaScript and DOM storage on and caching off. Every link the page follows is passed to
 * UriResolveToJump.uriResolve instead of being loaded directly. Downloads are handed to another
 * app through an ACTION_VIEW intent, and the back key steps back through the page history before
 * leaving the screen.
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
import com.mibezo.app4w.util.Logger;

/**
 * 钱包规则
 */
public class WalletRulesActivity extends Activity implements
		View.OnClickListener {
	private WebView mWebView;
	private TextView tvMyWalletCount;
	private TextView tv_title;
	/**
	 * Used only in onClick; initView declares its own local intent.
	 */
	private Intent intent;
	private String bannerUri;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_rules);
		initView();
	}

	private void initView() {
		Intent intent =getIntent();
		bannerUri=intent.getStringExtra("bannerUri");
		title=intent.getStringExtra("title");
		tvMyWalletCount = (TextView) findViewById(R.id.tv_my_wallet_count);
		tv_title=(TextView)findViewById(R.id.title);
		tv_title.setText(title);
		mWebView = (WebView) findViewById(R.id.wv_news_detail);
		final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Each load fetches the page from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);

		// Lets the page's viewport setting control its width.
		webSettings.setUseWideViewPort(true);

		webSettings.setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading bar once any page finishes.
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning true stops the WebView from loading the URL itself; uriResolve gets
				// the view, so it decides whether the link opens in it or elsewhere.
				UriResolveToJump.uriResolve(WalletRulesActivity.this, view,
						url);
				return true;
			}
		});
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// A null bannerUri is passed on as is; the activity has no fallback page.
		mWebView.loadUrl(bannerUri);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Goes back through the page history first and closes only when there is none.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.tv_my_wallet_rules:
			// Starts a new copy of this activity with no extras.
			intent = new Intent(this,
					WalletRulesActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Logs the download details, then asks the system to open the URL in whichever app handles
	 * ACTION_VIEW.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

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
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听back键，有上一页就跳到上一页没有就finish
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
