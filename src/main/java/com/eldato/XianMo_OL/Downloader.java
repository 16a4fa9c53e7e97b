/*
 * Starts background transfers, each on a new thread, and returns at once. downloadWithCallback
 * launches an HttpRequestThread that reports to a DownloadCallback, and downloadFile launches a
 * DownloadThread that is given a target file path and a MessageCallback.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

public class Downloader {
   public int downloadId;
   long timeoutMillis = 5000L;

   public void downloadWithCallback(int requestId, String key, String url, DownloadCallback callback) {
      HttpRequestThread thread = new HttpRequestThread(this);
      thread.key = key;
      thread.url = url;
      thread.requestId = requestId;
      thread.callback = callback;
      thread.start();
   }

   public void downloadFile(String url, String filePath, MessageCallback listener) {
      Log.d("Downloader", "\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6 : " + url);
      DownloadThread thread = new DownloadThread(this);
      thread.url = url;
      thread.filePath = filePath;
      thread.listener = listener;
      thread.start();
   }
}
