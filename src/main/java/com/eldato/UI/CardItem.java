/*
 * Partner subclass that also holds a list index, a slot and a head texture loaded at
 * GameContext2's scale.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

class CardItem extends Partner {
   private int index;
   private int slot;
   private Texture2D texture;
   final GameContext2 owner;

   CardItem( GameContext2 owner) {
      this.owner = owner;
   }

    /**
     * Looks up a head alias with getStars(). When the alias is null or empty, it returns the
     * texture cached by an earlier call, which is null if no load has succeeded yet.
     */
    public Texture2D loadTexture() {
      String path = Partner2.getRoleHeadAliasById(this.getStars()) != null ? "/rolehead/" + Partner2.getRoleHeadAliasById(this.getStars()) : null;
      if(path != null && !path.equals("")) {
         this.texture = ResourcePool.getTexture(path, GameContext2.getScale());
      }

      return this.texture;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public int getIndex() {
      return this.index;
   }

   public void setSlot(int slot) {
      this.slot = slot;
   }
}
