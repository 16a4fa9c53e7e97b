package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 语音上传结果回调：上传完成后发送 2203 请求
 */
class VoiceUploadCallback implements ResultCallback {
    
    final ChatRoomView owner;
    
    VoiceUploadCallback(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onResult(int code, String resource) {
        // Builds a 2203 request from the short id, the session key and the chosen player's id, then
        // shows the loading view. A write or send failure hides it instead.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            out.writeShort(2203);
            // writeUTF cannot take null, so a missing session key is sent as empty.
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(this.owner.selectedId);
            NetManager.send((short) 2203, stream.toByteArray(), this.owner.responseHandler);
            App.getInstance().getLoadView().showConnecting();
        } catch (Exception e) {
            App.getInstance().getLoadView().hide();
            e.printStackTrace();
        }
    }
}
