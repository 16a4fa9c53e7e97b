/*
 * Plays a whole array of 16-bit mono samples at 8000 Hz through a streaming AudioTrack on its own
 * thread. play stores the array and starts a PlaybackTask, which builds the track through
 * initTrack, feeds it in blocks while active is true, then releases it. stop only clears active,
 * so playback ends at the next block boundary.
 */
package com.eldato.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioPlayer {
  private static int sampleRate = 8000;
  
  public static int getSampleRate(){
    return sampleRate;
  }
  
  boolean playing;
  private int bufferSize;
  PlaybackListener listener;
  long playedSamples;
  short[] audioData;
  AudioTrack track;
  boolean active;
  
  final void initTrack(){
    try{
      bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      Log.v("播放机", "bufferSize=" + bufferSize);
      
      // getMinBufferSize reports errors as negative values, and 1600 bytes is used in that case.
      if(bufferSize < 0) bufferSize = 1600;
      
      track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public void setListener(PlaybackListener listener){
    this.listener = listener;
  }

  public void play(short[] data){
    if ((data != null) && (!this.playing)){
      this.audioData = data;
      new Thread(new PlaybackTask(this)).start();
    }
  }

  public int getPosition(){
    return (int)(this.playedSamples / sampleRate);
  }

  public int getDuration(){
    return this.audioData != null ? this.audioData.length / sampleRate : 0;
  }

  public void stop() {
	  this.active = false;
  }
}
