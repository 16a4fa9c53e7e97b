package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Shop;

// Buys an equip for the selected slot from the city shop
class CraftItemListener implements ClickListener {
  final EquipSoulPanel panel;

  CraftItemListener(EquipSoulPanel panel) {
      this.panel = panel;
  }

  @Override
  public boolean handle(Widget tv) {
      // Determine target equip cell index
      int cellIndex = panel.selectedSoulItem.role.roleId;
      // When roles is null, the cell value is sent unchanged. A match with role 0 is sent as cell
      // 0.
      if (GameData.getInstance().roles != null &&
          GameData.getInstance().roles[0].roleId == cellIndex) {
          cellIndex = 0;
      }

      // Create equip for the selected slot
      int equipId = Equip.findEquipIdByType(panel.selectedEquipItem.slotIndex,
                            panel.selectedSoulItem.role.getProfession());
      // A temporary normal-type equip, built only to read its price.
      Equip searchEquip = new Equip(equipId, Equip.typeNormal);

      // Check money
      if (GameData.getInstance().getMoney() < searchEquip.getPrice()) {
          DialogUtil.showMessage("提示", "铜钱不足！", null);
      } else {
          // Check in scene shop
          int shopIndex = Shop.findEquipIndex(
                              CityScene.getInstance().cityInfo.getId(), equipId);
          // A negative index means the city shop has no item with this id.
          if (shopIndex >= 0) {
              panel.sendBuyEquip(shopIndex, cellIndex);
          } else {
              DialogUtil.showMessage("提示", "没有合适的装备！", null);
          }
      }
      return true;
  }
}
