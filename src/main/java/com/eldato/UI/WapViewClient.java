/*
 * WebView client that loads every requested link in the same WebView, returning true to mark it
 * handled, and hides the activity's progress bar when a page finishes.
 */
package com.eldato.UI;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WapViewClient extends WebViewClient {
	final ActitivitisesWap activity;

	WapViewClient(ActitivitisesWap wap) {
		activity = wap;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		webview.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		activity.progressBar.setVisibility(View.GONE);
	}
}
