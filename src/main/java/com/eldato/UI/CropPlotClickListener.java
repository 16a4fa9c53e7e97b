/*
 * Click handler for one farm plot that makes the plot's crop the view's selection and sends the
 * operation its state calls for. The crop's harvest state and watering stage choose among a land
 * operation, a harvest, a dig or operation 4. plotState records the operation code sent so later
 * code can tell what was requested.
 */
package com.eldato.UI;

class CropPlotClickListener implements ClickListener {
   final FarmGardenView owner;
   private final int plotIndex;

   CropPlotClickListener(FarmGardenView owner, int plotIndex) {
      this.owner = owner;
      this.plotIndex = plotIndex;
   }

   @Override
   public boolean handle(Widget widget) {
      // Both selection fields are overwritten before the null check, so clicking an empty plot
      // clears selectedCrop while still setting selectedLandIndex to the plot's kind.
      this.owner.selectedCrop = this.owner.farmInfo.plots[this.plotIndex].task;
      this.owner.selectedLandIndex = this.owner.farmInfo.plots[this.plotIndex].getKind();
      com.eldato.XianMo_OL.DebugLog.logVerbose("仙草园", "对作物进行操作" + this.owner.selectedCrop);
      if(this.owner.selectedCrop != null) {
         // Harvest state 1: on a friend's farm (isOwnFarm), action 5 is sent unless autoSteal is set.
         // Action 5 is limited to 20 a day. On the own farm, a harvest request is sent.
         if(this.owner.selectedCrop.getHarvestState() == 1) {
            if(this.owner.isOwnFarm) {
               if(!this.owner.farmInfo.plots[this.plotIndex].autoSteal) {
                  if(com.eldato.XianMo_OL.GameData.getInstance().eliteCount < 20) {
                     this.owner.sendLandOperation(this.owner.currentFriend.getId(), this.owner.selectedLandIndex, 5);
                     this.owner.plotState = 5;
                  } else {
                     DialogUtil.showMessage("仙草园", "行行好吧，您今天已经蹭取了20次了！", (com.eldato.XianMo_OL.ResultCallback)null);
                  }
               }
            } else {
               this.owner.sendHarvestRequest(this.owner.selectedLandIndex);
            }
         } else if(this.owner.selectedCrop.getHarvestState() == 2) {
            if(!this.owner.isOwnFarm) {
               this.owner.sendDigRequest(this.owner.selectedLandIndex);
            }
         } else if(this.owner.selectedCrop.getWateringStage() != 0) {
            if(this.owner.isOwnFarm) {
               this.owner.sendLandOperation(this.owner.currentFriend.getId(), this.owner.selectedLandIndex, this.owner.selectedCrop.getWateringStage());
               this.owner.plotState = this.owner.selectedCrop.getWateringStage();
            } else {
               this.owner.sendLandOperation(com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getRoleId(), this.owner.selectedLandIndex, this.owner.selectedCrop.getWateringStage());
               this.owner.plotState = this.owner.selectedCrop.getWateringStage();
            }
         } else if(this.owner.isOwnFarm && !this.owner.farmInfo.plots[this.plotIndex].autoPest) {
            if(com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].farm.expCap < 10) {
               if(com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].farm.growTimer == null || com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].farm.growTimer.isFinished()) {
                  this.owner.sendLandOperation(this.owner.currentFriend.getId(), this.owner.selectedLandIndex, 4);
                  this.owner.plotState = 4;
               }
            } else {
               DialogUtil.showMessage("仙草园", "今日已给好友注灵十次，无法再注灵", (com.eldato.XianMo_OL.ResultCallback)null);
            }
         }
      }

      return true;
   }
}
