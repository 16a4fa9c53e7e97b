/*
 * Called from the recording thread: start, each read buffer, then finish.
 */
package com.eldato.util;

public abstract interface RecordListener {
  public abstract void onStart();

  public abstract void onChunk(short[] samples);

  public abstract void onFinish();
}
