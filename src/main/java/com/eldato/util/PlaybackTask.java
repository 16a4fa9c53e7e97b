/*
 * Runs one playback for an AudioPlayer on a worker thread. It notifies the listener, creates and
 * starts the track, writes the samples in blocks, then releases the track, clears the player's
 * flags and reports finish.
 */
package com.eldato.util;

import android.util.Log;

class PlaybackTask implements Runnable {
  final AudioPlayer player;

  PlaybackTask(AudioPlayer player) {
    this.player = player;
  }

  public void run(){
	player.active = true;
    Log.v("播放机", "播放声音开始");
    player.playing = true;
    player.playedSamples = 0L;
    if (player.listener != null) player.listener.onStart();
    
    player.initTrack();
    player.track.setStereoVolume(1.0F, 1.0F);
    player.track.play();
    Log.v("播放机", "audioData.length=" + player.audioData.length);
    // 每次写入的采样数
    int i = 800;
    int n=0;
    while (player.active) {
    	int j = player.audioData.length - n;
    	// More than one block must remain, so 2000 samples go out as 800, 800, then a final 400;
    	// the listener sees a copy of each block before it is written.
    	if (j > i) {
    		if (player.listener != null){
    	        short[] chunk = new short[i];
    	        for (int k = 0; k < chunk.length; k++)
    	        	chunk[k] = player.audioData[n + k];
    	        
    	        player.listener.onChunk(chunk);
    	    }
    		player.track.write(player.audioData, n, i);
    		n += i;
    		player.playedSamples += i;
    	} else {
    		if (player.listener != null){
    			short[] chunk = new short[j];
    			for (int k = 0; k < j; k++)
    				chunk[k] = player.audioData[(n + k)];
    			
    			player.listener.onChunk(chunk);
    		}
    		player.track.write(player.audioData, n, j);
    		player.playedSamples += j;
    		break;
    	}
    }
    
    player.track.flush();
    player.track.stop();
    player.track.release();
    player.track = null;
    
    player.playing = false;
    player.active = false;
    Log.v("播放机", "播放声音结束");
    
    if (player.listener != null) player.listener.onFinish();
  }
}
