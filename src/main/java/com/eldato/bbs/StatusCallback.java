/*
 * Callback interface reporting an integer status together with a string of data.
 */
package com.eldato.bbs;

public abstract interface StatusCallback
{
  public abstract void onStatus(int status, String data);
}
