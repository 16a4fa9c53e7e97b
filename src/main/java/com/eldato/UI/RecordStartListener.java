/*
 * When recording hits its time limit, resets the record button's text and icon, marks recording
 * stopped and shows a one-second message with the VIP level and the limit.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.RecordLimitListener;

/**
 * 录音达到时长上限的监听
 */
class RecordStartListener implements RecordLimitListener {
    
    final ChatRoomView owner;
    
    RecordStartListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onLimitReached(int maxSeconds) {
        this.owner.recordButton.setText("录音");
        this.owner.recordButton.setIcon(ResourcePool.getTexture("/ui/btnicon_record.png", 2));
        this.owner.isRecording = false;
        // The limit shown comes from the recorder's getMaxSeconds, not from the maxSeconds
        // argument.
        DialogUtil.showTimed(null, "你的VIP等级" + GameData.getInstance().vipLevel + "语音长度限制" + this.owner.audioRecorder.getMaxSeconds() + "秒", null, 0, 1000L, 0, 0);
    }
}
