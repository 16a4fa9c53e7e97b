/*
 * Performs one recording for an AudioRecorder on a worker thread. After a short pause it builds
 * the recorder, then reads buffers and keeps every sample until keepRecording is cleared, a read
 * throws or the maxSeconds limit is hit. It then boosts the volume, releases the recorder and
 * signals finish.
 */
package com.eldato.util;

import java.util.Vector;

class RecordingTask implements Runnable {
  final AudioRecorder recorder;

  RecordingTask(AudioRecorder recorder) {
	  this.recorder = recorder;
  }

  public void run() {
	recorder.recording = true;
    recorder.recordedSamples = 0L;
    if (recorder.recordListener != null) {
    	recorder.recordListener.onStart();
    }
    
    try{
      Thread.sleep(200L);
    }catch (InterruptedException ex){
      ex.printStackTrace();
    }
    
    recorder.recordedData = null;
    recorder.initRecorder();
    
    Vector vector = new Vector();
    recorder.recorder.startRecording();
    short peak = 0;
    long sum = 0L;
    long count = 0L;
    
    while(recorder.keepRecording){
      try{
        int j = this.recorder.recorder.read(recorder.buffer, 0, recorder.bufferSize / 2);
        if (j > 0){
          recorder.recordedSamples += j;
          for(int k = 0; k < j; k++){
        	  // peak starts at 0, so only the largest positive sample counts, and sum and count
        	  // cover positive samples only.
        	  if(peak < recorder.buffer[k])
        		  peak = recorder.buffer[k];
        	  
        	  if (recorder.buffer[k] > 0){
        		  sum += recorder.buffer[k];
        		  count += 1L;
        	  }
              
        	  vector.addElement(Short.valueOf(recorder.buffer[k]));
          }
          
          if (recorder.recordListener != null) {
            recorder.recordListener.onChunk(recorder.buffer);
          }
          
          // Checked after each full buffer, so recording may pass the limit by up to one buffer:
          // with maxSeconds 3 it stops once 24000 samples are in. Zero or less means no limit.
          if((recorder.maxSeconds > 0) && (recorder.recordedSamples >= recorder.maxSeconds * AudioRecorder.sampleRate)){
            if (recorder.limitListener != null) {
              recorder.limitListener.onLimitReached(recorder.maxSeconds);
            }
            break;
          }
        }
      }catch (Exception ex) {
        break;
      }
    }
    
    if (vector.size() > 0){
      recorder.recordedData = new short[vector.size()];
      for (int k = 0; k < recorder.recordedData.length; k++) {
    	  recorder.recordedData[k] = ((Short)vector.elementAt(k)).shortValue();
      }
      
      // 按正采样平均值与峰值放大音量
      long average = count > 0 ? sum / count : 0L;
      // The positive mean and the peak are averaged in integer arithmetic: a mean of 2000 and a
      // peak of 10000 give 6000, so gain is about 5.46, and scaled samples are clipped to the
      // short range.
      float gain = 32768.0F / ((average + peak) / 2L);
      for (int k = 0; k < recorder.recordedData.length; k++){
        short sample = recorder.recordedData[k];
        // A gain of 1 or less leaves the samples unchanged.
        if (gain > 1.0F){
          int dataShort = (int)(sample * gain);
          if(dataShort > 32767) dataShort = 32767;
          else if(dataShort < -32768) dataShort = -32768;
          
          recorder.recordedData[k] = (short)dataShort;
        }
      }
    }

    try {
    	recorder.recorder.stop();
    	recorder.recorder.release();
    	recorder.recorder = null;
    } catch (Exception ex) {
    	ex.printStackTrace();
    }
    
    recorder.keepRecording = false;
    recorder.recording = false;
    
    if (recorder.recordListener != null)
    	recorder.recordListener.onFinish();
  }
}
