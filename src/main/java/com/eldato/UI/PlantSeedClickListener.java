/*
 * Click handler that plants the selected crop on the selected land, either directly or after a
 * confirm dialog when skipPlantPrompt is false.
 */
package com.eldato.UI;

class PlantSeedClickListener implements ClickListener {
   final FarmGardenView owner;

   PlantSeedClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      // Planting is only offered when the crop's price is at most the role's level; otherwise the
      // click is consumed with no feedback.
      if(this.owner.selectedCrop.getPrice() <= com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getLevel()) {
         if(!FarmGardenView.skipPlantPrompt) {
            DialogUtil.showConfirm("种植", "种植 一棵" + this.owner.selectedCrop.getTypeName() + "品质的" + this.owner.selectedCrop.getCropName() + "|是否确定？", "不再提示", new PlantSeedConfirmCallback(this), (com.eldato.XianMo_OL.ResultCallback)null, new PlantPromptToggleCallback(this), FarmGardenView.getPageId(), 0);
         } else {
            this.owner.selectedCropId = this.owner.selectedCrop.getCropId();
            this.owner.sendSowRequest(this.owner.selectedLandIndex, this.owner.selectedCropId);
         }
      }

      return true;
   }
}
