/*
 * Camera shutter callback that only writes a verbose log line when the shutter fires; the owner is
 * stored but unused.
 */
package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 快门回调
 */
class ShutterCallbackImpl implements Camera.ShutterCallback {
    
    final CamerMain owner;
    
    ShutterCallbackImpl(CamerMain owner) {
        this.owner = owner;
    }
    
    @Override
    public void onShutter() {
        DebugLog.logVerbose("*************************", "onShutter");
    }
}
