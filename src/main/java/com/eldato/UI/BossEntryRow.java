/*
 * Draws one row of the field-boss panel's elite list and turns taps on the list into a selection.
 * The constructor sizes the row from the panel's list background. Draw lays out name, level, a
 * status column and a star count in fixed columns. The touch handler writes selectedIndex,
 * bossSprite and tipPanel back on the shared FieldBossPanel, and draw highlights the row whose
 * index equals that selectedIndex.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class BossEntryRow extends Widget {
   final FieldBossPanel screen;
   private int dragStartY;
   private int index;
   private TreasureItem item;


   public BossEntryRow(FieldBossPanel screen, Context context, TreasureItem item, int index) {
      super(context);
      this.screen = screen;
      if(item != null) {
         this.item = item;
         this.index = index;
         // With a 40 px background and lineSpacing 6, rows are 46 px tall and the last row is 40.
         int rowHeight = screen.listBackground.getHeight() + screen.lineSpacing;
         int height;
         // the last row has no spacing below it
         if(FieldBossPanel.eliteBosses != null && index == FieldBossPanel.eliteBosses.length - 1) {
            height = screen.listBackground.getHeight();
         } else {
            height = rowHeight;
         }

         this.setSize(screen.listBackground.getWidth(), height);
      }
   }

   @Override
   public void draw(GL10 gl) {
      this.screen.paint.setColor(-1);
      int x = this.getX();
      int y = this.getY();
      // The selected row uses bottomFrame instead of the list background, drawn at the same
      // anchor.
      if(this.screen.selectedIndex == this.index) {
         this.screen.bottomFrame.draw(gl, x, y, 20);
      } else {
         this.screen.listBackground.draw(gl, x, y, 20);
      }

      // Text is centred on the background's midline; the columns sit at x+37 (name), x+182
      // (level), x+247 (status) and x+425 (star centre).
      int textY = y + this.screen.listBackground.getHeight() / 2;
      int textX = x + 37;
      GlDrawer.getInstance(gl).drawText5(gl, this.item.name, textX, textY, 6, this.screen.paint);
      textX += 145;
      GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(this.item.level), textX, textY, 6, this.screen.paint);
      textX += 65;
      // Bosses open today show a state chosen by guild level and by which timer is set; other bosses
      // show their weekly text.
      if(this.item.available) {
         // A role without a guild is treated as not meeting the level.
         if(GameData.getInstance().roles[GameData.roleIndex].faction != null && GameData.getInstance().roles[GameData.roleIndex].faction.level >= this.item.level) {
            if(this.item.startTimer != null) {
               // Each status string is shifted right by the measured width of the same fixed
               // string, so all branches start at one offset.
               GlDrawer.getInstance(gl).drawText5(gl, "\u7b49\u5f85\u4e2d", textX + Tools.measureText(this.screen.paint, "\u7b49\u5f85"), textY, 6, this.screen.paint);
            } else if(this.item.endTimer != null) {
               if(this.item.canBuy) {
                  GlDrawer.getInstance(gl).drawText5(gl, "\u5df2\u51fb\u6740", textX + Tools.measureText(this.screen.paint, "\u7b49\u5f85"), textY, 6, this.screen.paint);
               } else {
                  // -65536 is opaque red in Android ARGB and -1 is white; white is restored at
                  // once so later text drawn with the shared paint is not red.
                  this.screen.paint.setColor(-65536);
                  GlDrawer.getInstance(gl).drawText5(gl, "\u53ef\u51fb\u6740", textX + Tools.measureText(this.screen.paint, "\u7b49\u5f85"), textY, 6, this.screen.paint);
                  this.screen.paint.setColor(-1);
               }
            } else {
               GlDrawer.getInstance(gl).drawText5(gl, "\u5df2\u7ed3\u675f", textX + Tools.measureText(this.screen.paint, "\u7b49\u5f85"), textY, 6, this.screen.paint);
            }
         } else {
            GlDrawer.getInstance(gl).drawText5(gl, "\u672a\u5f00\u542f", textX + Tools.measureText(this.screen.paint, "\u7b49\u5f85"), textY, 6, this.screen.paint);
         }
      } else {
         GlDrawer.getInstance(gl).drawText5(gl, this.item.weeklyText, textX, textY, 6, this.screen.paint);
      }

      textX += 178;
      int count = this.item.multiplier;
      // stars are centered around textX
      int starX = textX - ((this.screen.starSparkle.getWidth() + 2) * count - 2) / 2;

      for(int i = 0; i < count; ++i) {
         this.screen.starSparkle.draw(gl, starX, textY, 6);
         starX += this.screen.starSparkle.getWidth() + 2;
      }

   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean handled = false;
      int y = (int)event.getY();
      // Action 0 is ACTION_DOWN and 1 is ACTION_UP; an up less than 10 px vertically from its down
      // counts as a tap, a longer move is ignored as a scroll.
      if(event.getAction() == 0) {
         this.dragStartY = y;
      } else if(event.getAction() == 1 && Math.abs(y - this.dragStartY) < 10) {
         for(int i = 0; this.screen.eliteBossItems != null && i < this.screen.eliteBossItems.length; ++i) {
            int touchX = (int)event.getX();
            int touchY = (int)event.getY();
            int rowX = this.getX();
            int rowTop = this.getY();
            // Row rectangles are laid out from this row's own top, one row pitch apart, so the
            // loop index picks the selected entry.
            int rowY = (this.screen.listBackground.getHeight() + this.screen.lineSpacing) * i + rowTop;
            int width = this.screen.listBackground.getWidth();
            int height = this.screen.bottomFrame.getHeight();
            // The touch is a zero-size rectangle tested against an area as wide as the list
            // background and as tall as bottomFrame plus lineSpacing.
            if(Tools.rectIntersects(touchX, touchY, 0, 0, rowX, rowY, width, this.screen.lineSpacing + height)) {
               this.screen.selectedIndex = i;
               this.screen.bossSprite = null;
               this.screen.tipPanel = null;
               return true;
            }
         }

         return handled;
      }

      return handled;
   }

   @Override
   public void recycle() {}

   @Override
   public void close() {}
}
