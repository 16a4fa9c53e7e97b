/*
 * Result callback that asks the current city scene to send its half-hour power addition, or does
 * nothing if no scene exists.
 */
package com.eldato.XianMo_OL;

class BigMapRefreshListener implements ResultCallback {
   final CityScene owner;

   BigMapRefreshListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      if (CityScene.instance != null) {
         CityScene.instance.sendAddPowerHalfHour();
      }

   }
}
