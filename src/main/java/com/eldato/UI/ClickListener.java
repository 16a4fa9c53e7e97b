/*
 * Callback for a widget tap; an implementation returns true when it handled it.
 */
package com.eldato.UI;

public abstract interface ClickListener
{
  public abstract boolean handle(Widget widget);
}
