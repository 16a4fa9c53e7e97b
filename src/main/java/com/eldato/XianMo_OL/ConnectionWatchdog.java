/*
 * Timer task that aborts a stalled HTTP request: when it fires, it closes the request thread's
 * input stream and passes status 1, a timeout message and null data to the thread's callback.
 */
package com.eldato.XianMo_OL;

import java.io.IOException;
import java.util.TimerTask;

class ConnectionWatchdog extends TimerTask {
   final Downloader downloader;
   HttpRequestThread thread;

   public ConnectionWatchdog(Downloader downloader, HttpRequestThread thread) {
      this.downloader = downloader;
      this.thread = thread;
   }

   @Override
   public void run() {
      try {
         this.thread.input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.thread.callback.onResult(this.thread.requestId, 1, "下载超时,请稍后再试", (byte[])null);
   }
}
