/*
 * Click handler that resets sortOrder to 0 on every non-null privilege card in the carousel, then
 * sets showingBuyDialog. When the list is null, only the flag is set.
 */
package com.eldato.UI;

class ResetCellsListener implements ClickListener {
   ResetCellsListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      if(this.owner.privilegeCardList != null) {
         for(byte index = 0; index < this.owner.privilegeCardList.getChildCount(); ++index) {
            VipCardItem item = (VipCardItem)this.owner.privilegeCardList.getChild(index);
            if(item != null) {
               item.sortOrder = (byte)0;
            }
         }
      }

      this.owner.showingBuyDialog = true;
      return true;
   }

   final VipPayView owner;
}
