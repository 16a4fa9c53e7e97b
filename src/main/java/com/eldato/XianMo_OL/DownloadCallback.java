/*
 * Receives the result of downloadWithCallback: request id, status, message and response bytes.
 */
package com.eldato.XianMo_OL;

public interface DownloadCallback {
   void onResult(int requestId, int status, String message, byte[] data);
}
