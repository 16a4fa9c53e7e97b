/*
 * Callback interface that receives a single boolean result through onResult.
 */
package com.eldato.bbs;

public abstract interface BooleanCallback
{
  public abstract void onResult(boolean isOpen);
}
