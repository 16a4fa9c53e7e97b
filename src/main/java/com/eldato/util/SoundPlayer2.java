/*
 * Wraps an Android SoundPool. load turns a file into a sound id, playWithLoop starts streams from
 * it, and pause, stop and close act on streams or the pool. The enabled flag is static, so
 * setEnabled mutes playback for every instance but does not affect loading. close drops the pool,
 * and a later load builds a new one with the same stream limit.
 */
package com.eldato.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

public class SoundPlayer2 {

    private SoundPool soundPool;
    private int maxStreams;

	private static boolean enabled = true;


    public SoundPlayer2(int maxStreams) {
        this.maxStreams = maxStreams;
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }
    
    public static void setEnabled(boolean enabled){
    	SoundPlayer2.enabled = enabled;
    }

    public int play(int soundID, int loop) {
        return playWithLoop(soundID, 100, loop);
    }

    /**
     * @param soundID 音效id
     * @param vol     音量[1-100]
     * @param loop    =1播放一次,=0不播放,>1播放n次,<0循环
     */
    public int playWithLoop(int soundID, int vol, int loop) {
        // Stays 0, which pause and stop ignore, when muted, when there is no pool or sound, or
        // when loop is 0.
        int streamID = 0;
        if (enabled) {

            if (soundPool == null || soundID == 0) {
                Log.v("Sound", "soundId==0无法播放");
                return streamID;
            }
            // SoundPool repeats loop extra times after the first play, so loop 3 becomes 2 and
            // plays three times, and a negative loop becomes -1 for endless repeat. Volume 1–100
            // maps to 0.01–1.0 on both channels.
            if (loop > 0) {
                streamID = soundPool.play(soundID, vol / 100f, vol / 100f, 1, loop - 1, 1);
            } else if (loop < 0) {
                streamID = soundPool.play(soundID, vol / 100f, vol / 100f, 1, -1, 1);
            }
        }
        return streamID;
    }

    /**
     * @param filePath 相对路径,先从基础路径加载,失败再从assets文件夹加载
     * @return soundId,加载失败为0
     */
    public int load(String filePath) {
        int soundId = 0;
        if (soundPool == null) {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        boolean enabled = Tools.enabled;
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        // Tries the file under Tools.getBasePath() first and returns a non-zero id at once;
        // otherwise the same relative path is opened from the app's assets.
        soundId = soundPool.load(Tools.getBasePath() + filePath, 1);
        if (soundId != 0) {
            Log.v("Sound", "加载音效文件" + filePath + " soundId=" + soundId);
            return soundId;
        }
        if (Tools.getContext() != null) {
            if (filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }
            AssetManager asset = Tools.getContext().getAssets();
            AssetFileDescriptor afd;
            try {
                afd = asset.openFd(filePath);
                soundId = soundPool.load(afd, 1);
                afd.close();
                Log.v("Sound", "加载音效文件" + filePath + " soundId=" + soundId);
            } catch (IOException e) {
                e.printStackTrace();
                soundId = 0;
            }

        } else {
            Log.v("Sound", "Tools尚未使用Tools.init(context)初始化");
            soundId = 0;
        }
        return soundId;
    }


    public void pause(int streamID) {
        if (soundPool == null || streamID == 0) {
            return;
        }
        soundPool.pause(streamID);
    }

    /**
     * 将stream停止
     */

    public void stop(int streamID) {
        if (soundPool == null || streamID == 0) {
            return;
        }
        soundPool.stop(streamID);
    }


    public void close() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

}
