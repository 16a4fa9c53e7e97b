/*
 * Handles download results for the photo screen. On command 1 success it decodes the bytes as a
 * bitmap, caches them in one of four directories chosen by the file name and by whether the screen
 * shows its own photos, and hands the bitmap to the screen. On failure it reports the message in a
 * dialog.
 */
package com.eldato.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.DownloadCallback;
import com.eldato.XianMo_OL.NetManager;

class NetImageCallback implements DownloadCallback {

	final SocialPhotoScreen owner;

	NetImageCallback(SocialPhotoScreen host) {
		this.owner = host;
	}

	@Override
	public void onResult(int cmd, int result, String message, byte[] responseData) {
		DebugLog.logVerbose(
				"联网",
				SocialPhotoScreen.logTag + "联网监听act=" + (String) NetManager.cmdNames.get(
						Integer.valueOf(cmd)) + ",result=" + result);
		if (cmd == 1) {
			if (result == 0) {
				// A null or empty name or missing data skips caching and display altogether.
				if (responseData != null && message != null && !message.equals("")) {
					String nameImage = message + ".jpg";
					Bitmap bitmap = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
					// The test covers the whole name, so an "s" anywhere in the message selects
					// the thumbnail directories and the true flag.
					if (nameImage.contains("s")) {
						if (this.owner.statePart == this.owner.STATE_MYPHOTO) {
							CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(this.owner.thumbDir)).append(nameImage).toString(), responseData);
						} else {
							CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(this.owner.otherThumbDir)).append(nameImage).toString(), responseData);
						}

						this.owner.updateCurrentPhoto(bitmap, nameImage, true, true);
					} else {
						if (this.owner.statePart == this.owner.STATE_MYPHOTO) {
							CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(this.owner.myPhotoDir)).append(nameImage).toString(), responseData);
						} else {
							CommonUtils.writeCacheFile(new StringBuilder(String.valueOf(this.owner.otherPhotoDir)).append(nameImage).toString(), responseData);
						}

						this.owner.updateCurrentPhoto(bitmap, nameImage, false, true);
					}
				}
			} else if (result == 1) {
				// Only downloadType 1 clears the current photo before the error dialog.
				if (this.owner.downloadType == 1) {
					this.owner.updateCurrentPhoto(null, null, true, false);
				}

				DialogUtil.showMessage("提示", "获取图片失败："
						+ message, null);
			}
		}

		// Runs for every command and result, so the screen can issue its next request.
		this.owner.requestPending = false;
	}
}
