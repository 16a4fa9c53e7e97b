/*
 * Draws either a static texture or a sprite animation, at the stored position or at one passed in,
 * and then overlays a bold caption centred on it. drawMode picks the source: setImage sets mode 0
 * and setAnimation sets mode 1, so the setter called last decides. The caption needs the owner's
 * enabled3 flag and a non-zero fontLevel.
 */
package com.eldato.UI;

import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class LabelView {
   String label;
   private int posX;
   final TreasureHuntScreen owner;
   private com.eldato.graphics.SpriteAnimation animation;
   private byte drawMode;
   byte fontLevel;
   int alpha;
   private com.eldato.graphics.Texture2D staticImage;
   private int posY;

   /**
    * Text size is 16 for fontLevel 4 and above and 14 below that; the text is anchored at the
    * centre of the current source shifted 5 pixels up and left.
    */
   private void drawLabel(GL10 gl, int x, int y) {
      if(owner.enabled3 && this.fontLevel != 0) {
         if(this.label != null) {
            if(this.fontLevel >= 4) {
               owner.paint.setTextSize(16.0F);
            } else {
               owner.paint.setTextSize(14.0F);
            }

            owner.paint.setFakeBoldText(true);
            // Column 2 of the qualityData row for this fontLevel holds the colour as a number
            // string, parsed as a long and cut to int.
            int color = (int)com.eldato.util.Tools.parseLong(owner.qualityData[this.fontLevel][2]);
            // The constructor sets alpha to 255, so the parsed colour stays as it is unless alpha
            // is lowered.
            if(this.alpha < 255) {
               color = com.eldato.util.Tools.applyColorAlpha(color, this.alpha);
            }

            GlDrawer.getInstance(gl).drawText4(gl, this.label, x + this.getWidth() / 2 - 5, y + this.getHeight() / 2 - 5, color, -16777216, 40, owner.paint);
         }
      }
   }

   LabelView(TreasureHuntScreen screen) {
      this.owner = screen;
      this.alpha = 255;
   }

   /**
    * Width and height come from the static image in mode 0 and otherwise from entries 2 and 3 of
    * the animation bounds, so the source for the current mode must be set.
    */
   public int getWidth() {
      return this.drawMode == 0?this.staticImage.getWidth():(int)this.animation.getBounds()[2];
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public void setAnimation(com.eldato.graphics.SpriteAnimation animation) {
      this.animation = animation;
      this.drawMode = 1;
   }

   public void setImage(com.eldato.graphics.Texture2D image) {
      this.staticImage = image;
      this.drawMode = 0;
   }

   public void draw(GL10 gl) {
      if(this.drawMode == 0) {
         if(this.staticImage != null) {
            this.staticImage.draw(gl, this.posX, this.posY, 3);
         }
      } else if(this.animation != null) {
         this.animation.drawAt(gl, this.posX, this.posY);
      }

      this.drawLabel(gl, this.posX, this.posY);
   }

   public void drawAt(GL10 gl, int x, int y) {
      if(this.drawMode == 0) {
         if(this.staticImage != null) {
            this.staticImage.draw(gl, x, y, 3);
         }
      } else if(this.animation != null) {
         this.animation.drawAt(gl, x, y);
      }

      this.drawLabel(gl, x, y);
   }

   public int getHeight() {
      return this.drawMode == 0?this.staticImage.getHeight():(int)this.animation.getBounds()[3];
   }

   /**
    * Only the animation path uses the offsets, through drawRegion; a static image ignores them.
    */
   public void drawWithOffset(GL10 gl, int offsetX, int offsetY) {
      if(this.drawMode == 0) {
         if(this.staticImage != null) {
            this.staticImage.draw(gl, this.posX, this.posY, 3);
         }
      } else if(this.animation != null) {
         this.animation.drawRegion(gl, this.posX, this.posY, offsetX, offsetY);
      }

      this.drawLabel(gl, this.posX, this.posY);
   }

   /**
    * Does nothing in image mode or when no animation is set.
    */
   public void startAnimation() {
      if(this.drawMode == 1 && this.animation != null) {
         this.animation.advance(true);
      }
   }
}
