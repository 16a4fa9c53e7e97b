/*
 * Drives the activity's progress bar from the web view's load progress. Below 100 it shows the bar
 * (visibility 0) at that value; at 100 it resets the bar and hides it (visibility 8, GONE). A null
 * bar is left alone.
 */
package com.eldato.UI;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WapChromeClient extends WebChromeClient {
   WapChromeClient(ActitivitisesWap activity) {
      super();
      this.wap = activity;
   }

   @Override
   public void onProgressChanged(WebView view, int progress) {
      if(this.wap.progressBar != null) {
         if(progress < 100) {
            this.wap.progressBar.setVisibility(0);
            this.wap.progressBar.setProgress(progress);
         } else {
            this.wap.progressBar.setProgress(0);
            this.wap.progressBar.setVisibility(8);
         }

      }
   }

   final ActitivitisesWap wap;
}
