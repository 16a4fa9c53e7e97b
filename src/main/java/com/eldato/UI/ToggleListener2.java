/*
 * Single-method callback that takes a widget and returns a boolean result.
 */
package com.eldato.UI;

public abstract interface ToggleListener2
{
  public abstract boolean handle(Widget widget);
}
