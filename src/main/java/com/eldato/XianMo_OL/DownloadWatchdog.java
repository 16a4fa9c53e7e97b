/*
 * Timer task that, on each run after its 30-second deadline has passed, logs a timeout and calls
 * retry on the download thread. resetDeadline moves the deadline to 30 seconds from now; until it
 * is called again, every later run retries.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.util.TimerTask;

class DownloadWatchdog extends TimerTask {
   final Downloader downloader;
   DownloadThread download;
   long deadline;

   public DownloadWatchdog(Downloader downloader, DownloadThread download) {
      this.downloader = downloader;
      this.download = download;
      this.resetDeadline();
   }

   public void resetDeadline() {
      this.deadline = System.currentTimeMillis() + 30000L;
   }

   @Override
   public void run() {
      if(System.currentTimeMillis() > this.deadline) {
         Log.d("Downloader", "下载超时，停止下载");
         this.download.retry();
      }
   }
}
