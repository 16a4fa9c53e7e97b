/*
 * Adds to a help button the one Equip it carries, so AwakenMenu.handle can read which item was
 * tapped.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.Equip;

class ItemSlot2 extends HelpButton {
   final EquipAwakenPanel owner;
   private Equip item;

   public ItemSlot2(EquipAwakenPanel owner, Context context, Equip item) {
      super(context);
      this.owner = owner;
      this.item = item;
   }

   public Equip getItem() {
      return this.item;
   }
}
