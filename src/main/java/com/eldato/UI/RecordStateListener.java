/*
 * Follows a recording for the chat view. onStart pauses the music and onChunk keeps the latest
 * sample block. onFinish stores the recorded data and enables the play button only when there is
 * data. After one second it resumes the pending music, unless a recording or playback is active by
 * then.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.util.RecordListener;

/**
 * 录音状态监听器
 */
class RecordStateListener implements RecordListener {
    
    final ChatRoomView owner;
    
    RecordStateListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onFinish() {
        this.owner.recordedVoice = this.owner.audioRecorder.getRecordedData();
        if (this.owner.recordedVoice != null) {
            this.owner.playButton.setEnabled(true);
        } else {
            this.owner.playButton.setEnabled(false);
        }
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!this.owner.isRecording && !this.owner.isPlaying) {
            App.getInstance().playPendingMusic();
        }
    }
    
    @Override
    public void onChunk(short[] data) {
        this.owner.recordSamples = data;
    }
    
    @Override
    public void onStart() {
        App.getInstance().pauseMusic();
    }
}
