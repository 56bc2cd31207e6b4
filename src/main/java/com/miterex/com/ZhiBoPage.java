/*
 * Shows the web page at the "video_path" extra with JavaScript on; the Chrome client moves the
 * progress bar as the page loads, and onDestroy tears the WebView down.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Live page: shows the "video_path" address in a WebView, with a progress bar while it loads.
 */
public class ZhiBoPage extends Activity {

	private WebView webview;
	private ProgressBar about_progressbar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhibo_webview);
		webview = (WebView) findViewById(R.id.webview);
		about_progressbar = (ProgressBar) findViewById(R.id.about_progressbar);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of an outside browser.
		webview.setWebViewClient(new WebViewClient());
		// Only progress is handled; other Chrome client events keep their default behaviour.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				about_progressbar.setProgress(newProgress);
				// The bar hides only at 100 and shows again whenever a later load reports less.
				about_progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webview.loadUrl(getIntent().getStringExtra("video_path"));
	}

	@Override
	protected void onDestroy() {
		// Stops the stream when the page closes.
		webview.destroy();
		super.onDestroy();
	}
}
