/*
 * Widget that draws lines of text one below another. Each line is coloured by the turn type of its
 * matching value, using FactionTurnView's shared paint.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class TextListView extends Widget {
   String[] lines = null;
   int[] values = null;
   int lineSpacing = 6;
   final FactionTurnView view;

   public TextListView( FactionTurnView view,  Context context,  String[] lines,  int[] values) {
      super(context);
      this.view = view;
      view.paint.setTextSize(18.0F);
      this.lines = lines;
      this.values = values;
      // The height counts lines.length - 1 steps of font height plus spacing. For example, a font
      // height of 20 and 5 lines give 26 * 4 = 104.
      this.setSize(view.rewardList.getWidth2(), (Tools.getFontHeight(view.paint) + this.lineSpacing) * (lines.length - 1));
   }

   @Override
   public void close() {
   }

   @Override
   public void draw( GL10 gl) {
      int y = this.getY();

      for(int i = 0; i < this.lines.length; ++i) {
         // values must be at least as long as lines, because each line reads values[i].
         this.view.paint.setColor((int)this.view.getColorValue(this.view.getTurnType(this.values[i])));
         GlDrawer.getInstance(gl).drawText5(gl,  this.lines[i], this.getX(), y, 20, this.view.paint);
         y += Tools.getFontHeight(this.view.paint) + this.lineSpacing;
      }

   }

   @Override
   public void recycle() {
   }
}
