/*
 * Wraps one MediaPlayer built by Tools.createMediaPlayer. load releases any previous player before
 * preparing a new one, play sets volume and looping and then calls start, and start plays only
 * while the static soundEnabled flag allows it. Every method does nothing or returns false when no
 * player is loaded.
 */
package com.eldato.util;

import android.media.MediaPlayer;

/**
 * 音乐播放器
 */
public class SoundPlayer {
    /**
     * 是否允许播放
     */
    private static boolean soundEnabled = true;
    
    private float volume = 1.0f;

    /**
     * 设置是否允许播放
     */
    public static void setSoundEnabled(boolean enabled) {
        // Shared by all instances and checked only in start, so a sound already playing keeps
        // playing.
        soundEnabled = enabled;
    }

    /**
     * 加载音乐，先释放已加载的
     */
    public void load(String path) {
        try {
        	close();
            player = Tools.createMediaPlayer(path);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the half-built player is released, so none stays loaded.
            close();
        }
    }
    
    /**
     * 是否循环播放
     */
    public boolean isLooping() {
    	return player!=null?player.isLooping():false;
    }

    /**
     * 暂停
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }
    
    
    /**
     * 设置音量与循环后开始播放
     */
    public void play(boolean loop) {
    	if (player != null) {
    		player.setVolume(volume, volume);
        	player.setLooping(loop);
        	start();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // 允许播放且已加载时才播放
        if (soundEnabled && player != null) {
            player.start();
        }
    }

    /**
     * 释放播放器
     */
    public void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
    
    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
    	return player!=null?player.isPlaying():false;
    }

    /**
     * 当前的播放器
     */
    private MediaPlayer player;
}
