/*
 * Callback told of a scroll on an ItemList, along with an integer value.
 */
package com.eldato.UI;

public abstract interface ScrollListener
{
  public abstract void onScroll(ItemList container, int value);
}
