/*
 * Draws a list of text lines inside the protocol scroll area, one line per item, each spaced by
 * the font height plus gap. The height is the item count times (font height + gap), minus one gap:
 * 3 items at font height 20 and gap 2 give 64. The width is the scroll width less 10.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class OptionListWidget extends Widget
{
  final LoginScreen loginScreen;
  int gap = 2;
  String[] items;

  public OptionListWidget(LoginScreen loginScreen, Context context, String[] items)
  {
    super(context);
    this.loginScreen = loginScreen;
    this.items = items;
    if (this.items != null)
      setSize(loginScreen.protocolScroll.getWidth2() - 10, this.items.length * (this.gap + Tools.getFontHeight(loginScreen.protocolPaint)) - this.gap);
  }

  @Override
  public void draw(GL10 gl)
  {
    // The paint is shared with the login screen, so its style and size are reset before drawing.
    this.loginScreen.protocolPaint.setFakeBoldText(false);
    this.loginScreen.protocolPaint.setTextSize(18.0F);
    int i = getY();
    for (int j = 0; (this.items != null) && (j < this.items.length); j++)
    {
      // only lines visible inside the scroll area are drawn
      if (Tools.rectIntersects(getX(), i, Tools.measureText(this.loginScreen.protocolPaint, this.items[j]), Tools.getFontHeight(this.loginScreen.protocolPaint), this.loginScreen.protocolScroll.getX(), this.loginScreen.protocolScroll.getY(), this.loginScreen.protocolScroll.getWidth2(), this.loginScreen.protocolScroll.getHeight2()))
        GlDrawer.getInstance(gl).drawText5(gl, this.items[j], getX(), i, 20, this.loginScreen.protocolPaint);
      // y advances for hidden lines too, so each line keeps its offset while the list scrolls.
      i += Tools.getFontHeight(this.loginScreen.protocolPaint) + this.gap;
    }
  }

  @Override
  public void close()
  {
  }

  @Override
  public void recycle()
  {
  }
}
