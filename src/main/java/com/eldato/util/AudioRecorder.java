/*
 * Records 16-bit mono audio from the microphone at 8000 Hz on a background RecordingTask thread.
 * startRecording launches the task, stopRecording clears keepRecording so the task's read loop
 * ends, and getRecordedData returns the samples collected once the task finishes. The task reads
 * and writes the flags and arrays here directly.
 */
package com.eldato.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
  int bufferSize;
  AudioRecord recorder;
  int maxSeconds;
  boolean keepRecording;
  static int sampleRate = 8000;
  RecordListener recordListener;
  short[] recordedData;
  long recordedSamples;
  boolean recording;
  short[] buffer;
  RecordLimitListener limitListener;

  final void initRecorder(){
    if(recorder == null){
      this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
      
      Log.v("录音机", "bufferSize=" + this.bufferSize);
      this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
      // Half the byte size, since each 16-bit sample takes two bytes.
      this.buffer = new short[this.bufferSize / 2];
    }
  }

  public int getMaxSeconds(){
    return this.maxSeconds;
  }

  public void setMaxSeconds(int seconds){
    this.maxSeconds = seconds;
  }

  public void setLimitListener(RecordLimitListener listener)
  {
    this.limitListener = listener;
  }

  public void setRecordListener(RecordListener listener)
  {
    this.recordListener = listener;
  }

  public boolean startRecording(){
	  boolean bool = true;
	  // Returns false without starting a thread while a recording is still running.
	  if (!this.recording){
		  this.keepRecording = true;
		  new Thread(new RecordingTask(this)).start();
	  }else bool = false;
	  
	  return bool;
  }
  
  public void stopRecording(){
	  this.keepRecording = false;
  }

  public short[] getRecordedData(){
    return this.recordedData;
  }
 
 public int getRecordedSeconds(){
	 return (int)(this.recordedSamples / sampleRate);
 }
}
