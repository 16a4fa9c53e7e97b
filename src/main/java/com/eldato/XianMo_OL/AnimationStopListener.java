/*
 * Timer callback for the city scene: if the scene singleton exists, it sends the debug reset data,
 * then cancels the owning scene's buttonGroup timer and clears the reference.
 */
package com.eldato.XianMo_OL;

class AnimationStopListener implements ResultCallback {
   final CityScene owner;

   AnimationStopListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      if (CityScene.getInstance() != null) {
         CityScene.getInstance().sendDebugResetData();
         TimerManager.getInstance().cancelTimer(this.owner.buttonGroup);
         this.owner.buttonGroup = null;
      }

   }
}
