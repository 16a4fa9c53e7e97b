/*
 * Called from the playback thread: start, each written block, then finish.
 */
package com.eldato.util;

public abstract interface PlaybackListener {
  public abstract void onStart();

  public abstract void onChunk(short[] samples);

  public abstract void onFinish();
}
