/*
 * Connects the voice player's callbacks for one clip started from the chat list to ChatRoomView
 * state. Start pauses background music and marks playback, chunks publish the latest samples, and
 * finish resets the play button, then resumes music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.PlaybackListener;

class VoicePlayListener implements PlaybackListener {
    final ChatListView view;

    VoicePlayListener(ChatListView listView) {
        this.view = listView;
    }

    @Override
    public void onStart() {
        App.getInstance().pauseMusic();
        this.view.chatScreen.isPlaying = true;
        this.view.chatScreen.playbackSamples = null;
    }

    @Override
    public void onChunk(short[] samples) {
        this.view.chatScreen.playbackSamples = samples;
    }

    @Override
    public void onFinish() {
        this.view.chatScreen.voicePlayer.setListener((PlaybackListener)null);
        this.view.chatScreen.isPlaying = false;
        this.view.chatScreen.playButton.setText("播放");
        this.view.chatScreen.playButton.setIcon(ResourcePool.getTexture("/ui/btnicon_play.png", 2));
        // The button stays enabled while a recorded clip remains available to play.
        if (this.view.chatScreen.recordedVoice == null) {
            this.view.chatScreen.playButton.setEnabled(false);
        }

        try {
            // Blocks the calling thread for one second, so a recording or new clip started
            // meanwhile keeps the music paused.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Resume music only when nothing else is recording or playing
        if (!this.view.chatScreen.isRecording && !this.view.chatScreen.isPlaying) {
            App.getInstance().playPendingMusic();
        }

    }
}
