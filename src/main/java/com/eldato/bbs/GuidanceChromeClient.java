/*
 * Drives the GoToGuidance progress bar from WebView loading progress. Below 100 the bar is shown
 * with the current value. At 100 it is reset to 0 and hidden, so the next load starts from empty.
 */
package com.eldato.bbs;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GuidanceChromeClient extends WebChromeClient {
    final GoToGuidance guidance;

    GuidanceChromeClient(GoToGuidance guiguidance) {
        guidance = guiguidance;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (guidance.loadProgress != null)
            if (newProgress < 100) {
                guidance.loadProgress.setVisibility(View.VISIBLE);
                guidance.loadProgress.setProgress(newProgress);
            } else {
                guidance.loadProgress.setProgress(0);
                guidance.loadProgress.setVisibility(View.GONE);
            }
    }
}
