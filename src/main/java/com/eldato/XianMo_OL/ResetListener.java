/*
 * Result callback that defers the reset work by posting a ResetTask to the game view.
 */
package com.eldato.XianMo_OL;

class ResetListener implements ResultCallback {
   final CityScene owner;

   ResetListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      App.getInstance().getGameView().post(new ResetTask(this));
   }
}
