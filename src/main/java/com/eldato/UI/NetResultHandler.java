/*
 * Receives text replies to network requests made from the equipment panel. bind must be called
 * before a request to record which EquipSlotView and ItemSelectPanel the reply concerns. A success
 * for act 308 marks that item pending on the owner. A failure clears the selection and the item's
 * equip. Every path ends with the owner's requesting flag set to false.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetResultHandler implements TextDataListener {
   EquipSlotView item;
   ItemSelectPanel panel;
   final EquipAwakenPanel owner;
   NetResultHandler(EquipAwakenPanel owner) {
      this.owner = owner;
   }

   @Override
   public void onText(int act, int result, String data) {
      try {
         DebugLog.logVerbose("联网", new StringBuilder(String.valueOf(EquipAwakenPanel.logTag)).append("联网监听act=").append((String)NetManager.cmdNames.get(Integer.valueOf(act))).append(",result=").append(result).append(",strData=").append(data).toString());
         if(result == 0) {
            // Other successful acts are only logged.
            if(act == 308) {
               this.owner.setPending(this.item, true, data);
               FunctionMenu.needsRefresh = true;
            }
         } else {
            // Undoes the choice so the panel and the slot match the failed request.
            if(this.panel != null) {
               this.panel.setSelected((EquipSlotView)null);
            }

            if(this.item != null) {
               this.item.clearEquip();
            }

            // If CityScene handles the error, requesting is set to false before this returns.
            if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               this.owner.requesting = false;
               return;
            }

            DialogUtil.showMessage("提示", new StringBuilder("网络异常").append(data).append(" ！").toString(), null);
         }
      } catch (Exception e) {
         this.owner.requesting = false;
         e.printStackTrace();
      }

      this.owner.requesting = false;
   }

   public void bind(ItemSelectPanel panel, EquipSlotView item) {
      this.item = item;
      this.panel = panel;
   }
}
