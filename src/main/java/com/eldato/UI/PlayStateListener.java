/*
 * Keeps the chat view in step with voice playback. onStart pauses the game music, marks playback
 * active and clears the sample buffer, and onChunk keeps the latest sample block. onFinish
 * restores the play button, detaches this listener from the player and may resume the pending
 * music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.PlaybackListener;

/**
 * 录音播放状态监听器
 */
class PlayStateListener implements PlaybackListener {
    
    final ChatRoomView owner;
    
    PlayStateListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onFinish() {
        this.owner.playButton.setText("播放");
        this.owner.playButton.setIcon(ResourcePool.getTexture("/ui/btnicon_play.png", 2));
        this.owner.voicePlayer.setListener((PlaybackListener) null);
        this.owner.isPlaying = false;
        try {
            // Waits one second on the calling thread before the check, so music stays paused if a
            // recording or another playback starts within that second.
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
        this.owner.playbackSamples = data;
    }
    
    @Override
    public void onStart() {
        App.getInstance().pauseMusic();
        this.owner.isPlaying = true;
        this.owner.playbackSamples = null;
    }
}
