/*
 * Handler for the plant dialog's extra option: each call flips the static skipPlantPrompt flag, so
 * two calls restore its previous value.
 */
package com.eldato.UI;

class PlantPromptToggleCallback implements com.eldato.XianMo_OL.ResultCallback {
   final PlantSeedClickListener owner;

   PlantPromptToggleCallback(PlantSeedClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      if(FarmGardenView.skipPlantPrompt) {
         FarmGardenView.skipPlantPrompt = false;
      } else {
         FarmGardenView.skipPlantPrompt = true;
      }

   }
}
