/*
 * Holds one grid cell as either a static texture or an animated sprite; state equals kindImage (0)
 * or kindWidget (1), which tells AwakenMenu.draw which getter to use.
 */
package com.eldato.UI;

import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

class SlotCell {
   final EquipAwakenPanel owner;
   private SpriteAnimation sprite;
   private Texture2D image;
   private int state;
   int kindImage;
   int kindWidget;
   public SlotCell(EquipAwakenPanel owner, SpriteAnimation sprite) {
      this.owner = owner;
      // The -1 is overwritten at once; only the field that matches state is set, and the other
      // stays null.
      this.state = -1;
      this.kindImage = 0;
      this.kindWidget = 1;
      this.sprite = sprite;
      this.state = this.kindWidget;
   }

   public SlotCell(EquipAwakenPanel owner, Texture2D image) {
      this.owner = owner;
      this.state = -1;
      this.kindImage = 0;
      this.kindWidget = 1;
      this.image = image;
      this.state = this.kindImage;
   }

   public int getState() {
      return this.state;
   }

   public Texture2D getImage() {
      return this.image;
   }

   public SpriteAnimation getSprite() {
      return this.sprite;
   }
}
