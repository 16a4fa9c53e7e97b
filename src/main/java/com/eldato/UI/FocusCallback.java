/*
 * Handles the camera's autofocus result. With the take-picture flag set, it sets the preview's
 * focus state to 2 and, while the owner is previewing, calls takePicture with the owner's shutter,
 * JPEG and raw callbacks. Without the flag it only sets focus state 3. Either way it logs whether
 * focus succeeded and then clears the owner's shutterPending flag.
 */
package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 自动调焦回调
 */
class FocusCallback implements Camera.AutoFocusCallback {
    
    final CamerMain owner;
    /**
     * Set in the constructor and changeable through setTakePicFlag until the callback fires;
     * decides whether this focus ends in a capture.
     */
    boolean takePicFlag;
    
    public FocusCallback(CamerMain owner, boolean takePicFlag) {
        this.owner = owner;
        this.takePicFlag = takePicFlag;
    }

    public void setTakePicFlag(boolean flag) {
        this.takePicFlag = flag;
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.takePicFlag) {
            DebugLog.print("================boolean_takePic========================");
            MyView.instance.focusState = 2;
            MyView.instance.invalidate();
            // A null camera or a stopped preview skips the capture, but the focus state above has
            // already been updated.
            if (camera != null && owner.previewing) {
                camera.takePicture(owner.shutterCallback,
                        owner.pictureCallback, owner.rawPictureCallback);
            }
        } else {
            DebugLog.print("================else========================");
            MyView.instance.focusState = 3;
            MyView.instance.invalidate();
        }
        if (success) {
            DebugLog.print("================调焦距成功========================");
        } else {
            DebugLog.print("================调焦距失败========================");
        }

        // Cleared on every callback, whether focus succeeded or not and whether a picture was
        // taken.
        owner.shutterPending = false;
    }
    
}
