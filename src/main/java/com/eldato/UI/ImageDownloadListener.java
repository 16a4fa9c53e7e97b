/*
 * Receives download results for an exchange activity's image. A successful download becomes the
 * texture of the selected activity and is cached under the panel's image path; a failure shows a
 * dialog.
 */
package com.eldato.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldato.graphics.Texture2D;

class ImageDownloadListener implements com.eldato.XianMo_OL.DownloadCallback {
    final ExchangeActivityPanel owner;

   ImageDownloadListener(ExchangeActivityPanel panel) {
      this.owner = panel;
   }

   @Override
   public void onResult(int act, int result, String note, byte[] data) {
      com.eldato.XianMo_OL.DebugLog.logVerbose(
         "联网", String.valueOf(ExchangeActivityPanel.TAG) + "联网监听act=" + act + ",result=" + result + " note =>" + note
      );
      if (act == 1) {
         if (result == 0) {
            // The note doubles as the file name, so a note "abc" is cached at exchangeImagePath +
            // "abc.png".
            if (data != null && note != null && !note.equals("")) {
               String path = note + ".png";
               Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
               ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].layout = new Texture2D(bitmap);
               com.eldato.XianMo_OL.CommonUtils.writeCacheFile(this.owner.exchangeImagePath + path, data);
            }
         } else if (result == 1) {
            DialogUtil.showMessage("提示", "获取图片失败：" + note, null);
         }
      }

      // Cleared on every callback, whatever act or result arrives.
      this.owner.pendingRefresh = false;
   }
}
