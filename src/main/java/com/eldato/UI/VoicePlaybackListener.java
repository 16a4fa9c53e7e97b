/*
 * Tracks voice playback for the chat view reached through the download callback. On start it
 * pauses background music and marks isPlaying. It publishes each sample chunk to the view. On
 * finish it resets the play button and may resume music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.util.PlaybackListener;
import com.eldato.graphics.ResourcePool;

class VoicePlaybackListener implements PlaybackListener {
    final VoiceDownloadCallback owner;

    VoicePlaybackListener(VoiceDownloadCallback voiceDownloadCallback) {
        this.owner = voiceDownloadCallback;
    }

    @Override // com.eldato.util.PlaybackListener
    public void onChunk(short[] samples) {
        // Each chunk replaces the previous one on the view, and onStart clears it to null.
        this.owner.owner.playbackSamples = samples;
    }

    @Override // com.eldato.util.PlaybackListener
    public void onStart() {
        App.getInstance().pauseMusic();
        this.owner.owner.isPlaying = true;
        this.owner.owner.playbackSamples = null;
    }

    @Override // com.eldato.util.PlaybackListener
    public void onFinish() {
        this.owner.owner.voicePlayer.setListener(null);
        this.owner.owner.isPlaying = false;
        this.owner.owner.playButton.setText("播放");
        this.owner.owner.playButton.setNormalBackground(ResourcePool.getTexture("/ui/btnicon_play.png", 2));
        // The play button stays enabled only while a recorded clip exists.
        if (this.owner.owner.recordedVoice == null) {
            this.owner.owner.playButton.setEnabled(false);
        }
        try {
            // onFinish blocks its calling thread for one second before it decides whether music
            // can resume.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Music resumes only if neither a recording nor a new playback started during the pause.
        if (!this.owner.owner.isRecording && !this.owner.owner.isPlaying) {
            App.getInstance().playPendingMusic();
        }
    }
}
