/*
 * Callback that receives a widget and its MotionEvent and returns a boolean result.
 */
package com.eldato.UI;

import android.view.MotionEvent;

public abstract interface TouchListener
{
  public abstract boolean onTouch(Widget widget, MotionEvent event);
}
