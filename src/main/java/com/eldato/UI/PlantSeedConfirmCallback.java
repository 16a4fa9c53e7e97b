/*
 * Confirm handler for the plant dialog: it rereads the selected crop at confirm time, stores its
 * id and sends the sow request for the selected land.
 */
package com.eldato.UI;

class PlantSeedConfirmCallback implements com.eldato.XianMo_OL.ResultCallback {
   final PlantSeedClickListener owner;

   PlantSeedConfirmCallback(PlantSeedClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.owner.selectedCropId = this.owner.owner.selectedCrop.getCropId();
      this.owner.owner.sendSowRequest(this.owner.owner.selectedLandIndex, this.owner.owner.selectedCropId);
   }
}
