/*
 * Receives the JPEG bytes, resets the preview's focus state to -1 and stops the camera. It then
 * writes the bytes to camera.jpg under CamerMain.photoDir and finishes the activity with result -1
 * and the extra result=ok.
 */
package com.eldato.UI;

import android.content.Intent;
import android.hardware.Camera;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;

/**
 * JPEG图片生成完成回调：保存照片并返回结果
 */
class JpegPictureCallback implements Camera.PictureCallback {
    
    final CamerMain owner;
    
    JpegPictureCallback(CamerMain owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        MyView.instance.focusState = -1;
        MyView.instance.invalidate();
        DebugLog.logVerbose("*************************", "jpegCallback");
        owner.stopCamera();
        StringBuilder sb = new StringBuilder();
        sb.append(CamerMain.photoDir).append("camera.jpg");
        CommonUtils.writeCacheFile(sb.toString(), data);
        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        // -1 is Activity.RESULT_OK; the caller receives it together with the result extra.
        owner.setResult(-1, intent);
        owner.finish();
        
    }
}
