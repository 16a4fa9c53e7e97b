/*
 * Confirm handler for unlocking a land plot: if the view's unlock check passes for the plot, it
 * selects the plot's kind as the land index and sends an unlock request.
 */
package com.eldato.UI;

class SelectSeedConfirmCallback implements com.eldato.XianMo_OL.ResultCallback {
   final FarmGardenView owner;
   private final com.eldato.XianMo_OL.LandPlot seed;

   SelectSeedConfirmCallback(FarmGardenView owner, com.eldato.XianMo_OL.LandPlot seed) {
      this.owner = owner;
      this.seed = seed;
   }

   @Override
   public void onResult(int code, String message) {
      if(this.owner.checkUnlockRequirements(this.seed)) {
         this.owner.selectedLandIndex = this.seed.getKind();
         this.owner.sendUnlockPlotRequest(this.owner.selectedLandIndex);
      }

   }
}
