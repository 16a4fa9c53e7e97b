/*
 * Raw-image camera callback that only writes a verbose log marker; it uses neither the raw bytes
 * nor the owner.
 */
package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 原图回调
 */
class RawPictureCallback implements Camera.PictureCallback {
    
    final CamerMain owner;
    
    RawPictureCallback(CamerMain owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPictureTaken(byte[] rawData, Camera camera) {
        DebugLog.logVerbose("*************************", "rawCallback");
    }
}
