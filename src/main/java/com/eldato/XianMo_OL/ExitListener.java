/*
 * Result callback that defers the exit cleanup by posting an ExitTask to the game view.
 */
package com.eldato.XianMo_OL;

class ExitListener implements ResultCallback {
   final CityScene owner;

   ExitListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      App.getInstance().getGameView().post(new ExitTask(this));
   }
}
