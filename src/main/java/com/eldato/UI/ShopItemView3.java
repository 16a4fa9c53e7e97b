/*
 * Builds one shop-list row for an inventory item and draws it. The constructor uses an animated
 * icon when the item's icon name ends in ".av", caching the loaded animation on the item itself so
 * later rows reuse it. Otherwise it falls back to the static icon. It also pre-renders the name as
 * a texture and splits the description on "|" into text lines. draw puts the icon at the left,
 * then the name and the description lines in a column offset by the width of the owner's lock
 * icon.
 */
package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

class ShopItemView3 extends Widget {
   final FactionShop owner;
   com.eldato.graphics.Texture2D icon = null;
   com.eldato.graphics.SpriteAnimation animat = null;
   com.eldato.graphics.Texture2D writeImage = null;
   String[] _name = null;
   String[] bosseid = null;
   com.eldato.XianMo_OL.InventoryItem info;

   public ShopItemView3(FactionShop owner, Context context, com.eldato.XianMo_OL.InventoryItem item) {
      super(context);
      this.owner = owner;
      this.info = item;
      String iconName = this.info.getIconName();
      if (!com.eldato.XianMo_OL.CommonUtils.isNullOrEmpty(iconName) && iconName.endsWith(".av")) {
         if (this.info.iconAnimation == null) {
            this.info.iconAnimation = new com.eldato.graphics.SpriteAnimation();
            this.info.iconAnimation.loadData(iconName, "pics", FactionShop.getLayerDepth());
         }

         this.animat = this.info.iconAnimation;
      }

      // icon is always null at this point, so this only tests whether an animation was found.
      if (this.animat == null && this.icon == null) {
         this.icon = this.info.getIcon();
      }

      this.writeImage = com.eldato.graphics.GlDrawer.createText(this.info.getName(), owner.paint, FactionShop.getLayerDepth());
      this._name = com.eldato.util.Tools.split2(this.info.getDescription(), "|");
      if (this._name != null) {
         int count = this._name.length;
         if (this.info.getType() == 2) {
            // All parts but the last are joined into the first line, the last part forms the second line
            this.bosseid = new String[2];
            this.bosseid[0] = "";

            // Example: description "A|B|C|D" gives count 4; the loop runs i = 0..2 and adds the
            // separator only at i = 1, so line one becomes "AB、C" and line two is "D".
            for(int i = 0; i < count - 1; ++i) {
               this.bosseid[0] = this.bosseid[0] + this._name[i];
               if (i != 0 && i < count - 1 - 1) {
                  this.bosseid[0] = this.bosseid[0] + "、";
               }
            }

            this.bosseid[1] = this._name[count - 1];
            this._name = null;
         } else {
            this.bosseid = this._name;
            this._name = null;
         }
      }

      // The row width follows the owner's panel background; the height is fixed at 65.
      this.setSize(owner.panelBg.getWidth(), 65);
   }

   @Override
   public void draw(GL10 gl) {
      int x = this.getX();
      int y = this.getY();
      x += 5;
      if (this.animat != null) {
         if (this.owner.checkIcon != null) {
            this.owner.checkIcon.draw(gl, x + 32, y + 32, 3);
         }

         this.animat.setPosition(x + 32, y + 32);
         this.animat.draw(gl);
         // Frames advance only on even frame counts, so the animation plays at half the scene's
         // frame rate.
         if (com.eldato.XianMo_OL.CityScene.frameCounter % 2 == 0) {
            this.animat.advance(true);
         }
      } else if (this.icon != null) {
         this.icon.draw(gl, x, y, 20);
      }

      x += this.owner.lockIcon.getWidth() + 6;
      y += 3;
      if (this.writeImage != null) {
         this.writeImage.draw(gl, x, y, 20);
      }

      // Line i is drawn below the name at y + name height + 4 + 21·i, so description lines sit 21
      // pixels apart.
      for(int i = 0; this.bosseid != null && i < this.bosseid.length; ++i) {
         com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, this.bosseid[i], x, y + this.writeImage.getHeight() + 4 + i * 21, 20, this.owner.paint);
      }

   }

   @Override
   public void close() {
   }

   @Override
   public void recycle() {
   }
}
