package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;

/**
 * Assumes the selected bag item is an Equip; the cast throws otherwise.
 */
class ItemEquipHandler implements ClickListener {
   final BagScreen panel;

   ItemEquipHandler(BagScreen panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget widget) {
      Equip equip = (Equip)this.panel.bagItems[this.panel.selIndex];
      // The panel closes before the hero menu opens on the equipment page with this piece.
      this.panel.close();
      HeroMenu.openWithEquip(equip, GameData.getInstance().roles[GameData.roleIndex]);
      return true;
   }
}
