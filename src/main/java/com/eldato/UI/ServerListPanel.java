/*
 * Lays out the server entries for the login screen in one of three ways: two large entries side by
 * side, one large entry with compact entries to its right, or only compact entries in a row, with
 * a 10 px gap in each case. Its size is set once from the first large entry, or from the first
 * compact one when there are no large entries: twice the item width plus 10, by the item height.
 * draw positions the children every frame before drawing them. Touches are offered to the large
 * entries first, then to the compact ones.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

class ServerListPanel extends Widget
{
  final LoginScreen loginScreen;
  private CompactServerItemWidget[] compactItems;
  private ServerItemWidget[] serverItems;

  public ServerListPanel(LoginScreen loginScreen, Context context, ServerItemWidget[] serverItems, CompactServerItemWidget[] compactItems)
  {
    super(context);
    this.loginScreen = loginScreen;
    this.serverItems = serverItems;
    this.compactItems = compactItems;
    if ((this.serverItems != null) && (this.serverItems.length >= 1))
      setSize(10 + 2 * this.serverItems[0].getWidth2(), this.serverItems[0].getHeight2());
    else if ((this.compactItems != null) && (this.compactItems.length >= 1))
      setSize(10 + 2 * this.compactItems[0].getWidth2(), this.compactItems[0].getHeight2());
  }

  @Override
  public void close()
  {
  }

  @Override
  public void draw(GL10 gl)
  {
    int i = getX();
    int j = getY();
    getWidth2();
    getHeight2();
    if (this.serverItems != null)
    {
      // If serverItems is set but its length is neither 1 nor 2, nothing is drawn.
      if (this.serverItems.length == 2)
      {
        for (int i2 = 0; i2 < this.serverItems.length; i2 = (byte)(i2 + 1))
        {
          // The second entry starts one item width plus 10 to the right: a width of 300 gives
          // x+310.
          int i3 = i + i2 * (10 + this.serverItems[0].getWidth2());
          this.serverItems[i2].setPosition(i3, j);
          this.serverItems[i2].draw(gl);
        }
        return;
      }
      if (this.serverItems.length == 1)
      {
        this.serverItems[0].setPosition(i, j);
        this.serverItems[0].draw(gl);
        // compact entries are stacked to the right of the single large entry
        if (this.compactItems != null)
          for (int n = 0; n < this.compactItems.length; n = (byte)(n + 1))
          {
            int i1 = i + this.serverItems[0].getWidth2() + 10;
            int i2 = j;
            // Entry 1 is bottom-aligned with the large entry, so heights of 250 and 120 place it
            // at j+130; all other entries are top-aligned.
            if (n == 1)
              i2 = j + this.serverItems[0].getHeight2() - this.compactItems[n].getHeight2();
            this.compactItems[n].setPosition(i1, i2);
            this.compactItems[n].draw(gl);
          }
      }
    }
    else if (this.compactItems != null)
      for (int k = 0; k < this.compactItems.length; k = (byte)(k + 1))
      {
        int m = i + k * (10 + this.compactItems[0].getWidth2());
        this.compactItems[k].setPosition(m, j);
        this.compactItems[k].draw(gl);
      }
  }

  @Override
  public void recycle()
  {
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean handled = false;
    if (this.serverItems != null)
      for (int k = 0; k < this.serverItems.length; k = (byte)(k + 1))
      {
        // The first child that handles the event ends the search; children receive the event
        // whether or not they were drawn.
        if ((this.serverItems[k] != null) && (this.serverItems[k].onTouchEvent2(event)))
          return true;
      }
    if (this.compactItems != null)
    {
      for (int n = 0; n < this.compactItems.length; n = (byte)(n + 1))
      {
        if ((this.compactItems[n] != null) && (this.compactItems[n].onTouchEvent2(event)))
          return true;
      }
      return handled;
    }
    return handled;
  }
}
