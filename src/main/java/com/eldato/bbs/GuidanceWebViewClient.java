/*
 * Keeps navigation of the GoToGuidance WebView inside the same view, and hides the load progress
 * bar when a page finishes.
 */
package com.eldato.bbs;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GuidanceWebViewClient extends WebViewClient {
    final GoToGuidance guidance;

    GuidanceWebViewClient(GoToGuidance guiguidance) {
        guidance = guiguidance;
    }

    // 网页加载完成时调用
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        guidance.loadProgress.setVisibility(View.GONE);
    }

    // 所有链接都由当前WebView处理
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 空地址或qq.com的地址停止加载，其余地址在当前WebView中打开
        if (url == null || "".equals(url) || url.contains(".qq.com")) {
            view.stopLoading();
        }else{
            view.loadUrl(url);
        }
        // Returning true tells the WebView the URL was handled here, so it does not load it itself
        // a second time.
        return true;
    }
}
