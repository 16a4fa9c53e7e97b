/*
 * Receives the maxSeconds value when a recording stops at that limit.
 */
package com.eldato.util;

public abstract interface RecordLimitListener {
  public abstract void onLimitReached(int seconds);
}
