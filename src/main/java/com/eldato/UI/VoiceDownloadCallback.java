/*
 * Handles the result of a voice clip download for the chat view. On success it decodes the bytes,
 * passes them with the returned string to saveVoice, and starts playback with the play button
 * switched to its stop state. Results whose first argument is not 2 are ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DownloadCallback;
import com.eldato.util.AudioDecoder;
import com.eldato.graphics.ResourcePool;

class VoiceDownloadCallback implements DownloadCallback {
    final ChatRoomView owner;

    VoiceDownloadCallback(ChatRoomView chatScreen) {
        this.owner = chatScreen;
    }

    @Override // com.eldato.XianMo_OL.DownloadCallback
    public void onResult(int i, int i2, String s, byte[] bytes) {
        // Other result kinds leave the loading view and isDownloadingVoice unchanged.
        if (i != 2) {
            return;
        }
        // A status of 0 is success, and s goes to saveVoice with the samples; on failure s is the
        // message shown.
        if (i2 == 0) {
            if (bytes != null) {
                short[] decode = AudioDecoder.decode(bytes);
                if (decode != null) {
                    ChatRoomView.saveVoice(s, decode);
                    // A new listener is set before play so that the playback callbacks update this
                    // view.
                    this.owner.voicePlayer.setListener(new VoicePlaybackListener(this));
                    this.owner.voicePlayer.play(decode);
                    this.owner.playButton.setText("停止");
                    this.owner.playButton.setNormalBackground(ResourcePool.getTexture("/ui/btnicon_stop.png", 2));
                    this.owner.playButton.setEnabled(true);
                }
            }
            // A success with null or undecodable bytes still hides the loader and clears the flag,
            // just without playback.
            App.getInstance().getLoadView().hide();
            this.owner.isDownloadingVoice = false;
            return;
        }
        // On failure the loading view is hidden and isDownloadingVoice is cleared, so another request can
        // start.
        DialogUtil.showMessage("提示", s, null);
        App.getInstance().getLoadView().hide();
        this.owner.isDownloadingVoice = false;
    }
}
