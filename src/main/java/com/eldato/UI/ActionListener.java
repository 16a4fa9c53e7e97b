package com.eldato.UI;

/**
 * Callback for an action on a view. The handlers shown always return true.
 */
public abstract interface ActionListener
{
  public abstract boolean handle(GLView paramGLView);
}
